/*
 * Holds process-wide state. onCreate stores the instance, then starts the image loader and the
 * saved bag. Fonts are loaded lazily from the properties folder and cached in static fields. The
 * edit-mode and just-started flags are plain statics that any screen can read or change. Analytics
 * trackers are created on first request and cached per tracker name.
 */
package com.prinolor;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prinolor.model.Basket;
import com.prinolor.tracking.GATrackerName;
import com.prinolor.utils.PropertiesFetcher;

import java.io.File;
import java.util.HashMap;

/**
 * The app's Application: holds the shared fonts, edit modes and analytics trackers, and starts the
 * image loader and the saved bag.
 */
public class BaseApplication extends Application {

    public static final String[] MS_ONE_SIZE = {"One"};
    /**
     * Every size list except MS_ONE_SIZE starts with "none" before its real sizes.
     */
    public static final String[] MS_SIZE = {"none", "XS", "S", "M", "L", "XL", "XXL"};
    public static final String[] MS_GENERAL_SIZE = {"none", "6", "8", "10", "12", "14", "16", "18"};
    public static final String[] MS_JEAN_SIZE = {"none", "26", "28", "30", "32", "34", "36", "38"};
    public static final String[] MS_SHOE_SIZE = {"none", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    public static final String[] MS_BRA_SIZE = {"none", "32A", "32B", "34A", "34B", "34C", "36B", "36C"};

    /**
     * Set in onCreate, so it is null until the Application has been created.
     */
    public static BaseApplication instance;

    private static Typeface typeface;
    private static Typeface typefaceBold;
    private static boolean inEditMode;
    private static boolean inEditModeNotebook;
    /**
     * True from process start until setAppWasAlreadyStarted is called; nothing here sets it back
     * to true.
     */
    private static boolean appJustStarted = true;

    private final HashMap<GATrackerName, Tracker> trackers = new HashMap<GATrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        Basket.initializeBasket();
    }

    public static Typeface getTypeface(Context context) {
        // While the font file is missing, the field stays null, so each later call checks the file
        // again and returns the platform default until the file exists.
        if (typeface == null) {
            typeface = loadFont(PropertiesFetcher.getFontFileName());
        }
        return typeface == null ? Typeface.DEFAULT : typeface;
    }

    public static Typeface getTypefaceBold(Context context) {
        if (typefaceBold == null) {
            typefaceBold = loadFont(PropertiesFetcher.getFontBoldFileName());
        }
        return typefaceBold == null ? Typeface.DEFAULT_BOLD : typefaceBold;
    }

    /**
     * The font copied out of the assets into the properties folder, or null until it is there.
     */
    private static Typeface loadFont(String fileName) {
        if (fileName == null) {
            return null;
        }
        File file = new File(PropertiesFetcher.getPropertiesPath(), fileName);
        return file.exists() ? Typeface.createFromFile(file) : null;
    }

    public static boolean getInEditMode() {
        return inEditMode;
    }

    public static void setInEditMode(boolean editMode) {
        inEditMode = editMode;
    }

    public static boolean getInEditModeNotebook() {
        return inEditModeNotebook;
    }

    public static void setInEditModeNotebook(boolean editMode) {
        inEditModeNotebook = editMode;
    }

    public static boolean hasAppJustStarted() {
        return appJustStarted;
    }

    public static void setAppWasAlreadyStarted() {
        appJustStarted = false;
    }

    /**
     * Synchronized so that two threads cannot each create a tracker for the same name. Each name
     * gets its own tracker, but all are built from the same tracking id.
     */
    public synchronized Tracker getTracker(GATrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return trackers.get(trackerName);
    }
}
