/*
 * Category model that comes from a database row with Z-prefixed columns, from JSON parsed by Gson,
 * or from a Parcel. Two field pairs hold the ID and the name under two JSON key styles, and the
 * getters prefer the snake-case pair. Building from a row also loads the child categories from the
 * database. Each child's constructor does the same, so one root row pulls in its whole subtree and
 * opens a DatabaseController per category.
 */
package com.prinolor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.prinolor.database.DatabaseController;

import java.util.ArrayList;

public class JWCategory implements android.os.Parcelable {
    /**
     * Filled only from JSON; the getters fall back to these when the snake-case field is null or
     * empty.
     */
    @SerializedName("CategoryId")
    private String categoryId;
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("url")
    private String categoryURL;

    /**
     * Filled by the cursor and Parcel constructors and by the snake-case JSON keys.
     */
    @SerializedName("category_id")
    private String category_id;
    @SerializedName("category_name")
    private String category_name;

    /**
     * Gson builds this class without running a constructor, since none takes no arguments, so this
     * initialiser is skipped; the list is null when the JSON lacks the key, which getSubCategories
     * guards against.
     */
    @SerializedName("sub_categories")
    private ArrayList<JWCategory> subCategories = new ArrayList<JWCategory>();
    /**
     * Z_PK row key, passed to the product-count queries in isCategoryForDisplay.
     */
    private int primaryKey;
    private int totalProducts;


    public JWCategory(Cursor cursor) {
        primaryKey = cursor.getInt(cursor.getColumnIndex("Z_PK"));
        setCategory_id(cursor.getString(cursor.getColumnIndex("ZCATALOGUEID")));
        setCategory_name(cursor.getString(cursor.getColumnIndex("ZNAME")));
        setCategoryURL(cursor.getString(cursor.getColumnIndex("ZWEBURL")));
        setTotalProducts(cursor.getInt(cursor.getColumnIndex("ZTOTALPRODUCTS")));
        buildSubCategories();

    }

    private JWCategory(Parcel in) {
        primaryKey = in.readInt();
        setCategory_id(in.readString());
        setCategory_name(in.readString());
        setCategoryURL(in.readString());
        // Reads the children into the list made by the field initialiser, using CREATOR for each
        // nested entry.
        in.readTypedList(subCategories, JWCategory.CREATOR);
    }

    public String getCategoryURL() {
        return categoryURL == null ? "" : categoryURL;
    }

    public ArrayList<JWCategory> getSubCategories() {
        return subCategories == null ? new ArrayList<JWCategory>() :
                subCategories;
    }

    public void setCategoryURL(String categoryURL) {
        this.categoryURL = categoryURL;
    }

    public void setSubCategories(ArrayList<JWCategory> subCategories) {
        this.subCategories = subCategories;
    }

    /**
     * Example: category_id "" with categoryId "12" gives "12"; when both are set, category_id
     * wins.
     */
    public String getCategoryID() {
        return category_id == null || category_id.isEmpty() ? categoryId :
                category_id;
    }

    public String getCategoryName() {
        return category_name == null || category_name.isEmpty() ? categoryName :
                category_name;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public int getTotalProducts() {
        return totalProducts;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setTotalProducts(int totalProducts) {
        this.totalProducts = totalProducts;
    }

    /**
     * No database access happens here; the only subcategories are those nested in the JSON.
     */
    public static JWCategory buildCategory(String json) {
        Gson gson = new Gson();
        JWCategory JWCategoryObj = gson.fromJson(json, JWCategory.class);

        return JWCategoryObj;
    }

    private void buildSubCategories() {
        DatabaseController mDbController = new DatabaseController();
        mDbController.open();
        Cursor cursor = mDbController.getChildCategoriesWithId(getCategoryID());
        // On an empty cursor isAfterLast is already true after moveToFirst, so the loop adds
        // nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Each child opens its own controller while this one stays open, then recurses into
            // its own children.
            subCategories.add(new JWCategory(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        mDbController.close();

    }

    /**
     * True when the category's own descendant count is positive, otherwise when any direct
     * subcategory's count is, stopping at the first hit. Example: own count 0 and child counts 0
     * then 3 give true at the second child.
     */
    public boolean isCategoryForDisplay(){
        boolean validForDisplay = false;
        DatabaseController controller = new DatabaseController();
        controller.open();
        int categoryProductCount = controller
                .getCountForDecendentProductsForCategory(getPrimaryKey());
        if(categoryProductCount <= 0){
            for(JWCategory subCategory : getSubCategories()){
                int subCatProductCount = controller
                        .getCountForDecendentProductsForCategory(subCategory
                                .getPrimaryKey());
                if(subCatProductCount>0){
                    validForDisplay = true;
                    break;
                }
            }
        }else validForDisplay = true;
        controller.close();
        return validForDisplay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(primaryKey);
        out.writeString(getCategoryID());
        out.writeString(getCategoryName());
        out.writeString(getCategoryURL());
        out.writeTypedList(getSubCategories());
    }

    public static final Parcelable.Creator<JWCategory> CREATOR = new Parcelable
            .Creator<JWCategory>() {
        public JWCategory createFromParcel(Parcel in) {
            return new JWCategory(in);
        }

        public JWCategory[] newArray(int size) {
            return new JWCategory[size];
        }
    };
}
