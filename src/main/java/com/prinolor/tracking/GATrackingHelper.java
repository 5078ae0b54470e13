/*
 * Sends analytics events through the app-wide tracker. Every method fetches the tracker from
 * BaseApplication.instance using GA_GENERIC_APP_TRACKER, so that instance must be set up before
 * any call. Each method then builds and sends a single event made of a category, an action
 * constant, an optional label, and either a numeric value or one custom string field. No state is
 * kept between calls; the two basket methods read Basket at the moment they are called.
 */
package com.prinolor.tracking;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.prinolor.BaseApplication;
import com.prinolor.model.Basket;

public class GATrackingHelper {

    /**
     * Each category groups its events in reports; every method picks one of these four.
     */
    private static final String GA_CATEGORY_COMMERCE = "JWAndroidApp Commerce";
    private static final String GA_CATEGORY_CATALOGUE = "JWAndroidApp Catalogue";
    private static final String GA_CATEGORY_SOCIAL = "JWAndroidApp Social";
    private static final String GA_CATEGORY_USER = "JWAndroidApp User";


    private static final String PrinoLorIdentifier = "JWAndroidApp";





    /**
     *
     * JWAndroidApp Commerce Analytics
     *
     */



    public static final String STARTED_CHECKOUT_TOTAL_ITEMS = "StartedCheckout.TotalItems";
    /**
     * None of the keys in this group is sent by a method here on its own. A caller can pass one as
     * counterName to trackBasketCount or trackBasketTotalValue, where it becomes the event action.
     */
    public static final String CHECKOUT_ABANDONED_LAST_TOTAL_VALUE = "CheckoutAbandoned.LastTotalValue";
    public static final String CHECKOUT_ABANDONED_LAST_TOTAL_ITEMS = "CheckoutAbandoned.LastTotalItems";

    public static final String BASKET_TOTAL_ITEMS_STARTUP = "Basket.TotalItemsAtStartup";
    public static final String BASKET_TOTAL_VALUE_STARTUP = "Basket.TotalValueAtStartup";
    public static final String CHECKOUT_COMPLETE_LAST_BASKET_VALUE = "CheckoutComplete.LastBasketValue";
    public static final String CHECKOUT_COMPLETE_LAST_TOTAL_ITEMS = "CheckoutComplete.LastTotalItems";
    public static final String CHECKOUT_COMPLETE_ANDROID = "CheckoutComplete.Android";

    //Commerce events
    public static final String MY_BAG_TOTAL_ITEMS = "MyBag.TotalItems";
    public static final String MY_BAG_TOTAL_VALUE = "MyBag.TotalValue";
    public static final String START_BASKET_UPLOAD_TOTALITEMS = "StartBasketUpload.TotalItems";
    public static final String START_BASKET_UPLOAD_TOTALVALUE = "StartBasketUpload.TotalValue";
    public static final String PRODUCT_ADDED_BAG_VALUE = "ProductAddedToBagValue";


    /**
     * Tracks the current basket count
     * @param counterName - Total items key
     */
    public static void trackBasketCount(String counterName){

        // The value is the number of entries in the bag list, not the sum of their quantities, so
        // one product with quantity 3 is sent as 1. The label repeats the action string.
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_COMMERCE)
                .setAction(counterName)
                .setLabel(counterName)
                .setValue(Basket.getMyBagList().size())
                .build());

    }

    /**
     * The basket total is cast to long before sending; if it is fractional, the cast drops the
     * fraction, so 49.99 is sent as 49.
     */
    public static void trackBasketTotalValue (String counterName){

        Tracker tracker = BaseApplication.instance.getTracker(
                GATrackerName.GA_GENERIC_APP_TRACKER );

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_COMMERCE)
                .setAction(counterName)
                .setLabel("Total Value of MyBag")
                .setValue((long) Basket.calculateTotalBasketValue())
                .build());
    }




    // Catalogue Refresh
    //    Number of milliseconds which are required to update the entire catalogue
    public static final String CATALOGUE_UPDATE_DURATION = "Catalogue.TotalUpdateDuration";

    //Catalogue Last Update
    //    Time in milliseconds when the catalogue was refreshed
    public static final String CATALOGUE_UPDATE_TIME = "Catalogue.UpdateTime";

    /**
     * The value is sent unconverted under a label that says millis, so callers should pass
     * milliseconds.
     */
    public static void trackCatalogueUpdateDuration(long millisTaken){

        // The duration goes in as the event value, which makes it usable in numeric reports.
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_CATALOGUE)
                .setAction(CATALOGUE_UPDATE_DURATION)
                .setLabel("Update Duration Millis")
                .setValue(millisTaken)
                .build());

    }

    /**
     * Same event shape as trackCatalogueUpdateDuration, but the value is the moment of the refresh
     * in milliseconds rather than a span of time.
     */
    public static void trackCatalogueUpdateTime(long catalogueUpdateMilliSeconds){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_CATALOGUE)
                .setAction(CATALOGUE_UPDATE_TIME)
                .setLabel("Update time millis")
                .setValue(catalogueUpdateMilliSeconds)
                .build());


    }

    /**
     *
     * JWAndroidApp Social Analytics
     *
     */


    //Tell a Friend Pressed
    public static final String TELL_A_FRIEND_PRESSED = "Social.TellAFriendPressed";

    /**
     * Only category and action are set, with no label or value, so each hit simply counts one
     * press.
     */
    public static void trackTellAFriendPressed(){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_SOCIAL)
                .setAction(TELL_A_FRIEND_PRESSED)
                .build());

    }

    /**
     *
     *
     * JWAndroidApp User Analytics
     *
     */


    // Timespent in HelpAndInfo
