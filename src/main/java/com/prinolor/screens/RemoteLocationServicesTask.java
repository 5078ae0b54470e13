/*
 * Runs a geocoding lookup for a city or post code off the UI thread and reports the parsed places
 * to a listener. doInBackground builds the request URL from a configured format string, fetches
 * the JSON and takes its results array. Gson maps that array to Place objects. onPostExecute then
 * hands the array to the listener on the UI thread.
 */
package com.prinolor.screens;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.prinolor.interfaces.LocationServicesListener;
import com.prinolor.model.Place;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * AsyncTask to fetch geocode information for a given city or post code
 */
public class RemoteLocationServicesTask extends AsyncTask<String, Integer, String> {

	/**
	 * Written on the background thread and read in onPostExecute; it stays null when the request
	 * or parsing fails with one of the caught exceptions.
	 */
	private Place[] places;
	private LocationServicesListener listener;
	
	public RemoteLocationServicesTask(LocationServicesListener listener) {
		this.listener = listener;
	}

    @Override
    protected void onPreExecute() {
    }

	@Override
	protected String doInBackground(String... params) {

		try {
			
			// The configured URL is a format string with a placeholder for the query. URLEncoder
			// turns spaces in the query into plus signs, for example "New York" becomes
			// "New+York". The later %20 replacement therefore only touches spaces that come from
			// the format string itself.
			String googleMapApi = PropertiesFetcher.getGeocoderUrl();
			// params[0] is the city or post code, encoded as a query value.
			String urlTrimmed = String.format(googleMapApi, URLEncoder.encode(params[0], "UTF-8")).replaceAll(" ", "%20");
			
			RLog.w("URL", urlTrimmed);
			
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpGet httpget = new HttpGet(urlTrimmed);
		    
		    RLog.w("URL", urlTrimmed);
		    
		    HttpResponse response = httpclient.execute(httpget);
		    String result = EntityUtils.toString(response.getEntity());

		    
		    RLog.w("RESULT SEARCH", result);

		    // Only the results member is kept; it is passed to Gson as raw JSON text and mapped to
		    // a Place array.
		    String results = new JSONObject(result).getString("results");

			RLog.w("RESULTS", results);

		    
		    Gson gson = new Gson();
			places = gson.fromJson(results, Place[].class);
		    
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The caught exceptions also reach this return, so the listener is still called when
		// places was never set.
		return "Executed";
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == "Executed") {
			listener.onSearchComplete(places);
		}
		
	}

}
