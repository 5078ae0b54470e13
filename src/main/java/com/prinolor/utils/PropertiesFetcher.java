/*
 * Resolves app settings from three sources: a properties file in the app's private files
 * directory, JSON config files, and manifest meta-data. JSON files are read from the downloaded
 * copy in the files directory, or else from the copy of the same name bundled in assets. Most
 * getters go through getConfigValue, which reads and parses the config JSON again on every call;
 * only five base URLs are kept, in static fields. Feed URLs append a config file name to the
 * production base URL, and page URLs append a config path to the mobile base URL. Read and parse
 * failures are printed and become null, so concatenated results can contain the text "null".
 */
package com.prinolor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prinolor.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesFetcher {

    /**
     * Name of the properties file that getValueFromProperties reads, resolved under
     * getPropertiesPath().
     */
    public static final String APP_PROPERTIES_FILE = "app.properties";

    public static final String PROP_DATABASE_NAME = "jackwillspopulated.sqlite";
    public static final String PROP_FRESH_DATABASE_NAME = "jackwillsnew.sqlite";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, computed in int (well within range) and then widened to long;
     * getDatabaseUpdateIntervalMillis returns it when the config value is missing or unparsable.
     */
    public static final long DEFAULT_DATABASE_UPDATE_INTERVAL = 1000 * 60 * 60; // 1 hour
    // tables
    public static final String PROP_DB_TABLE_PRODUCT = "db_table_product";
    public static final String PROP_DB_TABLE_CATEGORY = "db_table_category";
    public static final String PROP_DB_TABLE_SKU = "db_table_sku";
    public static final String PROP_DB_TABLE_COLORS = "db_table_colors";
    public static final String PROP_DB_TABLE_PRODUCTIMAGES = "db_table_productimages";
    public static final String PROP_DB_TABLE_CHILDPRODUCTS = "db_table_childproducts";
    public static final String PROP_DB_TABLE_CHIlDCATEGORIES = "db_table_childcategories";
    public static final String PROP_DB_TABLE_PARENTCATEGORIES = "db_table_parentcategories";
    public static final String PROP_DB_TABLE_DECENDENTPRODUCTS = "db_table_decendentproducts";
    public static final String PROP_DB_TABLE_LOOKBOOK = "db_table_lookbook";
    public static final String PROP_DB_TABLE_LOOKBOOKOPTIONS = "db_table_lookbookoptions";
    public static final String PROP_DB_TABLE_CATEGORIES = "db_table_categories";
    // folders
    public static final String FONTS_DIR = "fonts/";
    public static final String CACHE_DIR = "cache/";
    public static final String UNZIP_DIR = "unzip/";
    // file extensions
    public static final String GZ_EXTENSION = ".gz";
    // for loading the site
    public static final String HOMEPAGE_FILENAME = "home.html";
    public static final String SHOPPAGE_FILENAME = "shop.html";
    // for creating url encoded URLs with params
    public static final String PARAMETER_CHAR = "?";
    // fonts
    private static final String PROP_FONT_FILE_NAME = "fontFileName";
    private static final String PROP_FONT_BOLD_FILE_NAME = "fontBoldFileName";
    private static final String PROP_BARCODE_LOOKUP_REQ_FORMAT = "barcodeLookupRequestFormat";
    // keys in the config JSON
    private static final String PROP_SIZE_GUIDE_URL = "sizeGuideURL";
    private static final String PROP_DELIVERIES_RETURNS_URL = "deliveriesAndReturnsURL";
    private static final String PROP_CHECKOUT_TRACKING_PARAM = "trackingParameterStringAndroid";
    private static final String PROP_URL_SHOPPAGE = "shopURL";
    /**
     * Staging and debug use the same JSON key, so getStagingShopPageUrl and getDebugShopPageUrl
     * return the same value.
     */
    private static final String PROP_URL_STAGING_SHOPPAGE = "shopURL_Mobile_Debug";
    private static final String PROP_URL_DEBUG_SHOPPAGE = "shopURL_Mobile_Debug";
    private static final String PROP_URL_HOMEPAGE = "homeURLv2";
    /**
     * As with the shop page, the staging and debug homepage getters resolve to one JSON key.
     */
    private static final String PROP_URL_STAGING_HOMEPAGE = "homeURLv2_iPhone_Debug";
    private static final String PROP_URL_DEBUG_HOMEPAGE = "homeURLv2_iPhone_Debug";
    private static final String PROP_URL_MY_ACCOUNT_URL = "myProfileURL";
    private static final String PROP_URL_BLOG = "blogURL";
    private static final String PROP_URL_BASE = "baseURL";
    private static final String PROP_URL_BASE_MOBILE = "baseMobileURL";
    private static final String PROP_URL_BASE_UAT = "baseFeedStagingURL";
    private static final String PROP_URL_BASE_DEBUG = "baseFeedDebugURL";
    private static final String PROP_URL_BASE_PRODUCTION = "baseFeedProductionURL";
    private static final String PROP_URL_PRODUCTS = "productsURLv2";
    private static final String PROP_URL_CATEGORIES = "categoriesURLv2";
    private static final String PROP_URL_STORES = "storesURL";
    private static final String PROP_URL_LOOKS = "looksURL";
    private static final String PROP_CHECKOUT_PAGE_BASE = "checkoutPageBase";
    private static final String PROP_URL_EMPTY_BASKET = "emptyBasketURL";
    private static final String PROP_URL_GEOCODER = "geocoderURL";
    /**
     * Used by getGeocoderUrl when the config lacks geocoderURL; the %s is filled with the address
     * to look up.
     */
    private static final String DEFAULT_GEOCODER_URL = "http://maps.googleapis.com/maps/api/geocode/json?address=%s&region=UK&sensor=true";
    public static final String PROP_URL_TWITTER = "TODO !";
    public static final String PROP_URL_TUMBLR = "TODO !";
    public static final String PROP_URL_FACEBOOK = "TODO !";
    // JSON feed names
    public static final String STORES_JSON_FILE = "Stores.json";
    public static final String CONFIG_JSON_FILE = "JWConfig.json";
    public static final String HELP_AND_INFO_JSON_FILE = "JWSettingsMenu.json";
    /**
     * Token that getBarcodeLookupRequestFormat replaces with the scanned barcode.
     */
    private static final String PARAM_BARCODE = "{barcode}";
    // config keys
    public static final String CONFIG_UPDATE_URL = "updateURLAndroid";
    public static final String CONFIG_UPDATE_BASKET_URL = "updateBasketURL";
    /**
     * Read as hours, and fractions are allowed; see getDatabaseUpdateIntervalMillis.
     */
    public static final String CONFIG_UPDATE_INTERVAL_HOURS = "DataBaseUpdateInterval";
    public static final String CONFIG_MINIMUM_VERSION = "MinimumVersionAndroid";
    public static final String CONFIG_MINIMUM_VERSION_TITLE = "MinimumVersionTitleAndroid";
    public static final String CONFIG_MINIMUM_VERSION_MESSAGE = "MinimumVersionMessageAndroid";
    public static final String CONFIG_LATEST_VERSION = "LatestVersionAndroid";
    public static final String CONFIG_LATEST_VERSION_TITLE = "LatestVersionTitleAndroid";
    public static final String CONFIG_LATEST_VERSION_MESSAGE = "LatestVersionMessageAndroid";

    /**
     * Lazily filled caches for the base URLs. A null or empty value counts as not loaded, so a
     * missing key is looked up again on each call. Once a value is non-empty it is never refreshed
     * for the life of the process, even if a newer config file is downloaded later.
     */
    private static String BaseUrl = "";
    private static String BaseMobileUrl = "";
    private static String BaseStagingUrl = "";
    private static String BaseDebugUrl = "";
    private static String BaseProductionUrl = "";


    /**
     * Internal files directory that holds app.properties, the downloaded JSON configs and the
     * offline HTML pages. It needs the static BaseApplication.instance to be non-null.
     */
    public static String getPropertiesPath() {
        Context context = BaseApplication.instance.getApplicationContext();
        String propertiesRoot = context.getFilesDir().getPath();
        return propertiesRoot;
    }

    /**
     * Opens and parses app.properties on every call, with no caching. It returns null when the
     * file is missing or unreadable, or when the key is absent. The try-with-resources statement
     * closes the stream on every path.
     */
    static String getValueFromProperties(String key) {
        try (FileInputStream in = new FileInputStream(getPropertiesPath() + File.separator + APP_PROPERTIES_FILE)) {
            Properties properties = new Properties();
            properties.load(in);
            String value = properties.getProperty(key);
            return value;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getFontFileName() {
        return getValueFromProperties(PROP_FONT_FILE_NAME);
    }

    public static String getFontBoldFileName() {
        return getValueFromProperties(PROP_FONT_BOLD_FILE_NAME);
    }

    public static String getProperty(String propertyName) {
        return getValueFromProperties(propertyName);
    }

    /**
     * Reads the flurry_api_key entry from manifest meta-data; see getKeyValueAppInfo for how a
     * missing or numeric value is handled.
     */
    public static String getFlurryAPIKey(Context context) {
        return getKeyValueAppInfo(context, "flurry_api_key");
    }

    /**
     * Loads ApplicationInfo with GET_META_DATA and tries the value as a string first. If getString
     * returns null, the call to replace throws, and the catch tries the value as an Integer. The
     * result stays "" when the package is not found or neither read gives a value.
     */
    private static String getKeyValueAppInfo(Context context, String key) {
        String key_value = "";
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            try {
                // Strips U+FFFD replacement characters; formatting with a bare "%s" leaves the
                // string itself unchanged.
                key_value = String.format("%s",
                        ai.metaData.getString(key).replace("\uFFFD", ""));
            } catch (Exception e) {
                // value is not a string, try reading it as an integer
                Integer key_value_int = (Integer) ai.metaData.get(key);
                if (key_value_int != null) {
                    key_value = key_value_int.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key_value;
    }

    /**
     * Replaces every {barcode} in the configured format. For example, "lookup?code={barcode}" with
     * barcode "123" gives "lookup?code=123". The barcode must not be null, because String.replace
     * throws on a null replacement.
     */
    public static String getBarcodeLookupRequestFormat(String barcode) {
        // An unset format gives the address "null", which fails as a bad address.
        return String.valueOf(getValueFromProperties(PROP_BARCODE_LOOKUP_REQ_FORMAT)).replace(PARAM_BARCODE, barcode);
    }

    public static String getConfigLatestVersion() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_LATEST_VERSION);
    }

    public static String getConfigLatestVersionTitle() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_LATEST_VERSION_TITLE);
    }

    public static String getConfigLatestVersionMessage() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_LATEST_VERSION_MESSAGE);
    }

    public static String getConfigMinimumVersion() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_MINIMUM_VERSION);
    }

    public static String getConfigMinimumVersionTitle() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_MINIMUM_VERSION_TITLE);
    }

    public static String getConfigMinimumVersionMessage() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_MINIMUM_VERSION_MESSAGE);
    }

    public static String getConfigUpdateUrl() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_UPDATE_URL);
    }

    public static String getUpdateBasketUrl() {
        return getConfigValue(CONFIG_JSON_FILE, CONFIG_UPDATE_BASKET_URL);
    }

    /**
     * Converts the configured hours to milliseconds; "0.5" gives 0.5 * 60 * 60 * 1000 = 1,800,000.
     * A missing key makes parseFloat(null) throw NullPointerException, and text that is not a
     * number throws NumberFormatException; both keep the one-hour default. Negative values are not
     * rejected.
     */
    public static long getDatabaseUpdateIntervalMillis() {
        long databaseUpdateIntervalMillis = DEFAULT_DATABASE_UPDATE_INTERVAL; // 1 hour default
        try {
            String hoursString = getConfigValue(CONFIG_JSON_FILE, CONFIG_UPDATE_INTERVAL_HOURS);
            float timeInHours = Float.parseFloat(hoursString);
            // The float product is promoted to double by the 1000.0 factor before the cast
            // truncates it to whole milliseconds.
            databaseUpdateIntervalMillis = (long)(timeInHours * 60.0F * 60.0F * 1000.0);
        } catch (NumberFormatException | NullPointerException e) {
            RLog.d("PropertiesFetcher", "Interval time in wrong format");
        }
        return databaseUpdateIntervalMillis;
    }

    public static String getHomepagePath() {
        File homepage = new File(getPropertiesPath() + File.separator + HOMEPAGE_FILENAME);
        String homepageUri = null;
        if(homepage.exists()) {
            homepageUri = ("file:///" + homepage.getAbsolutePath()).replace("////","///");
        }
        return homepageUri;
    }

    /**
     * Same as getHomepagePath, for shop.html.
     */
    public static String getShoppagePath() {
        File shoppage = new File(getPropertiesPath() + File.separator + SHOPPAGE_FILENAME);
        String shoppageUri = null;
        if(shoppage.exists()) {
            shoppageUri = ("file:///" + shoppage.getAbsolutePath()).replace("////","///");
        }
        return shoppageUri;
    }

    /**
     * The base URL itself comes from the config JSON, so before any download it is taken from the
     * bundled assets copy.
     */
    public static String getPrinoLorConfigJsonUrl() {
        return getBaseFeedUrl() + CONFIG_JSON_FILE;
    }

    /**
     * Uses the file named by helpMenuConfig when the config has one, else JWSettingsMenu.json.
     * getHelpAndInfoJsonArray, however, always reads JWSettingsMenu.json locally.
     */
    public static String getPrinoLorHelpAndInfoJsonUrl() {
        String file = getConfigValue(CONFIG_JSON_FILE, "helpMenuConfig");
        if (file == null) {
            file = HELP_AND_INFO_JSON_FILE;
        }
        return getBaseFeedUrl() + file;
    }

    /**
     * Only the production variant is returned; the debug and staging getters are separate entry
     * points.
     */
    public static String getHomepageUrl() {
        return getProductionHomepageUrl();
    }

    public static String getDebugHomepageUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_DEBUG_HOMEPAGE);
    }

    public static String getStagingHomepageUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_STAGING_HOMEPAGE);
    }

    public static String getProductionHomepageUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_HOMEPAGE);
    }

    public static String getShopPageUrl() {
        return getProductionShopPageUrl();
    }

    public static String getDebugShopPageUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_DEBUG_SHOPPAGE);
    }

    public static String getStagingShopPageUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_STAGING_SHOPPAGE);
    }

    public static String getProductionShopPageUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_SHOPPAGE);
    }

    /**
     * Gets the base URL, reading it from the config on first use.
     * @return the base URL
     */
    public static String getBaseUrl() {
        // An absent key leaves BaseUrl null, so the next call looks it up again.
        if((BaseUrl == null) || (BaseUrl.isEmpty())) {
            BaseUrl = getConfigValue(CONFIG_JSON_FILE, PROP_URL_BASE);
        }
        return BaseUrl;
    }

    public static String getBaseMobileUrl() {
        if((BaseMobileUrl == null) || (BaseMobileUrl.isEmpty())) {
            BaseMobileUrl = getConfigValue(CONFIG_JSON_FILE, PROP_URL_BASE_MOBILE);
        }
        return BaseMobileUrl;
    }

    /**
     * Feed URLs always use the production base; the staging and debug bases are only reachable
     * through their own getters.
     */
    public static String getBaseFeedUrl() {
        return getBaseProductionURL();
    }

    public static String getBaseStagingURL() {
        if((BaseStagingUrl == null) || (BaseStagingUrl.isEmpty())) {
            BaseStagingUrl = getConfigValue(CONFIG_JSON_FILE, PROP_URL_BASE_UAT );
        }
        return BaseStagingUrl;
    }

    public static String getBaseDebugURL() {
        if((BaseDebugUrl == null) || (BaseDebugUrl.isEmpty())) {
            BaseDebugUrl = getConfigValue(CONFIG_JSON_FILE, PROP_URL_BASE_DEBUG );
        }
        return BaseDebugUrl;
    }

    public static String getBaseProductionURL() {
        if((BaseProductionUrl == null) || (BaseProductionUrl.isEmpty())) {
            BaseProductionUrl = getConfigValue(CONFIG_JSON_FILE, PROP_URL_BASE_PRODUCTION );
        }
        return BaseProductionUrl;
    }

    public static String getCategoriesRemoteFileName() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_CATEGORIES);
    }

    public static String getProductsRemoteFileName() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_PRODUCTS);
    }

    public static String getStoresRemoteFileName() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_STORES);
    }

    public static String getLooksRemoteFileName() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_LOOKS);
    }

    /**
     * Joins the checkout base and the tracking parameter by plain concatenation. A missing piece
     * appears as "null", so a base of "/checkout" with no parameter gives "/checkoutnull".
     */
    public static String getCheckoutPage() {
        String checkoutPageBase = getConfigValue(CONFIG_JSON_FILE, PROP_CHECKOUT_PAGE_BASE);
        String trackingParam = getTrackingParam();
        String checkoutPageUrl = checkoutPageBase + trackingParam;
        return checkoutPageUrl;
    }

    public static String getTrackingParam() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_CHECKOUT_TRACKING_PARAM);
    }

    public static String getEmptyBasketUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_EMPTY_BASKET);
    }

    public static String getJWCategoryFeedUrl() {
        return getBaseFeedUrl() + getCategoriesRemoteFileName();
    }

    public static String getJWProductFeedUrl() {
        return getBaseFeedUrl() + getProductsRemoteFileName();
    }

    public static String getJWStoresFeedUrl() {
        return getBaseFeedUrl() + getStoresRemoteFileName();
    }

    public static String getJWLooksFeedUrl() {
        return getBaseFeedUrl() + getLooksRemoteFileName();
    }

    /**
     * The result is mobile base + checkout base + tracking parameter, joined with no separators,
     * so the config values must carry their own slashes and "?".
     */
    public static String getJWCheckoutUrl() {
        return getBaseMobileUrl() + getCheckoutPage();
    }

    public static String getMyAccountUrl() {
        return getBaseMobileUrl() + getConfigValue(CONFIG_JSON_FILE, PROP_URL_MY_ACCOUNT_URL);
    }

    public static String getSizeGuideUrl() {
        return getBaseMobileUrl() + getConfigValue(CONFIG_JSON_FILE, PROP_SIZE_GUIDE_URL);
    }

    public static String getDeliveriesAndReturnsUrl() {
        return getBaseMobileUrl() + getConfigValue(CONFIG_JSON_FILE, PROP_DELIVERIES_RETURNS_URL);
    }

    public static String getJWEmptyBasketUrl() {
        return getBaseMobileUrl() + getEmptyBasketUrl();
    }

    public static String getJWUpdateBasketUrl() {
        return getBaseMobileUrl() + getUpdateBasketUrl();
    }

    public static String getBlogUrl() {
        return getConfigValue(CONFIG_JSON_FILE, PROP_URL_BLOG);
    }

    /**
     * Reads the file through getStringContentFromJson and parses it as an object. A JSONException
     * is printed and gives null.
     */
    private static JSONObject getJsonObject(String fileName) {
        String jsonString = getStringContentFromJson(fileName);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Like getJsonObject, but expects a top-level array.
     */
    private static JSONArray getJsonArray(String fileName) {
        String jsonString = getStringContentFromJson(fileName);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Prefers the downloaded copy in the files directory. Only when FileUtilities.getFileContents
     * returns null does it open the asset of the same name; if that open fails, it returns null.
     */
    private static String getStringContentFromJson(String fileName) {
        String jsonString;
        jsonString = FileUtilities.getFileContents(getPropertiesPath() + File.separator + fileName);
        if (jsonString == null) {
            // fall back to the copy bundled in the assets
            Context context = BaseApplication.instance.getApplicationContext();
            try {
                InputStream is = context.getAssets().open(fileName);
                jsonString = Utils.convertStreamToString(is);
            } catch (IOException e) {
                e.printStackTrace();
                jsonString = null;
            }
        }
        return jsonString;
    }

    /**
     * Returns the relevant key value pair for a given JSON file.  Null if no value found.
     *
     * @param jsonFile JSON file to fetch a value from
     * @param key key to look up
     * @return Value for key
     */
    private static String getConfigValue(String jsonFile, String key) {
        // Each call reads and parses the whole file, so building one URL from several getters
        // parses it several times. An absent key, an unreadable file or unparsable JSON all give
        // null.
        String result = null;
        JSONObject jsonObj = getJsonObject(jsonFile);
        if (jsonObj != null && jsonObj.has(key)) {
            try {
                result = jsonObj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        return result;
    }

    /**
     * Returns the "options" array of JWSettingsMenu.json from the downloaded or bundled copy. It
     * is null when the file cannot be parsed or the key is missing, and a JSONException when the
     * value is not an array is printed and also gives null.
     */
    public static JSONArray getHelpAndInfoJsonArray() {
        JSONArray options = null;
        JSONObject jsonObject = getJsonObject(HELP_AND_INFO_JSON_FILE);
        String optionsKey = "options";
        if (jsonObject != null && jsonObject.has(optionsKey)) {
            try {
                options = jsonObject.getJSONArray(optionsKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return options;
    }

    /**
     * Format string for a geocoding request; %s takes the place searched for.
     */
    public static String getGeocoderUrl() {
        String geocoderUrl = getConfigValue(CONFIG_JSON_FILE, PROP_URL_GEOCODER);
        // Falls back to Google's geocoder when the config has no geocoderURL.
        if (geocoderUrl == null) {
            geocoderUrl = DEFAULT_GEOCODER_URL;
        }
        return geocoderUrl;
    }

    /**
     * Uses storeImageURL from the config when present, else the cached base URL, which may itself
     * be null if the config lacks baseURL.
     */
    public static String getStoreImageBaseURL() {
        String baseUrl =  getConfigValue(CONFIG_JSON_FILE, "storeImageURL");
        if(baseUrl == null)
        {
            baseUrl = PropertiesFetcher.getBaseUrl();
        }
        return baseUrl;
    }
}
