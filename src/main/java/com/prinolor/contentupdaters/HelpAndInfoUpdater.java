/*
 * Downloads the help-and-info JSON from its configured URL into JWSettingsMenu.json via the base
 * download task.
 */
package com.prinolor.contentupdaters;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.PropertiesFetcher;

public class HelpAndInfoUpdater extends FileUpdater {

	public HelpAndInfoUpdater(TaskResponder callback) {
		super(callback, PropertiesFetcher.getPrinoLorHelpAndInfoJsonUrl(), "JWSettingsMenu.json");

	}

}