//    Tracks the amount of time spent in help and info screens
    public static final String HELP_INFO_DURATION = "HelpAndInfo.Duration";

    /**
     * The time spent is passed through unchanged as the event value, so callers should pass
     * milliseconds to match the label.
     */
    public static void trackHelpInfoTimeDuration(long millisSpent){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_USER)
                .setAction(HELP_INFO_DURATION )
                .setLabel("Duration in Help And Info Millis")
                .setValue(millisSpent)
                .build());

    }


    //    Home Page Custom Link Pressed
//    Which URL is pressed on the Home Page
    public static final String HOMEPAGE_URL_PRESSED = "Homepage.UrlPressed";

    /**
     * The label is fixed, so every press shares one label; the pressed URL is carried only in the
     * custom "&URL" field.
     */
    public static void trackHomePageURLPressed(String url){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_USER)
                .setAction(HOMEPAGE_URL_PRESSED )
                .setLabel("URL Pressed")
                .set("&URL", url)
                .build());

    }



    //    Shop Page Custom Link Pressed
//    Which URL is pressed on the Shop Page
    public static final String SHOPPAGE_URL_PRESSED = "ShopPage.UrlPressed";

    /**
     * Identical to trackHomePageURLPressed apart from the action, which is what tells shop-page
     * presses from home-page presses.
     */
    public static void trackShopPageURLPressed(String url){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_USER)
                .setAction(SHOPPAGE_URL_PRESSED )
                .setLabel("URL Pressed")
                .set("&URL", url)
                .build());

    }


    //JWAndroidApp Commerce Analytics
    //Shop Search Started
    public static final String SHOP_SEARCH_STARTED = "Shop.SearchStarted";

    /**
     * A bare counter event with a fixed label; the phrase being searched is sent separately by
     * trackShopSearchPhrase.
     */
    public static void trackShopSearchStarted(){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_COMMERCE )
                .setAction(SHOP_SEARCH_STARTED)
                .setLabel("Shop search")
                .build());

    }


    //Shop Searching Status
//    Sends the current search phrase
    public static final String SHOP_SEARCHING = "Shop.Searching";

    /**
     * The phrase is stored under the key "&Parameters:", trailing colon included, exactly as
     * written.
     */
    public static void trackShopSearchPhrase(String searchPhrase){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_COMMERCE )
                .setAction(SHOP_SEARCHING)
                .setLabel("Search Parameters")
                .set("&Parameters:", searchPhrase)
                .build());

    }

    //Product Viewed
//    Which individual product (by productId) is viewed
    public static final String SHOP_PRODUCT_VIEWED = "Shop.ProductViewed";

    /**
     * The ID goes into a custom field rather than the label, so the label stays constant across
     * products.
     */
    public static void trackProductViewed(String productID){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_COMMERCE )
                .setAction(SHOP_PRODUCT_VIEWED)
                .setLabel("Product Viewed")
                .set("&ProductId:", productID)
                .build());

    }


    //Product Variant Viewed
//    Which individual product variant is viewed
    public static final String PRODUCT_VARIANT_VIEWED = "Shop.ProductVarientViewed";

    /**
     * Uses the same "&ProductId:" field as trackProductViewed, so variant hits are told apart from
     * product hits only by their action.
     */
    public static void trackProductVariantViewed(String variantID){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_COMMERCE )
                .setAction(PRODUCT_VARIANT_VIEWED)
                .setLabel("Product Variant Id")
                .set("&ProductId:", variantID)
                .build());

    }

    //Location Services Enabled
//    If the user has turned on location services
    public static final String LOCATION_SERVICES_ENABLED = "Location.LocationServiesEnabled";

    /**
     * The flag is turned into the text "true" or "false", because the custom field takes a string.
     */
    public static void trackLocationServicesEnabled(boolean isEnabled){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_USER )
                .setAction(LOCATION_SERVICES_ENABLED)
                .setLabel("Location Services Enabled")
                .set("&Location enabled:", Boolean.toString(isEnabled))
                .build());

    }

    //Store Selected
//    Which store has been selected by the user
    public static final String STORE_SELECTED = "Stores.StoreSelected";

    public static void trackStoreSelected(String storeID, String storeName){
        Tracker tracker = BaseApplication.instance.getTracker( GATrackerName.GA_GENERIC_APP_TRACKER );

        // Joins ID and name with a space and a comma, so "S1" and "Central" become "S1 ,Central".
        // A null argument would appear as the text "null".
        String storeIdAndName = storeID + " ," + storeName;

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(GA_CATEGORY_USER )
                .setAction(STORE_SELECTED)
                .setLabel("Store")
                .set("&Store selected:", storeIdAndName)
                .build());

    }

}
