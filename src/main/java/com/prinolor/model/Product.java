/*
 * Represents a shop product and converts it between the forms the app stores and sends: Gson JSON,
 * two shapes of database cursor row, ContentValues for writing a row, a pipe-joined string, and an
 * add-to-basket POST body. Sizes, per-size prices and per-size checkout attributes are parallel
 * lists, read at the position of the selected size in sizesForProduct. setSize looks up the
 * matching SKU's add-to-bag ID, so SKUs must be loaded before a size is chosen and before the
 * checkout body is built. Loading SKUs happens through the cursor constructor with fullProduct or
 * through buildProductSKUs. SKUs, images, colours and the checkout category come from
 * DatabaseController by primaryKey, and each lookup opens and closes its own controller.
 */
package com.prinolor.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinolor.BaseApplication;
import com.prinolor.database.DatabaseController;
import com.prinolor.screens.ProductDetailPageActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.helper.StringUtil;

/**
 * Implements Serializable so a Product can be written with Java serialization. Equality and
 * hashing depend only on the style reference and the product ID.
 */
public class Product implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Extra key under which getIntentForProductDetailPage stores the primary key; anything reading
     * that Intent needs the same key.
     */
    public static final String EXTRA_PRODUCT_PRIMARY_KEY = "productPrimaryKey";
    
    /**
     * Size value that getSanitizedSize replaces with SIZE_ZERO; every other size passes through
     * unchanged.
     */
    public static final String SIZE_ONE = BaseApplication.MS_ONE_SIZE[0];
    
    public static final String SIZE_ZERO = "000";
    
    public static final String SIZE_OUT_STOCK = "OUT OF STOCK";
    
    /**
     * Was-price text meaning there is none; buildProduct(Cursor) passes it when the column is
     * null, and the string constructor turns it into 0.0.
     */
    private static final String NO = "No";
    
    /**
     * This separator is used to build the product's string representation
     */
    private static final String PROPERTIES_SEPARATOR = "|";
    
    /**
     * Fallback size separator, used by getSizesForProductFromString only when the text contains no
     * comma.
     */
    public static final String SIZES_SEPARATOR = "_";
    /**
     * Primary separator for size, price and checkout-attribute lists, and the joiner in
     * getSizesForProductAsString, so that output parses back into the same list.
     */
    private static final String COMMA_SEPARATOR = ",";
    
    /**
     * Prefix written by formatPrice and removed from per-size prices in getSelectedNowPrice.
     */
    public static final String CURRENCY_SYMBOL = "£";
    
    /**
     * Database row key (Z_PK); the SKU, image, colour and checkout-category queries are all keyed
     * by it.
     */
    private int primaryKey;
    private String catalogueId;
    /**
     * Per-size price strings such as "£12.00", parallel to sizesForProduct: entry i prices size i.
     */
    private ArrayList<String> pricesForProduct;
    /**
     * Read by hasMoreThanOnePrice; only a value of 2 or more makes getSelectedNowPrice use
     * pricesForProduct instead of nowPrice.
     */
    private int numberOfPrices;
    /**
     * Currently selected size; change it through setSize so that productCheckoutSKUCode follows.
     */
    private String size;
    /**
     * Add-to-bag ID of the first SKU whose size matches size, filled in by
     * updateProductCheckoutSKUCode and sent by getCheckoutParameters.
     */
    private String productCheckoutSKUCode;
    /**
     * Checkout value per size, parallel to sizesForProduct; when it is null or empty, the
     * sanitized size is sent instead.
     */
    private ArrayList<String> sizesCheckoutAttributes;
    private int quantity;
    private String reviewsCount;
    private String code;
    private String color;
    private String colorForPDP;
    /**
     * Set to -1 by the string constructor when no rating is given, so it differs from a real
     * rating of 0.
     */
    private float rating;
    private String id;
    /**
     * Gson reads fields with SerializedName from those JSON keys and reads unannotated fields
     * under their own field names.
     */
    @SerializedName("ProductId") private String productID;
    @SerializedName("OptionName") private String optionName;    
    @SerializedName("ProductStyleRef") private String styleRef;
    /**
     * Starts as an empty list, so a new or Gson-built product has a list to append to;
     * buildProductSKUs and buildProductColors append into skues and colors directly.
     */
    @SerializedName("Skues") private ArrayList<JWSKU> skues = new ArrayList<JWSKU>();
    @SerializedName("BrandName") private String brandName;
    @SerializedName("Categories") private ArrayList<JWCategory> parentCategories = new ArrayList<JWCategory>();
    @SerializedName("ProductName") private String name;
    @SerializedName("ProductDescription") private String description;
    @SerializedName("OriginalPrice") private float wasPrice;
    @SerializedName("Price") private float nowPrice;
    @SerializedName("ProductImageUrl") private String image;
    @SerializedName("RelatedImages") private ArrayList<String> productImages = new ArrayList<String>();
    @SerializedName("SwatchImageUrl") private String swatchImageUrl;
    @SerializedName("Colours") private ArrayList<JWColor> colors = new ArrayList<JWColor>();
    @SerializedName("Availability") private String availability;
    @SerializedName("Department") private String department;
    @SerializedName("Url") private String webUrl;
    /**
     * Derived from availability only in the cursor constructor.
     */
    private boolean productInStock;
    /**
     * Defaults to true and changes only through setItemInStock; unlike productInStock, it is never
     * derived from availability.
     */
    private boolean itemInStock = true;
    /**
     * Sizes in display order. The index of the selected size in this list picks the entries from
     * pricesForProduct and sizesCheckoutAttributes.
     */
    private ArrayList<String> sizesForProduct = new ArrayList<String>();

    /**
     * Gson builds instances through this constructor, so the field initialisers take effect for
     * any key the JSON lacks.
     */
    public Product() {
        super();
    }
    
    /**
     * This constructor create a Product based on the passed cursor.
     * @param cursor
     * @param fullProduct Also loads the product's SKUs, images and colours from the database
     */
    public Product(Cursor cursor, boolean fullProduct) {

        // Reads the same column names that getContentValues writes, so a product stored with that
        // method comes back with these fields.
        primaryKey = cursor.getInt(cursor.getColumnIndex("Z_PK"));
        wasPrice = cursor.getFloat(cursor.getColumnIndex("ZWASPRICE"));
        nowPrice = cursor.getFloat(cursor.getColumnIndex("ZNOWPRICEASNUMBER"));
        name = cursor.getString(cursor.getColumnIndex("ZNAME"));
        description = cursor.getString(cursor.getColumnIndex("ZPROMODESCRIPTION"));
        image = cursor.getString(cursor.getColumnIndex("ZTHUMBNAILURL"));
        optionName = cursor.getString(cursor.getColumnIndex("ZCOLOUR"));
        webUrl = cursor.getString(cursor.getColumnIndex("ZWEBURL"));
        brandName = cursor.getString(cursor.getColumnIndex("BRANDNAME"));
        styleRef = cursor.getString(cursor.getColumnIndex("PRODUCTSTYLEREF"));
        swatchImageUrl = cursor.getString(cursor.getColumnIndex("SWATCHIMAGEURL"));
        availability = cursor.getString(cursor.getColumnIndex("AVAILABILITY"));
        department = cursor.getString(cursor.getColumnIndex("DEPARTMENT"));
        productID = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));

        // Starts with no selected size; checkout values depend on a later setSize call.
        size = "";
        
        // When availability is present it alone decides stock, matching "In Stock" exactly and
        // case-sensitively; "in stock" or "Low Stock" give false.
        if(availability != null) {
            if(availability.equals("In Stock")) {
                productInStock = true;
            } else {
                productInStock = false;
            }
        }
        
        //special case if gift voucher
        else if(styleRef.equals("999999999")) {
            productInStock = true;
        } else {
            productInStock = false;
        }
        
        // Each build method opens its own DatabaseController keyed by primaryKey. SKUs are loaded
        // first, which also fills sizesForProduct.
        if(fullProduct) {
            buildProductSKUs();
            buildProductImages();
            buildProductColors();
        }
    }
     
    /**
     * This constructor build a Product based on another product.
     * @param mProduct
     */
    public Product(Product mProduct) {
        // Copies references, not contents: the SKU, category, image, colour, price, size and
        // checkout-attribute lists are shared, so adding to one product's list changes the
        // other's. productInStock, itemInStock and productCheckoutSKUCode are not copied and keep
        // their defaults in the new product.
        primaryKey = mProduct.primaryKey;
        productID = mProduct.productID;
        name = mProduct.name;
        image = mProduct.image;
        nowPrice = mProduct.nowPrice;
        wasPrice = mProduct.wasPrice;
        webUrl = mProduct.webUrl;
        description = mProduct.description;
        optionName = mProduct.optionName;
        styleRef = mProduct.styleRef;
        skues = mProduct.skues;
        brandName = mProduct.brandName;
        parentCategories = mProduct.parentCategories;
        productImages = mProduct.productImages;
        swatchImageUrl = mProduct.swatchImageUrl;
        colors = mProduct.colors;
        availability = mProduct.availability;
        department = mProduct.department;
        catalogueId = mProduct.catalogueId;
        id = mProduct.id;
        pricesForProduct = mProduct.pricesForProduct;
        numberOfPrices = mProduct.numberOfPrices;
        size = mProduct.size;
        sizesForProduct = mProduct.sizesForProduct;
        sizesCheckoutAttributes = mProduct.sizesCheckoutAttributes;
        quantity = mProduct.quantity;
        reviewsCount = mProduct.reviewsCount;
        code = mProduct.code;
        color = mProduct.color;
        colorForPDP = mProduct.colorForPDP;
        rating = mProduct.rating;
    }

    /**
     * Prices are expected with a leading currency symbol; a was price of "No" means there is none.
     */
    public Product(String catalogueId, String name, String image, String nowPrice, String wasPrice,
            String pricesForProduct, int numberOfPrices, String size, String sizesForProduct,
            String sizesCheckoutAttributes, String reviewsCount, String webUrl, String description, String code,
            String color, String colorForPDP, String id, String rating) {
        this.catalogueId = catalogueId;
        this.name = name;
        this.image = image;
        // substring(1) drops the first character, whatever it is, so "£19.99" becomes 19.99.
        this.nowPrice = Float.parseFloat(nowPrice.substring(1, nowPrice.length()));
        // A was price of "No" becomes 0.0, which hasWasPrice reads as no was price; otherwise
        // "£25.00" becomes 25.0.
        this.wasPrice = wasPrice.equals(NO) ? 0.0f : Float.parseFloat(wasPrice.substring(1, wasPrice.length()));
        // Prices and checkout attributes split on commas only: "£10,£12" gives [£10, £12], and
        // null gives an empty list.
        this.pricesForProduct = getCommaSeparatedListFromString(pricesForProduct);
        this.numberOfPrices = numberOfPrices;
        this.size = size;
        // Sizes use the parser that also accepts underscores, so "8_10" still yields two sizes
        // here.
        this.sizesForProduct = getSizesForProductFromString(sizesForProduct);
        this.sizesCheckoutAttributes = getCommaSeparatedListFromString(sizesCheckoutAttributes);
        // Every product built this way starts at quantity 1.
        this.quantity = 1;
        this.reviewsCount = reviewsCount;
        this.webUrl = webUrl;
        this.description = description;
        this.code = code;
        this.color = color;
        this.colorForPDP = colorForPDP;
        this.id = id;
        this.rating = rating != null ? Float.parseFloat(rating) : -1.0f;
    }
    
    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getStyleRef() {
        return styleRef;
    }
    
    /**
     * Recreates the list if a setter stored null, so callers get a list they can iterate; the
     * other list getters below do the same.
     */
    public ArrayList<JWSKU> getSkues() {
        if(skues == null)
            skues = new ArrayList<JWSKU>();
        return skues;
    }

    public String getBrandName() {
        return brandName;
    }
    
    public ArrayList<JWCategory> getParentCategories() {
        if(parentCategories == null)
            parentCategories = new ArrayList<JWCategory>();
        return parentCategories;
    }

    public ArrayList<String> getProductImages() {
        if(productImages == null)
            productImages = new ArrayList<String>();
        return productImages;
    }

    public String getSwatchImageUrl() {
        return swatchImageUrl;
    }
    
    public ArrayList<JWColor> getColors() {
        if(colors == null)
            colors = new ArrayList<JWColor>();
        return colors;
    }

    public String getAvailability() {
        return availability;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * Builds a new list on each call, with the main image first when it is non-empty and the
     * related images after it. Changes to the result do not touch the product.
     */
    public ArrayList<String> getPDPImageURLs() {
        ArrayList<String> images = new ArrayList<String>();
        
        if(!image.isEmpty())
            images.add(image);
        
        images.addAll(getProductImages());
        return images;
    }

    public boolean isProductInStock() {
        return productInStock;
    }


    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setStyleRef(String styleRef) {
        this.styleRef = styleRef;
    }

    public void setSkues(ArrayList<JWSKU> skues) {
        this.skues = skues;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setParentCategories(ArrayList<JWCategory> parentCategories) {
        this.parentCategories = parentCategories;
    }

    public void setProductImages(ArrayList<String> productImages) {
        this.productImages = productImages;
    }

    public void setSwatchImageUrl(String swatchImageUrl) {
        this.swatchImageUrl = swatchImageUrl;
    }

    public void setColors(ArrayList<JWColor> colors) {
        this.colors = colors;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isItemInStock() {
        return itemInStock;
    }

    public void setItemInStock(boolean itemInStock) {
        this.itemInStock = itemInStock;
    }

    /**
     * Parses one JSON object. Gson uses the no-argument constructor, so lists the JSON omits stay
     * empty and itemInStock stays true; productInStock is not derived from Availability on this
     * path.
     */
    public static Product buildProduct(String jsonData) {
        Gson gson = new Gson();
        Product product = gson.fromJson(jsonData, Product.class);          
        return product;
    }
    
    /**
    * Creates a Product from the current row of the passed cursor. The optional columns (was price, sizes,
    * checkout attributes, prices and number of prices) fall back to defaults when they can't be read.
    * @param cursor
    * @return a Product instance
    */
   public static Product buildProduct(Cursor cursor) {
       // Defaults for optional columns that cannot be read. The five reads share one try, so the
       // first failure stops the rest: if "Prices" is missing, the was price, sizes and attributes
       // already read are kept, prices stays "" and numberOfPrices stays 0.
       String wasPrice = null;
       String sizes = "";
       String sizesCheckoutAttributes = "";
       String prices = "";
       int numberOfPrices = 0;
       
       try {
           wasPrice = cursor.getString(cursor.getColumnIndex("ZWASPRICE"));
           sizes = cursor.getString(cursor.getColumnIndex("Sizes"));
           sizesCheckoutAttributes = cursor.getString(cursor.getColumnIndex("SizesCheckoutAttributes"));
           prices = cursor.getString(cursor.getColumnIndex("Prices"));
           numberOfPrices = cursor.getInt(cursor.getColumnIndex("NumberOfPrices"));
       } catch (Exception e) {
           e.printStackTrace();
       }
       
       // Maps this row onto the string constructor. ZNOWPRICE must carry a leading symbol, and a
       // null was price is sent as "No". ZCOLOURBUCKET becomes color, ZCOLOUR becomes colorForPDP
       // and Z_PK becomes the id string. primaryKey itself stays 0, and no size is selected.
       return new Product(cursor.getString(cursor.getColumnIndex("ZCATALOGUEID")), cursor.getString(cursor.getColumnIndex("ZNAME")),
               cursor.getString(cursor.getColumnIndex("ZTHUMBNAILURL")), cursor.getString(cursor.getColumnIndex("ZNOWPRICE")),
               wasPrice == null ? "No" : wasPrice, prices, numberOfPrices, "", sizes, sizesCheckoutAttributes, cursor.getString(cursor.getColumnIndex("ZREVIEWCOUNT")), cursor.getString(cursor.getColumnIndex("ZWEBURL")),
               cursor.getString(cursor.getColumnIndex("ZLONGDESC")), cursor.getString(cursor.getColumnIndex("ZPRODUCTCODE")), cursor.getString(cursor.getColumnIndex("ZCOLOURBUCKET")), cursor.getString(cursor.getColumnIndex("ZCOLOUR")), cursor.getString(cursor.getColumnIndex("Z_PK")), cursor.getString(cursor.getColumnIndex("ZRATINGVALUE")));
   }
    
    /**
     * The Intent carries only the primary key, so the detail screen receives the key rather than
     * the product itself.
     */
    public static Intent getIntentForProductDetailPage(Context context, Integer productPrimaryKey) {
        Intent productDetailPageIntent = new Intent(context, ProductDetailPageActivity.class);
        productDetailPageIntent.putExtra(EXTRA_PRODUCT_PRIMARY_KEY, productPrimaryKey);
        return productDetailPageIntent;
    }
    
    /**
     * Formats the price with two decimals and the currency symbol.
     * @param price
     * @return
     */
    public static String formatPrice(float price) {
        String result;
        // Builds the BigDecimal from the float's decimal string rather than its binary value, then
        // rounds half up to two places: 12.5f gives "12.5" and then 12.50, and 0.125f gives 0.13.
        BigDecimal amount = new BigDecimal((new Float(price)).toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
        try {  
            // Prefixes the currency symbol, giving "£12.50" for 12.5f; if the UTF-8 decoding
            // throws, the bare amount "12.50" is returned instead.
            result = new String((CURRENCY_SYMBOL + amount.toString()).getBytes(), "UTF-8");
        } catch(UnsupportedEncodingException exception) {
            exception.printStackTrace();
            result = amount.toString();
        }
        
        return result;
    }
    
    
    /**
     * This method creates a new Product from a String representation. 
     * @param stringRepresentation
     * @return
     */
    public static Product createInstance(String stringRepresentation) {
        // Reverses getStringRepresentation. Returns null for null input; otherwise it fills only
        // the catalogue id, name, now price and image and leaves every other field at its default.
        Product result = null;
        
        if(stringRepresentation != null) {
            result = new Product();
            // Pattern.quote is needed because split takes a regular expression, and a bare "|"
            // would match the empty string between every character. Fields are read by position:
            // "12|Shirt|19.99|a.jpg" gives catalogueId 12, name Shirt, nowPrice 19.99 and image
            // a.jpg, so a name containing "|" would shift the later fields.
            String[] properties = stringRepresentation.split(Pattern.quote(PROPERTIES_SEPARATOR));
            result.catalogueId = properties[0];
            result.name = properties[1];
            result.nowPrice = Float.parseFloat(properties[2]);
            result.image = properties[3];
        }
        
        return result;
    }

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }
    
    public void setImage(String image) {
        this.image = image;
    }
    
    public String getLargeImage() {
        // Swaps a "_normal.jpg" or "_thumb.jpg" suffix for "_large.jpg", so "a_thumb.jpg" becomes
        // "a_large.jpg"; any other URL is returned unchanged.
        return this.image.replace("_normal.jpg", "_large.jpg").replace("_thumb.jpg", "_large.jpg");
    }

    public float getNowPrice() {
        return nowPrice;
    }
    
    public void setNowPrice(float nowPrice) {
        this.nowPrice = nowPrice;
    }
    
    /**
     * If the size has two or more prices, return the price corresponding to the selected size
     * @return
     */
    public float getSelectedNowPrice() {
        // Relies on sizesForProduct and pricesForProduct being parallel. With sizes [S, M, L],
        // prices [£10, £12, £14] and size M, the loop stops at index 1 and the method returns
        // 12.0.
        float selectedPrice = 0.0f;
        
        if(hasMoreThanOnePrice()) {
            int selectedSizeIndex;
            
            for(selectedSizeIndex = 0; selectedSizeIndex < sizesForProduct.size(); selectedSizeIndex++) {
                if(size.equals(sizesForProduct.get(selectedSizeIndex)))
                    break;
            }
            
            // Only the currency symbol is stripped before parsing, so the rest of each entry must
            // be a plain number.
            String priceWithoutSymbolFormat = getPricesForProduct().get(selectedSizeIndex).replace(CURRENCY_SYMBOL, "");
            
            selectedPrice = Float.parseFloat(priceWithoutSymbolFormat);
        } else
            selectedPrice = nowPrice;
        
        return selectedPrice;
    }


    public String getNowPriceAsString() {
        return formatPrice(nowPrice);
    }

    public float getWasPrice() {
        return wasPrice;
    }

    public void setWasPrice(float wasPrice) {
        this.wasPrice = wasPrice;
    }

    public String getWasPriceAsString() {
        // Returns an empty string rather than a formatted zero when hasWasPrice is false.
        return hasWasPrice() ? formatPrice(wasPrice) : "";
    }
    
    public boolean hasWasPrice() {
        boolean has = false;
        
        // A was price counts only when it is set and differs from the now price: was 20 with now
        // 15 gives true, while was 15 with now 15, or was 0, gives false.
        if(wasPrice != 0 && wasPrice != nowPrice)
            has = true;
        
        return has;
    }
     
    public String getProductCheckoutSKUCode() {
        return productCheckoutSKUCode;
    }

    public ArrayList<String> getPricesForProduct() {
        return pricesForProduct;
    }
    
    public void setPricesForProduct(ArrayList<String> pricesForProduct) {
        this.pricesForProduct = pricesForProduct;
    }
    
    public int getNumberOfPrices() {
        return numberOfPrices;
    }

    public void setNumberOfPrices(int numberOfPrices) {
        this.numberOfPrices = numberOfPrices;
    }

    public boolean hasMoreThanOnePrice() {
        // True for 2 or more prices; 0 and 1 both mean a single price.
        return !(numberOfPrices < 2);
    }
    
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
        
        // Recomputes the add-to-bag SKU code for the new size; if no SKU matches, the previous
        // code is kept.
        updateProductCheckoutSKUCode();
    }
    
    public String getSanitizedSize() {
        String result = size;
        
        if(result.equals(SIZE_ONE))
            result = SIZE_ZERO;
        
        return result;
    }
    
    public String getCheckoutSizeAttribute() {
        String result;
        
        // Without checkout attributes, the sanitized size is sent. Otherwise the attribute at the
        // selected size's index is used: sizes [8, 10] with attributes [A8, A10] and size 10 give
        // A10.
        if(getSizesCheckoutAttributes() == null || getSizesCheckoutAttributes().size() <= 0)
            result = getSanitizedSize();
        else {
            int selectedSizeIndex;
            
            for(selectedSizeIndex = 0; selectedSizeIndex < sizesForProduct.size(); selectedSizeIndex++) {
                if(size.equals(sizesForProduct.get(selectedSizeIndex)))
                    break;
            }
            
            result = getSizesCheckoutAttributes().get(selectedSizeIndex);
        }

        return result;
    }

    public String getSizesForProductAsString() {
        // Joins with commas, which getSizesForProductFromString checks first, so [8, 10] becomes
        // "8,10" and parses back to [8, 10].
        return StringUtil.join(sizesForProduct, COMMA_SEPARATOR);
    }
    
    /**
     * Always separate by comma(this is before we were using the concept of "Skues")
     * @param commaSeparatedList
     * @return
     */
    private ArrayList<String> getCommaSeparatedListFromString(String commaSeparatedList) {
        // Examples: "S,M,,L" gives [S, M, L] because empty pieces are skipped; "S" gives [S]; an
        // empty string gives one empty entry; null gives an empty list.
        ArrayList<String> result;
        
        if(commaSeparatedList == null)
            result = new ArrayList<String>();
        else {
            String[] splittedValues = new String[]{};
            
            // Without a comma, splittedValues stays empty, and the check below then adds the whole
            // text as the only element.
            if(commaSeparatedList.indexOf(COMMA_SEPARATOR) != -1)
                splittedValues = commaSeparatedList.split(COMMA_SEPARATOR);
            result = new ArrayList<String>();
            
            if(splittedValues.length == 0)
                result.add(commaSeparatedList);
            else {
                for(int a=0; a<splittedValues.length; a++) {
                    if(splittedValues[a].length() > 0) {
                        result.add(splittedValues[a]);
                    }
                }
            }
        }
        
        return result;
    }
    
    private void updateProductCheckoutSKUCode() {
        // Matches sizes case-insensitively and stops at the first match; with no SKUs loaded,
        // nothing changes.
        for(JWSKU sku : getSkues()) {
            if(sku.getSize().equalsIgnoreCase(getSize())) {
                productCheckoutSKUCode = sku.getAddToBagID();
                break;
            }
        }
    }
    
    /**
     * This method assumes that the sizes are separated by ','. If we don't find ',', then we attempt to split the sizes by '_' (this
     * is the first version we made using this concept of "Skues")
     * @param sizes
     * @return
     */
    private ArrayList<String> getSizesForProductFromString(String sizes) {
        // Commas win over underscores: "8,10,12" gives [8, 10, 12], "8_10" gives [8, 10], and
        // "S,M_L" gives [S, M_L].
        ArrayList<String> result;
        
        if(sizes == null)
            result = new ArrayList<String>();
        else {
            String[] splittedValues = new String[]{};
            
            if(sizes.indexOf(COMMA_SEPARATOR) != -1)
                splittedValues = sizes.split(COMMA_SEPARATOR);
            else if(sizes.indexOf(SIZES_SEPARATOR) != -1) {
                splittedValues = sizes.split(SIZES_SEPARATOR);
            }
            
            result = new ArrayList<String>();
            
            //This case happens when there's 1, and only 1, size for a given product
            if(splittedValues.length == 0)
                result.add(sizes);
            else {
                for(int a=0; a<splittedValues.length; a++) {
                    if(splittedValues[a].length() > 0) {
                        result.add(splittedValues[a]);
                    }
                }
            }
        }
        
        return result;
    }
    
    public ArrayList<String> getSizesForProduct() {
        return sizesForProduct;
    }
        
    public void addSizesForProduct(String sizes) {
        // Appends to the existing sizes, so repeated calls with the same text add duplicates.
        this.sizesForProduct.addAll(getSizesForProductFromString(sizes));
    }

    public void addSizeForProduct(String singleSize) {
        this.sizesForProduct.add(singleSize);
    }

    public ArrayList<String> getSizesCheckoutAttributes() {
        return sizesCheckoutAttributes;
    }

    public void setSizesCheckoutAttributes(ArrayList<String> sizesCheckoutAttributes) {
        this.sizesCheckoutAttributes = sizesCheckoutAttributes;
    }
    
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getReviewsCount() {
        return reviewsCount;
    }

    public void setReviewsCount(String reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColorForPDP() {
        return colorForPDP;
    }

    public void setColorForPDP(String colorForPDP) {
        this.colorForPDP = colorForPDP;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = Float.parseFloat(rating);
    }
    
    public void increaseQuantity() {
        quantity++;
    }
    
    public void decreaseQuantity() {
        quantity--;
    }
    

    /**
     * This method creates a new product by only cloning the primitive data inside the current product
     * @return
     */
    @Override
    public Product clone() {
        // Copies the price, size and checkout-attribute lists into new lists, so changing the
        // clone's lists leaves the source alone. SKUs, colours, images and categories are not
        // carried over, so the clone holds the empty lists from the field initialisers. styleRef,
        // brandName, optionName and availability stay null in the clone.
        Product mClonedProduct = new Product();
        mClonedProduct.primaryKey = this.primaryKey;
        mClonedProduct.productID = this.productID + "";
        mClonedProduct.catalogueId = this.catalogueId + "";
        mClonedProduct.name = this.name + "";
        mClonedProduct.image = this.image + "";
        mClonedProduct.nowPrice = this.nowPrice;
        mClonedProduct.wasPrice = this.wasPrice;
        mClonedProduct.pricesForProduct = new ArrayList<String>();
        
        if(this.pricesForProduct != null) {
            for(String price : this.pricesForProduct) {
                mClonedProduct.pricesForProduct.add(price + "");
            }
        }
        
        mClonedProduct.numberOfPrices = this.numberOfPrices;
        mClonedProduct.size = this.size + "";
        // Copied as is. The clone has no SKUs, so a later setSize on it finds no match and leaves
        // this value in place.
        mClonedProduct.productCheckoutSKUCode = this.productCheckoutSKUCode;
        mClonedProduct.department = this.department;
        mClonedProduct.sizesForProduct = new ArrayList<String>();
        
        if(this.sizesForProduct != null) {
            for(String size : sizesForProduct) {
                mClonedProduct.sizesForProduct.add(size + "");
            }
        }
        
        mClonedProduct.sizesCheckoutAttributes = new ArrayList<String>();
        
        if(this.sizesCheckoutAttributes != null) {
            for(String sizeCheckoutAttrib : sizesCheckoutAttributes) {
                mClonedProduct.sizesCheckoutAttributes.add(sizeCheckoutAttrib + "");
            }
        }
        
        mClonedProduct.quantity = this.quantity;
        
        // A source quantity of 0 becomes 1; any other value is copied unchanged.
        if(mClonedProduct.quantity == 0)
            mClonedProduct.quantity = 1;
        
        mClonedProduct.reviewsCount = this.reviewsCount + "";
        mClonedProduct.webUrl = this.webUrl + "";
        mClonedProduct.description = this.description + "";
        mClonedProduct.code = this.code + "";
        mClonedProduct.color = this.color + "";
        mClonedProduct.colorForPDP = this.colorForPDP + "";
        mClonedProduct.id = this.id + "";
        mClonedProduct.rating = this.rating;
        mClonedProduct.swatchImageUrl = this.swatchImageUrl;
        
        return mClonedProduct;
    }    
    
    /**
     * This method returns the product's string representation: catalogue id, name, now price and image joined by the properties separator
     * @return
     */
    public String getStringRepresentation() {
        StringBuffer productStringRepresentation = new StringBuffer();
        
        productStringRepresentation.append(catalogueId);
        productStringRepresentation.append(PROPERTIES_SEPARATOR);
        productStringRepresentation.append(name);
        productStringRepresentation.append(PROPERTIES_SEPARATOR);
        // StringBuffer appends the float in Float.toString form, such as 19.99, which
        // createInstance reads back with parseFloat.
        productStringRepresentation.append(nowPrice);
        productStringRepresentation.append(PROPERTIES_SEPARATOR);
        productStringRepresentation.append(image);
        
        return productStringRepresentation.toString();
    }
    
    /**
     * Writes the columns that the cursor constructor reads back. Sizes, per-size prices, SKUs,
     * images and colours are not part of this row.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        
        values.put("Z_PK", getPrimaryKey());
        values.put("ZNAME", getName());
        values.put("ZCOLOUR", getOptionName());
        values.put("PRODUCTSTYLEREF", getStyleRef());
        values.put("ZPROMODESCRIPTION", getDescription());
        values.put("BRANDNAME", getBrandName());
        values.put("ZNOWPRICEASNUMBER", getNowPrice());
        values.put("ZWASPRICE", getWasPrice());
        values.put("ZWEBURL", getWebUrl());
        values.put("ZTHUMBNAILURL", getImage());
        values.put("SWATCHIMAGEURL", getSwatchImageUrl());
        values.put("AVAILABILITY", getAvailability());
        values.put("DEPARTMENT", getDepartment());
        values.put("PRODUCT_ID", productID);
        
        return values;
    }

    private void buildProductImages() {
        // Replaces the image list with the database result, whereas buildProductSKUs and
        // buildProductColors append to theirs.
        DatabaseController mDbController = new DatabaseController();
        mDbController.open();
        setProductImages(mDbController.getProductImages(primaryKey));
        mDbController.close();
    }
    
    private JWCategory getCheckoutParentCategory() {
        // Opens a controller for a single lookup on each call, so every getCheckoutParameters call
        // runs a database query.
        DatabaseController controller = new DatabaseController();
        controller.open();
        JWCategory category = controller.getValidCheckoutParentCategory(primaryKey);
        controller.close();
        
        return category;
    }
    
    public void buildProductSKUs() {
        // Appends each SKU and its size in the same order, which keeps skues and sizesForProduct
        // aligned when both start empty; a second call adds every SKU and size again.
        DatabaseController mDbController = new DatabaseController();
        mDbController.open();
        
        ArrayList<JWSKU> productSkus = mDbController.getProductSKUs(primaryKey);
        
        for(JWSKU sku : productSkus) {
            skues.add(sku);
            sizesForProduct.add(sku.getSize());
        }
        
        mDbController.close();
    }
    
    public void buildProductColors() {
        // Appends the stored colours to the current list instead of replacing it.
        DatabaseController mDbController = new DatabaseController();
        mDbController.open();
        
        ArrayList<JWColor> productColors = mDbController.getProductColors(primaryKey);
        
        for(JWColor color : productColors) {
            colors.add(color);
        }
        
        mDbController.close();
    }
    
    public boolean isAGiftVoucher() {
        boolean isIt = false;
        
        // Tests the same style reference that the cursor constructor uses for its stock special
        // case.
        if(styleRef.equals("999999999"))
            isIt = true;
        
        return isIt;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((styleRef == null) ? 0 : styleRef.hashCode());
        result = prime * result + ((productID == null) ? 0 : productID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Product other = (Product) obj;
        if (styleRef == null) {
            if (other.styleRef != null)
                return false;
        } else if (!styleRef.equals(other.styleRef))
            return false;
        if (productID == null) {
            if (other.productID != null)
                return false;
        } else if (!productID.equals(other.productID))
            return false;
        return true;
    }

    /**
     *  Returns the add-to-basket parameters as a POST body
     *  @return
     */
    public String getCheckoutParameters() {
        // Builds the body from the SKU code chosen by setSize, the department and the checkout
        // parent category read from the database. For example, code 123, department D1 and
        // category C9 give "form=addtobasket&size=123&depref=D1&catref=C9&ajax=true".
        String parameters = "form=addtobasket";
        
        parameters += "&size=" + getProductCheckoutSKUCode();
        parameters += "&depref=" + getDepartment();
        parameters += "&catref=" + getCheckoutParentCategory().getCategoryID();
        parameters += "&ajax=true";
        
        return parameters;
    }

}
