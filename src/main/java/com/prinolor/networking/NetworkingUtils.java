/*
 * Opens HttpURLConnections with fixed timeouts and reads a URL's body as text. It can send a UTF-8
 * request body and follows up to MAX_REDIRECTS 301, 302 or 303 responses by hand.
 * readContentFromURL drives the flow: createConnection sets the method and headers, setPostBody
 * writes the body before connect, and readStream collects the text of a 200 response. Any
 * Set-Cookie headers are then copied into the WebView CookieManager for the final URL. Failures
 * end in null rather than an exception.
 */
package com.prinolor.networking;

import android.webkit.CookieManager;

import com.prinolor.utils.RLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class NetworkingUtils {

	public static final String USER_AGENT = "User-Agent";
	public static final String JACK_WILLS_ANDROID = "Jack Wills Android";

	public static final String HTTP_METHOD_POST = "POST";
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_PUT = "PUT";
	public static final String HTTP_METHOD_HEAD = "HEAD";

	private static final int CONNECTION_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 10000;
	public static final int MAX_REDIRECTS = 5;
	private static final int BUFFER_SIZE = 1024;

	private static final String TAG = "NetworkingUtils";

	/**
	 * Same as the three-argument form with no extra headers.
	 */
	public static HttpURLConnection createConnection(String url, String httpMethod) throws IOException {
		return createConnection(url, httpMethod, null);
	}

	/**
	 * A GET gets only the timeouts and method. Every other method also gets the output flag, the
	 * fixed User-Agent, any extra headers and redirect following.
	 * HttpURLConnection.setFollowRedirects is static, so it changes the default for every
	 * connection created later in the process.
	 */
	public static HttpURLConnection createConnection(String url, String httpMethod, HashMap<String,String> headerParams) throws IOException {
		URL urlToRequest = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) urlToRequest.openConnection();

		//setup connection
		connection.setReadTimeout(READ_TIMEOUT);
		connection.setConnectTimeout(CONNECTION_TIMEOUT);
		connection.setRequestMethod(httpMethod);

		//set other properties if not GET
		if(!httpMethod.equals(HTTP_METHOD_GET)){
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty(USER_AGENT, JACK_WILLS_ANDROID);
			//set any other header parameters
			if(headerParams!=null){
				for(String key : headerParams.keySet()) {
					connection.setRequestProperty(key, headerParams.get(key));
				}
			}
			//set redirects
			connection.setInstanceFollowRedirects(true);
			HttpURLConnection.setFollowRedirects(true);
		}

		return connection;
	}

	/**
	 * Both short forms delegate to the four-argument version with null for the parts they omit.
	 */
	public static String readContentFromURL(String inURL, String httpMethod) {
		return readContentFromURL(inURL, httpMethod, null, null);
	}

	public static String readContentFromURL(String inURL, String httpMethod, String postBody) {
		return readContentFromURL(inURL, httpMethod, null, postBody);
	}

	/**
	 * Returns the body text of a final 200 response, or null for any other status or an
	 * IOException.
	 */
	public static String readContentFromURL(String inURL, String httpMethod, HashMap<String,String> headerParams, String postBody) {

		HttpURLConnection conn = null;
		InputStream is = null;

		try 
		{	
			// Only spaces are percent-encoded, so "a b" becomes "a%20b" and every other character
			// is left as it is.
			String encodedUrl = inURL.replace(" ", "%20");

			conn = createConnection(encodedUrl, httpMethod, headerParams);

			//if there is a postBody then add it
			if (postBody != null && postBody.length() > 0) {
				setPostBody(conn, postBody);
			}

			conn.connect(); 

			String resultOfData;

			int responseCode = conn.getResponseCode();
			RLog.d(TAG, "The response code is: " + responseCode);

			int redirectsNumber = 0;
			// Loops while the status is 301, 302 or 303 and fewer than five redirects have been
			// followed. Each hop disconnects, then opens a new connection to the Location header
			// with the same method, headers and body. After the fifth hop a further redirect
			// status is not 200, so the method returns null.
			while(responseCode != HttpURLConnection.HTTP_OK && redirectsNumber < MAX_REDIRECTS && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER)){
				String newURL = conn.getHeaderField("Location");
				RLog.d(TAG, "Redirect to URL : " + newURL);
				conn.disconnect();
				conn = createConnection(newURL, httpMethod, headerParams);
				//if there is a postBody then add it
				if (postBody != null && postBody.length() > 0) {
					setPostBody(conn, postBody);
				}
				conn.connect();
				responseCode = conn.getResponseCode();
				redirectsNumber++;
			}

			// Any final status other than 200, including 201, skips the read and ends in null.
			if(responseCode == HttpURLConnection.HTTP_OK){
				is = conn.getInputStream();
				resultOfData = readStream(is, Charset.defaultCharset());
				if(resultOfData != null){
					//save cookies
					List<String> cookieList = conn.getHeaderFields().get("set-cookie");
					if(cookieList != null) {
						CookieManager webCookieManager = CookieManager.getInstance();
						for(String cookieTemp : cookieList)
						{
							RLog.d(TAG, "Cookie set for " + conn.getURL().toString());
							webCookieManager.setCookie(conn.getURL().toString(), cookieTemp);
						}
					}
					return resultOfData;
				}else {
					RLog.d(TAG, "Barcode Request Response Parsing Failed: This barcode was not found");
				}
			}


		} 
		catch (IOException e) 
		{
			e.printStackTrace();	
			RLog.d(TAG, "Barcode Request Failed");
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
			if(is != null) {
				try {
					is.close(); // close the stream
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Content-Length is the UTF-8 byte count, not the character count, so "é" counts as 2. Writing
	 * uses getOutputStream, which depends on the output flag that createConnection sets only for
	 * methods other than GET. A write failure is only printed, and the caller still connects
	 * afterwards.
	 */
	private static void setPostBody(HttpURLConnection conn, String postBody) {
		conn.setRequestProperty("charset", "utf-8");
		conn.setRequestProperty("Content-Length", "" + Integer.toString(postBody.getBytes(Charset.forName("UTF-8")).length));
		DataOutputStream out;
		try {
			out = new DataOutputStream(conn.getOutputStream());
			out.write(postBody.getBytes(Charset.forName("UTF-8")));
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the contents of an InputStream to a String.
	 * @param stream
	 * @param charset
	 * @return String value
	 * @throws IOException
	 */
	public static String readStream(InputStream stream, Charset charset) throws IOException {
		// Buffer for storing the data
		char[] inputBuffer = new char[BUFFER_SIZE];

		// Decodes in chunks of up to 1024 chars with the given charset. The finally block closes
		// both the reader and the passed-in stream, even on error, so the caller's stream cannot
		// be read again afterwards.
		InputStreamReader isr = new InputStreamReader(stream, charset);

		StringBuilder stringBuilder = new StringBuilder();
		try {
			// Loop till the data is finished
			int charsRead;
			while ((charsRead = isr.read(inputBuffer)) != -1) {
				stringBuilder.append(inputBuffer, 0, charsRead); 
			}
		} finally {
			isr.close();
			stream.close();
		}

		// Return the contents of the stream
		return stringBuilder.toString();
	}


}
