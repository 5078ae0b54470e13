package com.prinolor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.prinolor.R;
import com.prinolor.database.DatabaseController;
import com.prinolor.model.Product;
import com.prinolor.screens.CatalogueActivity;
import com.prinolor.screens.LookBookActivity;
import com.prinolor.screens.NotebookActivity;
import com.prinolor.screens.ScannerActivity;
import com.prinolor.screens.StoreLocatorActivity;
import com.prinolor.screens.WebViewActivity;
import com.prinolor.screens.settings.HelpAndInfoActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ArcadiaUrlUtilities
{

	public static final String	HTTP_PREFIX						= "http://";
	public static final String	HTTPS_PREFIX					= "https://";
	private static final String	TAG								= "ArcadiaUrlUtilities";
	public static final String	DECIMAL_REGEX					= "[0-9]+";
	public static final String	ALPHA_NUM_REGEX					= "[a-zA-Z0-9 ]+";
	private static final String	SHARE							= "share";
	private static final String	SHARE_MESSAGE					= "Check this out: http://www.brand.example/";
	private static final String	SEARCH							= "search";
	private static final String	CATEGORY						= "category";
	private static final String	PRODUCT							= "product";
	private static final String	VIDEOS							= "video";
	private static final String	FACEBOOK						= "facebook";
	private static final String	TWITTER							= "twitter";
	private static final String	TUMBLR							= "tumblr";
	private static final String	CONTENT							= "content";
	private static final String	EMBED							= "embed";
	private static final String	SHOP							= "shop";
	private static final String	LOOKS							= "looks";
	private static final String	FOLLOW							= "follow";
	private static final String	NOTEBOOK						= "notebook";
	private static final String	SCAN							= "scan";
	private static final String	REGISTER						= "register-mobile";
	private static final String	SETTINGS						= "settings";
	private static final String	STORES							= "stores";
	private static final String	MAGAZINE						= "magazine";
	private static final String	BLOG							= "blog";
	private static final String	APP_STORE_LINK					= "itunes.apple.com";
    private static final String	VIDEO					        = "video";

	private static final int	TYPE_INDEX						= 2;
	private static final int	CATEGORY_INDEX					= 4;
	private static final int	SUB_CATEGORY_INDEX				= 5;
	private static final int	SUB_TYPE_INDEX					= 3;

	// embed -> url
	private static final String	TOPSHOP_CONTENT_EMBED_URL		= "prinolor://content/embed/";
	private static final String	MOBILE_URL_ARG					= "ra_mobile_url=";
	private static final String	EMBED_TITLE_ARG					= "ra_embed_title=";
	private static final String	EMBED_URL_ARG					= "ra_embed_url=";

	/**
	 * Matches the whole string against one or more ASCII digits, so "" and "12a" give false; a
	 * null argument throws.
	 */
	public static boolean isNumber( String str )
	{
		return str.matches(DECIMAL_REGEX);
	}


	/**
	 * Like isNumber but also allows letters and spaces, so "Size 10" passes while "" or "a-b"
	 * fail.
	 */
	public static boolean isAlphaNumeric( String str )
	{
		return str.matches(ALPHA_NUM_REGEX);
	}


	/**
	 * Show external webpage alert.
	 * 
	 * @param context The Activity Context.
	 * @param positiveClickListener The listener to be called on when user presses Yes in the dialog.
	 */
	public static void showExternalWebpageAlert( Context context, DialogInterface.OnClickListener positiveClickListener )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setCancelable(true);
		builder.setMessage(R.string.external_link);
		builder.setTitle("");

		builder.setPositiveButton(R.string.yes, positiveClickListener);
		// No and a cancel by the back key do nothing beyond closing the dialog; only the Yes
		// button runs the caller's listener.
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel( DialogInterface dialog )
			{
			}
		});

		builder.show();
	}


	/**
	 * Start Activity from deep URL
	 * 
	 * @param context calling activity context
	 * @param url (deep URL)
	 * @return true if URL was successfully passed and handled
	 */
	public static boolean startActivityFromUrl( final Context context, String url )
	{

		String[] splitedArray;
		String category;
        String subCategory = "";
        boolean result = false;

		RLog.w(TAG, "URL " + url);

		splitedArray = url.split("/");

		RLog.w(TAG, "SPLITED URL: ");
		// log into console
		for (int i = 0; i < splitedArray.length; i++)
		{
			RLog.w(TAG, i + " " + splitedArray[i]);
		}

		// a link of fewer parts, such as a mailto: link, has no type and is left to the caller
		category = splitedArray.length > TYPE_INDEX ? splitedArray[TYPE_INDEX].trim() : "";

		// subCategory stays "" when the link has no fourth part; the looks branch then passes an
		// empty gender, and the stores branch opens without a store id.
		if (splitedArray.length > SUB_TYPE_INDEX)
		{
			subCategory = splitedArray[SUB_TYPE_INDEX].trim();
		}

		RLog.w(TAG, "SPLITTED CATEGORY " + category.toString());
		// web links are not handled here
		if ((url.startsWith(HTTP_PREFIX)) || (url.startsWith(HTTPS_PREFIX)))
		{
			// This test comes before any feature match, so a web link whose host happens to equal
			// a keyword such as "shop" still returns false.
			result = false;
		}
		else if (category.equals(SHOP))
		{
			if (subCategory.equals(CATEGORY))
			{
				// For the example link the category name is "Dresses", and the id passed on is
				// "123", which is taken from the last part however many parts there are.
				String nameOfCategory = splitedArray[CATEGORY_INDEX];
				
				RLog.w(TAG, "Entered: shop/" + CATEGORY + "/" + nameOfCategory);

				// The literal name "none" shows a toast instead of opening the catalogue; either
				// way the link counts as handled.
				if (nameOfCategory != null && nameOfCategory.equals("none") == false)
				{
					int subCategoryIndex = splitedArray.length - 1;

					Intent intent = new Intent(context, CatalogueActivity.class);
					intent.putExtra("categoryName", nameOfCategory);
					intent.putExtra("categoryFrom", "Main");
					intent.putExtra("categoryId", splitedArray[subCategoryIndex]);// category id
					context.startActivity(intent);
				}
				else
				{
					Toast.makeText(context, "JWCategory not found. Update the database", Toast.LENGTH_LONG).show();
				}
				result = true;

			}
			else if (subCategory.equals(PRODUCT))
			{
				RLog.w(TAG, "Entered: shop/" + PRODUCT);

                // Looks up the value at index 4 first as a product id and then, if no row matched,
                // as a catalogue id, closing the first cursor before replacing it. The detail
                // screen gets the Z_PK column of the first matching row, and both the cursor and
                // the controller are closed whether or not a product was found.
                DatabaseController mDbController = new DatabaseController();
                // Open database controller.
                mDbController.open();
                // Get product data.
                Cursor productData = mDbController.getProductFromId(splitedArray[CATEGORY_INDEX]);
                if (productData.getCount() == 0)
                {
                    productData.close();
                    productData = mDbController.getProductFromCatalogueId(splitedArray[CATEGORY_INDEX]);
                }

                if(productData.getCount() != 0)
                {
                    productData.moveToFirst();
                    context.startActivity(Product.getIntentForProductDetailPage(context, productData.getInt(productData.getColumnIndex("Z_PK"))));
                }
                else
                {
                    Toast.makeText(context, "Product not found!", Toast.LENGTH_LONG).show();
                }
                productData.close();
                // Close database controller.
                mDbController.close();
				result = true;

			}
			else if (subCategory.equals(SEARCH))
			{
				RLog.w(TAG, "Entered: shop/" + SEARCH);
				Intent intent = new Intent(context, CatalogueActivity.class);
				try
				{
					intent.putExtra("isForSearch", "true");
					intent.putExtra("categoryPrimaryKey", "0");
					// Decodes percent escapes and plus signs, so "red%20dress" or "red+dress"
					// becomes the phrase "red dress"; isForSearch and categoryPrimaryKey are
					// passed as strings, not as a boolean and a number.
					intent.putExtra("phrase", URLDecoder.decode(splitedArray[CATEGORY_INDEX], "utf-8"));// search phrase
				}
				catch (UnsupportedEncodingException e)
				{
					// If decoding throws, the phrase extra is missing, but the catalogue still
					// opens in search mode.
					e.printStackTrace();
				}

				context.startActivity(intent);
				result = true;

			}
			else
			{
				// Any other or missing shop subtype opens the top-level shop catalogue.
				RLog.w(TAG, "Entered: shop/");
				Intent intent = new Intent(context, CatalogueActivity.class);
				intent.putExtra("categoryName", "Shop");
				intent.putExtra("categoryFrom", "Main");

				context.startActivity(intent);
				result = true;
			}
		}
		else if (category.equals(LOOKS))
		{
			Intent intent = new Intent(context, LookBookActivity.class);
			intent.putExtra("gender", subCategory);
			context.startActivity(intent);

			result = true;
		}
		else if (category.equals(CONTENT))
		{
			if (subCategory.equals(EMBED))
			{
				RLog.w(TAG, "Entered: content/" + EMBED);

				// the embedded page is the first http or https address in the link
				url = url.replaceFirst("^.*?(?=" + HTTP_PREFIX + "|" + HTTPS_PREFIX + ")", "");

				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);

				result = true;

			}
			else
			{
				// Other content subtypes are consumed without opening anything.
				result = true;
			}
		}
		else if (category.equals(FOLLOW))
		{
			// Each follow subtype only shows the dialog; the view intent is built when Yes is
			// pressed, while result is set to true at once, before the user answers.
			if (subCategory.equals(FACEBOOK))
			{
				RLog.w(TAG, "Entered: " + FOLLOW + "/" + FACEBOOK);
				showExternalWebpageAlert(context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface d, int which )
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("TODO !"));
						context.startActivity(intent);
					}
				});
			}
			else if (subCategory.equals(TWITTER))
			{
				RLog.w(TAG, "Entered: " + FOLLOW + "/" + TWITTER);
				showExternalWebpageAlert(context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface d, int which )
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("TODO !"));
						context.startActivity(intent);
					}
				});
			}
			else
			{
				// Any subtype other than facebook or twitter, including tumblr and an empty one,
				// takes this branch.
				RLog.w(TAG, "Entered: " + FOLLOW + "/" + TUMBLR);
				showExternalWebpageAlert(context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface d, int which )
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("TODO !"));
						context.startActivity(intent);
					}
				});
			}
			result = true;

		}
		else if (category.equals(SHARE))
		{
			RLog.w(TAG, "Entered: " + SHARE + "/");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// The shared text is the fixed SHARE_MESSAGE; nothing from the link is included.
			intent.putExtra(Intent.EXTRA_TEXT, SHARE_MESSAGE);
			intent.setType("text/plain");
			context.startActivity(intent);

			result = true;

		}
		// SCAN -> opens the scanner
		else if (category.equals(SCAN))
		{
			RLog.w(TAG, "Entered: " + SCAN + "/");
			Intent intent = new Intent(context, ScannerActivity.class);
			context.startActivity(intent);

			result = true;

		}
		else if (category.equals(NOTEBOOK))
		{
			RLog.w(TAG, "Entered: " + NOTEBOOK + "/");
			Intent intent = new Intent(context, NotebookActivity.class);
			context.startActivity(intent);

			result = true;

		}
		else if (category.equals(REGISTER))
		{
			// Register links, like magazine links below, are reported as handled without starting
			// any screen.
			RLog.w(TAG, "Entered: " + REGISTER + "/");

			result = true;
		}
		else if (category.equals(SETTINGS))
		{
			RLog.w(TAG, "Entered: " + SETTINGS + "/");
			Intent intent = new Intent(context, HelpAndInfoActivity.class);
			context.startActivity(intent);

			result = true;
		}
		else if (category.equals(STORES))
		{
			RLog.w(TAG, "Entered: " + STORES + "/");
			Intent intent = new Intent(context, StoreLocatorActivity.class);
			if (subCategory.isEmpty() == false)
			{
				intent.putExtra("storeId", subCategory);
			}
			context.startActivity(intent);

			result = true;

		}
		else if (category.equals(MAGAZINE))
		{
			RLog.w(TAG, "Entered: " + MAGAZINE + "/");

			result = true;
		}
		else if (category.equals(APP_STORE_LINK))
		{
			// Open app store links externally
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Because web links already returned false, this branch is reached only when a link
			// without an http or https prefix has the app store host as its third part; the whole
			// link is handed to the system viewer.
			intent.setData(Uri.parse(url));
			context.startActivity(intent);

			result = true;
		}
		else
		{
			// Unknown features, and links with fewer than three parts whose category is therefore
			// "", return false for the caller to handle.
			result = false;
		}

		return result;
	}
}
