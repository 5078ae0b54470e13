/*
 * Refresh task that hands FileUpdater the config JSON URL and the local name JWConfig.json; its
 * result passes through unchanged.
 */
package com.prinolor.contentupdaters;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.utils.PropertiesFetcher;

public class ConfigUpdater extends FileUpdater {

    public ConfigUpdater(TaskResponder callback) {
        super(callback, PropertiesFetcher.getPrinoLorConfigJsonUrl(), "JWConfig.json");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }
}
