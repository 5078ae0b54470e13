/*
 * Downloads the product, category and look feeds with plain GET requests to URLs from
 * PropertiesFetcher and turns their JSON into model arrays. Fetching and parsing are separate
 * steps. A get*JSON call returns the body as text or null, and the caller passes that text to the
 * matching parse* method. Products and looks are read straight into arrays by Gson. Categories
 * come from the "catalogue" array of a JSON object, and each element is handed to
 * JWCategory.buildCategory.
 */
package com.prinolor.networking;

import com.google.gson.Gson;
import com.prinolor.model.JWCategory;
import com.prinolor.model.Look;
import com.prinolor.model.Product;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JWClient {

	/**
	 * Used as both the connect timeout and the read timeout for each feed request.
	 */
	private static int REQUEST_TIMEOUT_MILLIS = 6000;

	/**
	 * Gson returns null for null input, so a failed download gives a null array; malformed JSON
	 * throws Gson's JsonSyntaxException.
	 */
	public static Product[] parseProductsArray(String productsData) {
		Product[] products = null;
		Gson gson = new Gson();
		products = gson.fromJson(productsData, Product[].class);
		return products;
	}

	/**
	 * Any exception, including one from null input, stops the loop but keeps the categories
	 * already built, so bad data gives a partial or empty array instead of an exception.
	 */
	public static JWCategory[] parseCategoriesArray(String categoriesData) {
		ArrayList<JWCategory> categories = new ArrayList<JWCategory>();
		try {
			JSONObject jsonCategoriesObject = new JSONObject(categoriesData);
			JSONArray jsonCategoriesArray = jsonCategoriesObject.getJSONArray("catalogue");
			for (int i = 0; i < jsonCategoriesArray.length(); i++) {
				String categoryJSON = jsonCategoriesArray.getString(i);
				JWCategory category = JWCategory.buildCategory(categoryJSON);
				categories.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories.toArray(new JWCategory[categories.size()]);
	}
	
	public static Look[] parseLooksArray(String looksData) {
		Look[] looks = null;
		Gson gson = new Gson();
		looks = gson.fromJson(looksData, Look[].class);
		return looks;
	}

	public static String getProductsJSON() {
		String productsJSON = getJWData(PropertiesFetcher.getJWProductFeedUrl(), REQUEST_TIMEOUT_MILLIS);
		return productsJSON;
	}

	public static String getCategoriesJSON() {
		String newCategoriesJSON = getJWData(PropertiesFetcher.getJWCategoryFeedUrl(), REQUEST_TIMEOUT_MILLIS);
		return newCategoriesJSON;
	}
	
	public static String getLooksJSON() {
		String looksJSON = getJWData(PropertiesFetcher.getJWLooksFeedUrl(), REQUEST_TIMEOUT_MILLIS);
		return looksJSON;
	}

	/**
	 * Returns the body only for status 200 or 201; any other status, a malformed URL or an I/O
	 * error gives null. Lines are joined again with "\n", so the text always ends with a newline
	 * and any original line endings become "\n".
	 */
	private static String getJWData(String url, int timeoutMillis) {
		String jwData = null;
		HttpURLConnection connection = null;

		try {
			URL feedUrl = new URL(url);
			connection = (HttpURLConnection) feedUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-length", "0");
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.connect();
			int status = connection.getResponseCode();
			// Any other status leaves the switch with jwData still null.
			switch (status) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_CREATED:
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				jwData = sb.toString();
			}

		} catch (MalformedURLException ex) {
			RLog.e("FEED DOWNLOAD", "download Feed URL Error: " + ex.toString());
			ex.printStackTrace();
		} catch (IOException ex) {
			RLog.e("FEED DOWNLOAD", "download Feed URL Error: " + ex.toString());
			ex.printStackTrace();
		} finally {
			// Also closes the body stream when reading it failed.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return jwData;
	}
}
