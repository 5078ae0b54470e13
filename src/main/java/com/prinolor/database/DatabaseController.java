/*
 * Stores and reads catalogue data in a SQLite database through a helper: categories, products,
 * SKUs, colours, product images, store metadata and lookbook entries. Read methods build SQL
 * strings and pass them to executeSQL, which reopens the database if needed and returns a cursor
 * already on its first row, or null after a swallowed exception. Several readers walk that cursor
 * into model objects and close it. Write methods take primary keys from three public counters on
 * the instance, which start at zero and only grow. saveProductToDatabase links products to
 * categories only through rows that getAllCategories reads back, so categories must already be
 * stored when it runs.
 */
package com.prinolor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.prinolor.BaseApplication;
import com.prinolor.contentupdaters.FileUpdater;
import com.prinolor.model.JWCategory;
import com.prinolor.model.JWColor;
import com.prinolor.model.JWSKU;
import com.prinolor.model.Look;
import com.prinolor.model.LookOption;
import com.prinolor.model.Product;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DatabaseController {

	
	private static final String TAG = "DatabaseController";
	/**
	 * Table names are read once, when the class loads, from the properties file. Several queries
	 * below spell names such as ZLCPRODUCT, ZLCCATEGORY and ZLCSKU literally, so changing a
	 * property does not change those queries.
	 */
	private static String DB_TABLE_CATEGORY = PropertiesFetcher.getProperty("db_table_category");
	private static String DB_TABLE_PARENTCATEGORIES = PropertiesFetcher.getProperty("db_table_parentcategories");
	private static String DB_TABLE_CHILDCATEGORIES = PropertiesFetcher.getProperty("db_table_childcategories");
    private static String DB_TABLE_DECENDENTPRODUCTS = PropertiesFetcher.getProperty("db_table_decendentproducts");
	private static String DB_TABLE_PRODUCT = PropertiesFetcher.getProperty("db_table_product");
	private static String DB_TABLE_CHILDPRODUCTS = PropertiesFetcher.getProperty("db_table_childproducts");
	private static String DB_TABLE_SKU = PropertiesFetcher.getProperty("db_table_sku");
	private static String DB_TABLE_CATEGORIES = PropertiesFetcher.getProperty("db_table_categories");
	private static String DB_TABLE_COLORS = PropertiesFetcher.getProperty("db_table_colors");
	private static String DB_TABLE_PRODUCTIMAGES = PropertiesFetcher.getProperty("db_table_productimages");
    private static String DB_TABLE_LOOKBOOK = PropertiesFetcher.getProperty("db_table_lookbook");
    private static String DB_TABLE_LOOKBOOKOPTIONS = PropertiesFetcher.getProperty("db_table_lookbookoptions");
	
	private static final String QUOTE = "\"";
	private static final String SINGLE_QUOTE = "'";
	
	
	/**
	 * Keyword fragments for concatenate carry no surrounding spaces, so each caller adds its own
	 * spacing around them.
	 */
	private static final String SELECT = "select";
	private static final String FROM = "from";
	private static final String WHERE = "where";
	private static final String GROUP_BY = "group by";
	
	/**
	 * Every query and insert in this class goes through this one helper, so the instance depends
	 * on its open state.
	 */
	private DatabaseHelper mDbHelper;
	
	private Map<String,Integer> map = new HashMap<String,Integer>();
	
	/**
	 * saveCategoryToDatabase appends each category it saves here, nested ones included, in the
	 * order they are saved.
	 */
	private ArrayList<JWCategory> categories = new ArrayList<JWCategory>();
	
	private Product[] products;

    /**
     * Next Z_PK values for categories, products and SKUs. Each save takes the current value and
     * then increments it, so a fresh controller hands out 0, 1, 2 and so on. Nothing in this class
     * reads the stored maximum to seed them.
     */
    public  int nextCataloguePrimaryKey = 0;
    public int nextProductPrimaryKey = 0;
    public int nextSKUPrimaryKey = 0;

    /**
	 * Runs a raw query and returns its cursor moved to the first row, or null on failure.
	 */
	private Cursor executeSQL(String sqlToQuery) {
		return executeSQL(sqlToQuery, null);
	}

	/**
	 * Runs a raw query with bound arguments and returns its cursor moved to the first row, or null on failure.
	 */
	private Cursor executeSQL(String sqlToQuery, String[] selectionArgs) {
		// The start time feeds only the elapsed-time debug log below.
		long start = System.currentTimeMillis();
        // Reopens a closed database so that a query made after close() still runs.
        if(!mDbHelper.getDatabase().isOpen()) {
            mDbHelper.openDatabase();
        }
        Cursor results = null;
        try {
            results = mDbHelper.getDatabase().rawQuery(sqlToQuery, selectionArgs);
            if (results != null) {
                // Moving to the first row lets single-row callers read columns at once. On an
                // empty result the cursor ends up after the last row, so the callers'
                // while(!isAfterLast) loops run zero times.
                results.moveToFirst();
            }
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - start;
            RLog.d("DatabaseControllerTIME", "SQL EXECUTED IN:  ["+elapsedTime+"]");
            RLog.d(TAG,"EXECUTE SQL: "+sqlToQuery+" : "+results.getCount());
            return results;
        }
        catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Creates a controller on the default database.
	 */
	public DatabaseController() {
		mDbHelper = new DatabaseHelper(BaseApplication.instance.getApplicationContext(), null);
	}
	
	public DatabaseController(String databaseName) {
		mDbHelper = new DatabaseHelper(BaseApplication.instance.getApplicationContext(), databaseName);
	}
	
	/**
	 * Creates the database.
	 */
	public void createDatabase() throws SQLException {
		mDbHelper.createDatabase();
	}

	/**
	 * Opens the database
	 */
	public void open() throws SQLException {
		mDbHelper.openDatabase();
	}

	/**
	 * Closes the database
	 */	
	public void close() {
		mDbHelper.close();
	}
	
//$#################################################################################################$//
//$								      Select all items for testing                                 $//
//$#################################################################################################$//	


	public String concatenate(String... sqlString) {
		// Joins the fragments with no separator. For example, concatenate(SELECT," * ",FROM," T")
		// gives "select * from T", so each fragment must carry its own spaces.
		StringBuffer strBuff = new StringBuffer();
		for (String s : sqlString) {
			strBuff.append(s);
		}
		return strBuff.toString();
	}
	
	/**
	 * Joins categories to parent links using the child-categories property as the column name. It
	 * keeps only rows whose parent column equals 1 and returns every column of both tables.
	 */
	public Cursor getTestData() {
		return executeSQL(concatenate(SELECT," * ",FROM," "+DB_TABLE_CATEGORY+", "+DB_TABLE_PARENTCATEGORIES+" ",WHERE," "+DB_TABLE_CATEGORY+".Z_PK = "+DB_TABLE_PARENTCATEGORIES
	+"."+DB_TABLE_CHILDCATEGORIES+" and "+DB_TABLE_PARENTCATEGORIES+"."+DB_TABLE_PARENTCATEGORIES+" = 1"));
	}
	/**
	 * The subquery turns the catalogue id into a Z_PK. SQLite uses the first row of a scalar
	 * subquery, so if the id matches several categories, only the first one's children are
	 * returned, sorted by ZDEFAULTORDER.
	 */
	public Cursor getChildCategoriesWithId(String theCatalogueId) {
		String sql = concatenate(
				SELECT," * ",
				FROM," "+DB_TABLE_CATEGORY+" a ",
				"inner join",
				" "+DB_TABLE_PARENTCATEGORIES+" b",
				" on a.Z_PK = b.",DB_TABLE_CHILDCATEGORIES, 
				" where b.",DB_TABLE_PARENTCATEGORIES," = (select Z_PK from ",
				DB_TABLE_CATEGORY," where ZCATALOGUEID = ?)"," ORDER BY ZDEFAULTORDER");
			return executeSQL(sql, new String[]{theCatalogueId});
	}

	public Cursor getChildCategoriesForParentPK(int parentCategoryPK) {

		// parentCategoryPK is an int formatted with %d, so no argument binding is needed. The
		// table and column names here are literal rather than taken from the properties.
		String sql = String.format("select * from \"ZLCCATEGORY\" a inner join \"Z_1PARENTCATEGORIES\" b on a.Z_PK = b.\"Z_1CHIlDCATEGORIES\" where b.\"Z_1PARENTCATEGORIES\" = (select Z_PK from \"ZLCCATEGORY\" where Z_PK = %d) ORDER BY ZDEFAULTORDER\n",
				parentCategoryPK);

		return executeSQL(sql);
	}
	/**
	 * Applying lower() to both the column and the bound argument makes the id match regardless of
	 * case.
	 */
	public Cursor getCategoryPKAndNameWithCategoryId(String theCatalogueId) {
		String sql = concatenate(
				 SELECT," Z_PK,ZNAME ",
				 FROM," ",DB_TABLE_CATEGORY," where lower(ZCATALOGUEID) = lower(?)");
		return executeSQL(sql, new String[]{theCatalogueId});
	}
	public Cursor getFullCategoryWithId(String categoryID) {
		return executeSQL(concatenate(SELECT," * ","from ",
                                          DB_TABLE_CATEGORY
                                          ," where ZCATALOGUEID = ?"), new String[]{categoryID});
	}
	/**
	 * The same id is bound to both placeholders, so a row matches either by primary key or by
	 * product code. Sizes comma-joins that product's SKU names; SKUs named S and M give "S,M".
	 */
	public Cursor getProductInfo(String catalogueID) {
		return executeSQL(concatenate(SELECT," *, ","(select group_concat(ZNAME, ',') from "+DB_TABLE_SKU+" where ZPARENTPRODUCT = a.Z_PK) as Sizes ",
                                                   FROM," "+DB_TABLE_PRODUCT+" a ",
                                                   WHERE," Z_PK = ? OR ZPRODUCTCODE = ?"
		), new String[]{catalogueID, catalogueID});
	}
	public Cursor getProductDbId(String productCode) {
		return executeSQL(concatenate(SELECT," Z_PK ",
				FROM," "+DB_TABLE_PRODUCT+" ",
                                                WHERE," ZPRODUCTCODE = ?"), new String[]{productCode});
	}
	public Cursor getSearchForProduct(String theSearchTerm) {
		
		// Spaces become LIKE wildcards. "red dress" becomes "%red%dress%" and matches names that
		// contain red and later dress. The unedited term is also compared exactly against
		// ZPRODUCTCODE.
		String editedSearchTerm = theSearchTerm.replace(' ', '%');
        String searchTerm = "%"+editedSearchTerm+"%";
	
		String query = "select a.ZCATALOGUEID, a.ZNAME, a.ZWASPRICE, a.ZTHUMBNAILURL, a.ZNOWPRICE, a.ZREVIEWCOUNT, a.ZWEBURL, a.ZLONGDESC, a.ZPRODUCTCODE, a.ZCOLOUR, a.Z_PK, a.ZRATINGVALUE, ifnull(a.ZCOLOURBUCKET,a.ZCOLOUR) as ZCOLOURBUCKET, (select group_concat(ZNAME, ',')  from "+DB_TABLE_SKU+" where ZPARENTPRODUCT = a.Z_PK) as Sizes from "+DB_TABLE_PRODUCT+" a WHERE a.ZNAME LIKE ? OR a.ZPRODUCTCODE = ?";
        return executeSQL(query, new String[]{searchTerm, theSearchTerm});
	}
	public Cursor getProductSizes(String catalogueID) {
		String query = "select b.ZNAME from "+DB_TABLE_PRODUCT+" a inner join "+DB_TABLE_SKU+" b on a.Z_PK=b.ZPARENTPRODUCT where a.ZPRODUCTCODE= ?";
		return executeSQL(query, new String[]{catalogueID});
	}
	public Cursor getCategoryName(String categoryId) {
		return executeSQL(concatenate(SELECT," * ",FROM," "+DB_TABLE_CATEGORY+" ",WHERE," ZCATALOGUEID = ?"), new String[]{categoryId});
	}
	public Cursor getProductsForCategory(String categoryName) {
		// Turns doubled single quotes back into single ones before binding. A name passed as
		// Men''s is looked up as Men's, because bound arguments need no escaping.
		String updated = categoryName.replace("''", "'");
		return executeSQL(concatenate(SELECT," * ",FROM," " + DB_TABLE_PRODUCT + ", " + DB_TABLE_CHILDPRODUCTS + " ",WHERE," "+DB_TABLE_CHILDPRODUCTS+"."+DB_TABLE_CATEGORIES+" = (",
				                      SELECT," Z_PK ",FROM," "+DB_TABLE_CATEGORY+" ",WHERE," "+DB_TABLE_CATEGORY+".ZNAME = ?" 
				                      ,") and "+DB_TABLE_CHILDPRODUCTS+".Z_4CHILDPRODUCTS = "+DB_TABLE_PRODUCT+".Z_PK"), new String[]{updated});


	}


    /**
     * Follows category, then descendant-product link, then product, so every product linked under
     * the category with this catalogue id is returned. Only the listed columns reach each Product.
     */
    public ArrayList<Product> getProductsForCategoryId(String categoryID) {
        ArrayList<Product> products = new ArrayList<Product>();
        String sql = "select ZLCPRODUCT.Z_PK, ZLCPRODUCT.ZWASPRICE, " +
                "ZLCPRODUCT.ZNOWPRICEASNUMBER, ZLCPRODUCT.ZNAME, ZLCPRODUCT.ZPROMODESCRIPTION, " +
                "ZLCPRODUCT.ZTHUMBNAILURL, ZLCPRODUCT.ZCOLOUR, ZLCPRODUCT.ZWEBURL, ZLCPRODUCT.BRANDNAME, " +
                "ZLCPRODUCT.PRODUCTSTYLEREF, ZLCPRODUCT.SWATCHIMAGEURL, " +
                "ZLCPRODUCT.AVAILABILITY, ZLCPRODUCT.DEPARTMENT, ZLCPRODUCT.PRODUCT_ID from ZLCCATEGORY " +
                "join Z_1DECENDENTPRODUCTS " +
                "on Z_1DECENDENTPRODUCTS.Z_1ANCESTORCATEGORIES = ZLCCATEGORY.Z_PK " +
                "join ZLCPRODUCT " +
                "on ZLCPRODUCT.Z_PK = Z_1DECENDENTPRODUCTS.Z_4DECENDENTPRODUCTS " +
                "where ZLCCATEGORY.ZCATALOGUEID = ?";
        Cursor cursor = executeSQL(sql, new String[]{categoryID});
        // executeSQL has already positioned the cursor; calling moveToFirst again is harmless and
        // restarts at row one.
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            Product product = new Product(cursor, false);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public Cursor getAllCategories() {
        String sql = "select * from \"ZLCCATEGORY\"";
        return executeSQL(sql);
    }

    /**
     * Returns the products linked to the category through the descendant-products table, looked up
     * by the category's primary key.
     */
    public ArrayList<Product> getProductsForMatchingCategoryPK(int pk) {
        ArrayList<Product> decendentProducts = getDecendentProductsForCategory(pk);

        return decendentProducts;
    }

    public ArrayList<Product> getProductsForSearchTerm(String searchTerm) {
        ArrayList<Product> products = new ArrayList<Product>();
        // Wildcards the term the same way as getSearchForProduct and binds it three times. Name
        // and colour match without regard to case.
        searchTerm = "%" + searchTerm.replace(' ', '%') + "%";
        // A product matches on its name or colour, or when one of its ancestor links equals the
        // first category whose name is LIKE the term. The join gives one row per ancestor link,
        // and GROUP BY a.Z_PK folds them back to one row per product.
        String SQL = "SELECT * from ZLCPRODUCT a\n" +
                "INNER JOIN (select Z_4DECENDENTPRODUCTS,Z_1ANCESTORCATEGORIES from Z_1DECENDENTPRODUCTS) b\n" +
                "ON a.Z_PK = b.Z_4DECENDENTPRODUCTS \n" +
                "WHERE " +
                "((a.ZNAME LIKE ? COLLATE NOCASE) OR (a.ZCOLOUR LIKE ? COLLATE NOCASE)) " +
                "OR (b.Z_1ANCESTORCATEGORIES == (SELECT Z_PK FROM ZLCCATEGORY WHERE ZNAME LIKE ? COLLATE NOCASE)) \n" +
                "GROUP BY a.Z_PK ORDER BY a.Z_PK";

        Cursor cursor = executeSQL(SQL, new String[]{searchTerm, searchTerm, searchTerm});
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            Product product = new Product(cursor, false);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();

        return products;
    }

    public Cursor getFilteredProducts(String query) {
        // Runs the caller's SQL exactly as given, with no bound arguments.
        return executeSQL(query);
    }

	public boolean productsExist() {
		boolean productsExist = false;
		// Counts by fetching every product row; any row at all makes the result true.
		Cursor cursor = executeSQL(concatenate(SELECT," * ","from"," "+DB_TABLE_PRODUCT));
		if (cursor.getCount() > 0) {
			productsExist = true;
		}
		cursor.close();
		return productsExist;
	}
	public Cursor getProductsColours(String categoryName) {
		// GROUP BY ZCOLOUR leaves one row per distinct colour among the products under the named
		// category. Which product's other columns appear in each row is left to SQLite.
		return executeSQL(concatenate(SELECT," * ",FROM," "+DB_TABLE_PRODUCT+", "+DB_TABLE_CHILDPRODUCTS+" ",WHERE," "+DB_TABLE_CHILDPRODUCTS+"."+DB_TABLE_CATEGORIES+" = (",
				                      SELECT," Z_PK ",FROM," "+DB_TABLE_CATEGORY+" ",WHERE," "+DB_TABLE_CATEGORY+".ZNAME = ?" 
				                      ,") and "+DB_TABLE_CHILDPRODUCTS+".Z_4CHILDPRODUCTS = "+DB_TABLE_PRODUCT+".Z_PK ",GROUP_BY," ZCOLOUR"), new String[]{categoryName});
	}
	public Cursor getProductsColours() {
		// The same colour grouping as above, taken across every product that has any child-product
		// link.
		return executeSQL(concatenate(SELECT," * ",FROM," "+DB_TABLE_PRODUCT+", "+DB_TABLE_CHILDPRODUCTS+" ",WHERE," "+DB_TABLE_CHILDPRODUCTS+".Z_4CHILDPRODUCTS = "+DB_TABLE_PRODUCT+".Z_PK ",GROUP_BY," ZCOLOUR"));
	}
	public Cursor getProductFromCatalogueId(String productCategoryID) {
		
		// Each aggregate column is a comma-joined list, or a count, over the product's SKUs.
		// NumberOfPrices counts distinct SKU prices, so SKUs priced 10, 10 and 12 give 2.
		return executeSQL(concatenate(SELECT," a.ZCATALOGUEID," , " a.ZNAME,", " a.ZWASPRICE,",			    
				 " a.ZTHUMBNAILURL,", " a.ZNOWPRICE,", " a.ZREVIEWCOUNT,", " a.ZWEBURL,", 
				 " a.ZLONGDESC,", " a.ZPRODUCTCODE,", " a.ZCOLOUR,", " a.Z_PK,", 
				 " a.ZRATINGVALUE,", " ifnull(a.ZCOLOURBUCKET,a.ZCOLOUR) as ZCOLOURBUCKET,", 
				 " (select group_concat(ZNAME, ',') from ",DB_TABLE_SKU , " where ZPARENTPRODUCT = a.Z_PK) as Sizes," , 
				 " (select group_concat(ZCHECKOUTATTRVALUE_2, ',') from ",DB_TABLE_SKU , " where ZPARENTPRODUCT = a.Z_PK) as SizesCheckoutAttributes, ", 
				 " (select group_concat(ZNOWPRICE, ',') from ",DB_TABLE_SKU , " where ZPARENTPRODUCT = a.Z_PK) as Prices,",
                 " (select count(DISTINCT ZNOWPRICE) from ",DB_TABLE_SKU , " where ZPARENTPRODUCT = a.Z_PK) as NumberOfPrices ", 
				FROM," ",DB_TABLE_PRODUCT," a ",WHERE," ZCATALOGUEID = ?"), new String[]{productCategoryID});
	}

    /**
     * Looks the product up by PRODUCT_ID and returns null when no row matches. Product is built
     * with true here, while the list loaders pass false.
     */
    public Product getProductFromCatalogue(String productID) {
        Product product = null;
        Cursor cursor = getProductFromId(productID);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            product = new Product(cursor, true);
            cursor.close();
        }
        return product;
    }

    /**
     * The same lookup as getProductFromCatalogue, except it also returns null when executeSQL
     * failed and gave back null.
     */
    public Product getFullProductByProductID(String productID) {
        Product product = null;
        Cursor cursor = getProductFromId(productID);
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                product = new Product(cursor, true);
                cursor.close();
            }
        }
        return product;
    }

    public Cursor getProductFromId(String productID) {
            String query = "select * from "+DB_TABLE_PRODUCT+" where PRODUCT_ID = ?";
            return executeSQL(query, new String[]{productID});
    }

    public Cursor getProductFromSKU(String catalogueID) {
        String query = "select Z4_PARENTPRODUCT from "+DB_TABLE_SKU+" where SKUCODE = ?";
        return executeSQL(query, new String[]{catalogueID});
    }


    public Cursor getSkuForProduct(String catalogueID) {
        String query = "SELECT ZSTOCKSTATE FROM %s WHERE ZPARENTPRODUCT in (SELECT Z_PK FROM %s WHERE ZCATALOGUEID = ?)";
        return executeSQL(String.format(query, DB_TABLE_SKU, DB_TABLE_PRODUCT), new String[]{catalogueID});
    }
    public Cursor getSkuNumberForProduct(String productId, String size) {
        String query = "select ZCATALOGUEID from "+DB_TABLE_SKU+" where ZPARENTPRODUCT = ? and ZNAME = ? limit 1";
        return executeSQL(query, new String[]{productId, size});
    }
	public Cursor getImagesForProduct(String catalogueID) {
        return executeSQL(concatenate(SELECT," ZMAINIMAGES ", FROM, " " + DB_TABLE_PRODUCT + " ", WHERE, " Z_PK = ?"), new String[]{catalogueID});
	}
	
    /**
     * The column name is formatted into the SQL, so it must be a real ZTSSTORE column. A value is
     * returned only when the table has exactly one row; zero or several rows give null.
     */
    private String getColumnFromStoreTable(String columnName) {
        String query = "SELECT %s FROM ZTSSTORE";
        String returnString = null;
        Cursor cursor = executeSQL(String.format(query, columnName));
        if(cursor != null) {
            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                returnString = cursor.getString(cursor.getColumnIndex(columnName));
            }
            cursor.close();
        }
        return returnString;
    }

    public String getCatalogVersion() {
        return getColumnFromStoreTable("ZCATALOGID");
    }

    public String getStoreId() {
        return getColumnFromStoreTable("ZSTOREID");
    }

    public String getDatabaseDate() {
        return getColumnFromStoreTable("ZDATABASEID");
    }

    public String getLastUpdatedDate() {
        return getColumnFromStoreTable("ZLASTUPDATED");
    }

    /**
     * The ifnull defaults fill missing catalogue and store ids with '-' and a missing update time
     * with 'n/a'. The cursor is returned open, so the caller must close it. Any row count other
     * than one closes it here and returns null.
     */
    public Cursor getStoreInfo() {
        Cursor cursor = null;
        String query = "SELECT ifnull(ZCATALOGID,'-') as ZCATALOGID, ifnull(ZSTOREID,'-') as ZSTOREID, ifnull(ZLASTUPDATED,'n/a') as ZLASTUPDATED, ZDATABASEID FROM ZTSSTORE";
        cursor = executeSQL(query);
        if(cursor != null) {
            if(cursor.getCount() == 1) {
                return cursor;
            }
            cursor.close();
        }
        return null;
    }
    /**
     * Reads the row executeSQL has already positioned at; Product receives the cursor with no
     * empty check first.
     */
    public Product getFullProductByProductPrimaryKey(int pk) {
        Cursor cursor = getProductCursorByPrimaryKey(pk);
        Product product = null;
        product = new Product(cursor, true);
        cursor.close();
        return product;
    }

    /**
     * Same as the full variant but builds the Product with false, matching the list loaders.
     */
    public Product getBasicProductByProductPrimaryKey(int pk) {
        Cursor cursor = getProductCursorByPrimaryKey(pk);
        Product product = null;
        product = new Product(cursor, false);
        cursor.close();
        return product;
    }

    private Cursor getProductCursorByPrimaryKey(int pk) {
        // In SQLite, == means the same as =, so this selects the single product with that Z_PK.
        String query = "select * from "+DB_TABLE_PRODUCT+" where Z_PK == %d";
        Cursor cursor = executeSQL(String.format(query,pk));
        return cursor;
    }

    public Cursor getProductsWithSameStyleRefAsProduct(int pk) {
        // Self-join on PRODUCTSTYLEREF, so the result includes the product pk itself along with
        // every product sharing its style reference, ordered by Z_PK.
        String SQL = "SELECT * FROM ZLCPRODUCT a\n" +
                "INNER JOIN (select PRODUCTSTYLEREF from ZLCPRODUCT where Z_PK == %d) b\n" +
                "ON a.PRODUCTSTYLEREF =  b.PRODUCTSTYLEREF ORDER BY Z_PK";
        return executeSQL(String.format(SQL, pk));
    }

    private ArrayList<Product> getDecendentProductsForCategory(int categoryPK) {
        ArrayList<Product> products = new ArrayList<>();
        // The inner select keeps only links whose ancestor is categoryPK. The join then yields one
        // product row per such link.
        String SQL = "SELECT * from ZLCPRODUCT a\n" +
                "INNER JOIN (select Z_4DECENDENTPRODUCTS from Z_1DECENDENTPRODUCTS where Z_1ANCESTORCATEGORIES == %d) b\n" +
                "ON a.Z_PK = b.Z_4DECENDENTPRODUCTS";
        Cursor cursor = executeSQL(String.format(SQL, categoryPK));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = new Product(cursor, false);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public int getCountForDecendentProductsForCategory(int categoryPK) {
        // Wraps the same join used by getDecendentProductsForCategory in count(*). The result is
        // read back by that literal column name.
        String SQL ="select count(*)\n" +
                "from\n" +
                "(\n" +
                "SELECT * from ZLCPRODUCT a\n" +
                "INNER JOIN (select Z_4DECENDENTPRODUCTS from Z_1DECENDENTPRODUCTS where Z_1ANCESTORCATEGORIES == %d) b\n" +
                "ON a.Z_PK = b.Z_4DECENDENTPRODUCTS\n" +
                ")\n";
        Cursor cursor = executeSQL(String.format(SQL, categoryPK));
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
        cursor.close();
        return count;
    }

    public ArrayList<String> getProductImages(int pk) {
        // DEFAULTORDER is the 0-based position that saveProductToDatabase writes for each image,
        // so URLs come back in their saved order.
        String SQL = "SELECT * FROM PRODUCTIMAGES WHERE PRODUCTIMAGES.PK = %d ORDER BY PRODUCTIMAGES.DEFAULTORDER";
        Cursor cursor = executeSQL(String.format(SQL, pk));
        ArrayList<String> results = new ArrayList<>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            results.add(cursor.getString(cursor.getColumnIndex("IMAGEURL")));
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    public ArrayList<JWSKU> getProductSKUs(int parentProductPK) {
        // Filters on Z4_PARENTPRODUCT, one of the two parent columns the save methods fill with
        // the same product key. ZDEFAULTORDER keeps the SKUs in their saved order.
        String SQL = "SELECT * FROM ZLCSKU WHERE ZLCSKU.Z4_PARENTPRODUCT = %d ORDER BY ZLCSKU.ZDEFAULTORDER";
        Cursor cursor = executeSQL(String.format(SQL, parentProductPK));
        ArrayList<JWSKU> skues = new ArrayList<JWSKU>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            skues.add(new JWSKU(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return skues;
    }

    public ArrayList<JWColor> getProductColors(int parentProductPK) {
        // Matches PARENTPK, which the colour save methods set to the owning product's key.
        String SQL = "SELECT * FROM COLORS WHERE PARENTPK = %d";
        Cursor cursor = executeSQL(String.format(SQL, parentProductPK));
        ArrayList<JWColor> colors = new ArrayList<JWColor>();
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            colors.add(new JWColor(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return colors;
    }

    public ArrayList<Look> getAvailableLooksForGender(String gender) {
        // Gender is compared exactly, and looks come back in DISPLAY_ORDER. A failed query or no
        // match gives an empty list, never null.
        String SQL = "SELECT * FROM LOOKBOOK WHERE GENDER == ? ORDER BY DISPLAY_ORDER";
        ArrayList<Look> foundLooks = new ArrayList<>();
        Cursor cursor = executeSQL(SQL, new String[]{gender});
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    foundLooks.add(new Look(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return foundLooks;
    }

    public ArrayList<LookOption> getLookOptionsForParentLook(String parentLookTitle) {
        // PARENT_LOOK_TITLE is the look title that saveLooksToDatabase stamps on each option, so
        // options are found by their look's title.
        String SQL = "SELECT * FROM LOOKBOOKOPTIONS WHERE PARENT_LOOK_TITLE == ? ORDER BY DISPLAY_ORDER ";
        Cursor cursor = executeSQL(SQL, new String[]{parentLookTitle});
        ArrayList<LookOption> options = new ArrayList<>();
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    options.add(new LookOption(cursor));
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        return options;
    }

    public JWCategory getValidCheckoutParentCategory(int productPK) {
        JWCategory category = null;
        // Finds a category the product is directly linked to that also has a parent-link row with
        // a non-null parent. The scalar subquery uses the first such link, and null is returned
        // when there is none.
        String SQL = "SELECT * FROM ZLCCATEGORY WHERE Z_PK =" +
                "(SELECT Z_1ANCESTORCATEGORIES FROM Z_1DECENDENTPRODUCTS a JOIN Z_1PARENTCATEGORIES b ON a.Z_1ANCESTORCATEGORIES = b.Z_1CHILDCATEGORIES WHERE a.Z_4DECENDENTPRODUCTS == %d AND b.Z_1PARENTCATEGORIES NOTNULL)";
        String query = String.format(SQL, productPK);
        Cursor cursor = executeSQL(query);
        if(cursor != null) {
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                category = new JWCategory(cursor);
            }
        }
        cursor.close();
        return category;
    }



	/**
	 * Saves the category and, recursively, its sub categories, linking each sub category
	 * to its parent in the parent categories table.
	 *
	 * @param category	Top level represents the Family Category.
	 */
	public void saveCategoryToDatabase(JWCategory category) {
		// Keys are assigned before recursing, so in pre-order. A family with subcategories A
		// (which has one child) and B gets keys family 0, A 1, A's child 2, B 3, given a fresh
		// counter.
		category.setPrimaryKey(nextCataloguePrimaryKey);
		nextCataloguePrimaryKey++;
        // Each category row is a separate insert through saveToDatabase with no transaction. A
        // failed insert is printed and the walk continues.
        ContentValues cVals = new ContentValues();
        cVals.put("ZCATALOGUEID", category.getCategoryID());
        cVals.put("ZNAME", category.getCategoryName());
        cVals.put("ZWEBURL", category.getCategoryURL());
        cVals.put("Z_PK", category.getPrimaryKey());
        // Every category starts with a product total of 0; incrementProductCountForCategory is
        // what raises it.
        cVals.put("ZTOTALPRODUCTS", 0);
        saveToDatabase(cVals, DB_TABLE_CATEGORY);

        categories.add(category);
        for (JWCategory subCategory : category.getSubCategories()) {
            saveCategoryToDatabase(subCategory);
            // The parent-child link row is written after the child's recursive save, so the
            // child's key has already been assigned.
            ContentValues parentChildValues = new ContentValues();
            parentChildValues.put("Z_1PARENTCATEGORIES", category.getPrimaryKey());
            parentChildValues.put("Z_1CHILDCATEGORIES", subCategory.getPrimaryKey());
            saveToDatabase(parentChildValues, DB_TABLE_PARENTCATEGORIES);
        }
	}

    /**
     * Inserts the products with their category links, SKUs, colours and images in one
     * transaction, reporting progress to the updater task. Returns false when the batch was
     * rolled back.
     */
    public boolean saveProductToDatabase(Product[] productsToUpdate, FileUpdater productsUpdaterTask) {

        // Maps catalogue id to the category as read back from the table, key included. If two rows
        // share an id, the later row replaces the earlier one in the map.
        HashMap<String,JWCategory> allCategoriesAsHash = new HashMap<>();
        ArrayList<JWCategory> allCategories = new ArrayList<>();

        Cursor categoryCursor = getAllCategories();
        categoryCursor.moveToFirst();
        while(!categoryCursor.isAfterLast()) {
            JWCategory category = new JWCategory(categoryCursor);
            allCategoriesAsHash.put(category.getCategoryID(),category);
            allCategories.add(category);
            categoryCursor.moveToNext();
        }
        categoryCursor.close();


        // The progress step per product. Four products give 25, so the published values are 25,
        // 50, 75 and 100. An empty array makes the step infinite, but the loop body never runs.
        float progressPercent = 100f / productsToUpdate.length;
        float updateProgress = 0f;

        JWCategory matchingPKCategory;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // All product rows and their links go in one transaction. Any exception is printed and
        // endTransaction runs without setTransactionSuccessful, which rolls the whole batch back
        // and returns false. The key counters have already advanced by then and are not rewound.
        boolean saved = false;
        db.beginTransaction();
        try {
            for(Product product : productsToUpdate) {

                // The key is set before the insert so that the link, SKU, colour and image rows
                // below can all refer to it.
                product.setPrimaryKey(nextProductPrimaryKey);
                nextProductPrimaryKey++;
                db.insert(DB_TABLE_PRODUCT, null, product.getContentValues());

                // Shared counter that first numbers the SKUs' ZDEFAULTORDER (three SKUs get 0, 1
                // and 2) and is reset below for the images.
                int currentIndex = 0;
                for(JWCategory parentCategory : product.getParentCategories()) {
                    ContentValues pVals = new ContentValues();
                    // A parent category whose id is not among the stored categories, or whose key
                    // is null, is skipped with no link row and no error.
                    matchingPKCategory = allCategoriesAsHash.get(parentCategory.getCategoryID());
                    if(matchingPKCategory != null) {
                        Integer matchingPK = matchingPKCategory.getPrimaryKey();
                        if(matchingPK != null) {
                            pVals.put("Z_1ANCESTORCATEGORIES", matchingPK);
                            pVals.put("Z_4DECENDENTPRODUCTS", product.getPrimaryKey());
                            db.insert(DB_TABLE_DECENDENTPRODUCTS, null, pVals);
                        }
                    }
                }


                for(JWSKU sku : product.getSkues()) {
                    sku.setPrimaryKey(nextSKUPrimaryKey);
                    nextSKUPrimaryKey++;
                    ContentValues cVals = sku.getContentValues();
                    // The same product key goes into both parent columns. getProductSKUs filters
                    // on Z4_PARENTPRODUCT, while the size and stock queries join on
                    // ZPARENTPRODUCT.
                    cVals.put("Z4_PARENTPRODUCT",product.getPrimaryKey());
                    cVals.put("ZPARENTPRODUCT",product.getPrimaryKey());
                    cVals.put("ZDEFAULTORDER",currentIndex);
                    db.insert(DB_TABLE_SKU, null, cVals);
                    currentIndex++;
                }

                for(JWColor color : product.getColors()) {
                    ContentValues values = color.getContentValues();
                    values.put("PARENTPK", product.getPrimaryKey());
                    db.insert(DB_TABLE_COLORS, null, values);
                }

                currentIndex = 0;
                for(String image : product.getProductImages()) {
                    ContentValues cVals = new ContentValues();
                    cVals.put("PK",product.getPrimaryKey());
                    cVals.put("IMAGEURL",image);
                    cVals.put("DEFAULTORDER",currentIndex);
                    currentIndex++;
                    db.insert(DB_TABLE_PRODUCTIMAGES, null, cVals);
                }
                // Progress is published once per product, floored to an int.
                updateProgress += progressPercent;
                productsUpdaterTask.publishTaskProgress((int) Math.floor(updateProgress));
            }
            db.setTransactionSuccessful();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    /**
     * Returns false when an exception rolled all the looks back.
     */
    public boolean saveLooksToDatabase(Look[] looksToSaveArray, FileUpdater looksUpdaterTask) {

        // The step is per look and is shared among its options. With 2 looks of 3 options each,
        // each option adds a third of 50, so the published values rise to 100 at most.
        float progressPercent = 100f / looksToSaveArray.length;
        float updateProgress = 0f;

        // The looks and all their options share one transaction, so any exception leaves none of
        // them stored.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        boolean saved = false;
        db.beginTransaction();
        try {
            for(Look lookToSave : looksToSaveArray) {
                ContentValues lookContentValues = lookToSave.getContentValues();
                // The look row is inserted before its options, in array order.
                db.insert(DB_TABLE_LOOKBOOK, null, lookContentValues);
                for(LookOption lookOption : lookToSave.getLookOptions()) {
                    // The title must be set before getContentValues so that each option row
                    // carries its look's title for getLookOptionsForParentLook.
                    lookOption.setParentLookTitle(lookToSave.getLookTitle());
                    ContentValues cVals = lookOption.getContentValues();
                    db.insert(DB_TABLE_LOOKBOOKOPTIONS, null, cVals);
                    // A look with no options adds nothing to progress, so the published total then
                    // stays below 100.
                    updateProgress += progressPercent / lookToSave.getLookOptions().size();
                    looksUpdaterTask.publishTaskProgress((int) Math.floor(updateProgress));
                }
            }
            db.setTransactionSuccessful();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    /**
     * Uses the same key counter and parent columns as the batch save, but inserts alone through
     * saveToDatabase, with no transaction and with errors only printed.
     */
    public void saveSkuToDatabase(JWSKU sku, int productPK, int orderIndex) {
        sku.setPrimaryKey(nextSKUPrimaryKey);
        nextSKUPrimaryKey++;
        ContentValues cVals = sku.getContentValues();
        cVals.put("Z4_PARENTPRODUCT", productPK);
        cVals.put("ZPARENTPRODUCT", productPK);
        cVals.put("ZDEFAULTORDER", orderIndex);
        saveToDatabase(cVals, DB_TABLE_SKU);
    }

    /**
     * Ties the colour row to its product through PARENTPK, the column that getProductColors
     * filters on.
     */
    public void saveColorToDatabase(JWColor color, int productPK) {
        ContentValues values = color.getContentValues();
        values.put("PARENTPK", productPK);
        saveToDatabase(values, DB_TABLE_COLORS);
    }

    /**
     * Inserts a single row; an exception is printed and dropped, so callers get no signal that the
     * insert failed.
     */
    private void saveToDatabase(ContentValues cVals, String tableName) {
        try {
            final SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.insert(tableName, null, cVals);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the matching category and then to each category listed as its direct parent.
     * Only rows whose child is matchingPK are read, so grandparents are not counted by this call.
     */
    private void incrementCategoryTotalProducts(int matchingPK) {

        incrementProductCountForCategory(matchingPK);

        String query = String.format("select Z_1PARENTCATEGORIES from Z_1PARENTCATEGORIES where Z_1CHILDCATEGORIES = %d",matchingPK);
        Cursor cursor = executeSQL(query);
        cursor.moveToFirst();
        // Increment the parent categories of the matching category too.
        while(!cursor.isAfterLast()) {
            int index = cursor.getColumnIndex("Z_1PARENTCATEGORIES");
            int ancestorPK = cursor.getInt(index);
            incrementProductCountForCategory(ancestorPK);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Runs the UPDATE through executeSQL as a raw query and discards the returned cursor; a
     * failure is only printed there.
     */
    private void incrementProductCountForCategory(int categoryPK) {
        String updateQuery = "Update ZLCCATEGORY Set ZTOTALPRODUCTS = ZTOTALPRODUCTS + 1 WHERE Z_PK = %d";
        String update = String.format(updateQuery, categoryPK);
        executeSQL(update);
    }
}
