package com.prinolor.tasks;

import android.os.AsyncTask;

import com.prinolor.interfaces.TaskResponder;
import com.prinolor.networking.NetworkingUtils;
import com.prinolor.utils.PropertiesFetcher;
import com.prinolor.utils.RLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up a product id for the barcode in params[0] and hands it, or null with an error message,
 * to the callback.
 */
public class BarcodeLookupTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "BarcodeLookupTask";
    private static final int BUFFER_SIZE = 1024;

    private static final String SEARCH_TERM = "searchTerm=";

    private TaskResponder callback;
    private String errorMessage;

    public BarcodeLookupTask(TaskResponder callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String productId = null;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            // params[0] is required; an empty params array throws outside the IOException handler.
            String stringUrl = PropertiesFetcher.getBarcodeLookupRequestFormat(params[0]);
            connection = NetworkingUtils.createConnection(stringUrl, "POST");
            connection.connect();

            int response = connection.getResponseCode();
            RLog.d(TAG, "The response code is: " + response);

            // Only 301, 302, 303 and 307 are followed, each re-sent as POST, up to five hops.
            int redirectCount = 0;
            // we use 5 as the max number of redirect to keep this from
            // being stuck in an infinite loop
            while (response != HttpURLConnection.HTTP_OK && redirectCount < NetworkingUtils.MAX_REDIRECTS
                    && (response == HttpURLConnection.HTTP_MOVED_TEMP
                            || response == HttpURLConnection.HTTP_MOVED_PERM
                            || response == HttpURLConnection.HTTP_SEE_OTHER || response == 307)) {

                String newUrl = connection.getHeaderField("Location");
                RLog.d(TAG, "Redirect to URL : " + newUrl);

                connection.disconnect();
                connection = NetworkingUtils.createConnection(newUrl, "POST");
                connection.connect();

                response = connection.getResponseCode();

                // we only need the product ID and not the whole URL
                int searchTermLength = SEARCH_TERM.length();
                // For example, Location "...?searchTerm=5012345&page=1" puts startIndex just past
                // "=" and endIndex at '&', giving "5012345". A last parameter runs to the end, and
                // a Location without searchTerm= gives no id.
                int termIndex = newUrl.indexOf(SEARCH_TERM);
                int startIndex = termIndex + searchTermLength;
                int endIndex = newUrl.indexOf('&', startIndex);
                if (endIndex == -1) {
                    endIndex = newUrl.length();
                }
                productId = termIndex == -1 ? null : newUrl.substring(startIndex, endIndex);

                if (productId != null) {
                    RLog.d(TAG, " Found product id in the new url: " + newUrl);
                    // Returning here still runs finally, which disconnects the redirected
                    // connection.
                    return productId;
                }

                redirectCount++;
            }

            // An error status makes getInputStream throw an IOException, reported as "Barcode
            // Request Failed".
            inputStream = connection.getInputStream();

            // Convert input stream to a a string
            String result = readStream(inputStream, Charset.defaultCharset());

            if (result != null) {
                // Use the productId that was parsed from the response
                productId = result;
                RLog.d(TAG, " Result: " + productId);
            } else {
                errorMessage = "Barcode Request Response Parsing Failed: This barcode was not found";
                productId = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = "Barcode Request Failed";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return productId;
    }

    /**
     * Reads up to 1024 chars at a time and parses the text read so far, returning the first id
     * found without reading further. Returns null if the stream ends with no match. Closes both
     * reader and stream.
     */
    private String readStream(InputStream stream, Charset charSet) throws IOException {
        InputStreamReader iStreamReader = null;

        char inputBuffer[] = new char[BUFFER_SIZE];
        StringBuilder readString = new StringBuilder();

        int charsRead;
        int offset = 0;
        int totalCharsRead = 0;

        iStreamReader = new InputStreamReader(stream, charSet);

        try {
            charsRead = iStreamReader.read(inputBuffer, offset, BUFFER_SIZE);
            totalCharsRead += charsRead;

            // InputStreamReader will return -1 as the No of charsRead when it
            // reaches the end of stream.
            while (charsRead != -1) {
                // Add the chars just read to the text read so far
                readString.append(inputBuffer, 0, charsRead);

                String productId = parseBarcodeLookupResponse(readString.toString());

                if (productId != null) {
                    return productId;
                }

                charsRead = iStreamReader.read(inputBuffer, offset, BUFFER_SIZE);
                totalCharsRead += charsRead;
            }
        } finally {
            iStreamReader.close();
            stream.close();
        }

        return null;
    }

    private String parseBarcodeLookupResponse(String responseString) {
        String lookupFoundProduct = null;

        // For example, `id: "4821"` matches; the five-char prefix `id: "` and the closing quote
        // are cut, leaving "4821".
        final String pattern = "id: \"[0-9]+\"";
        final String field = "id";

        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(responseString);

        boolean found = matcher.find();
        if (found) {
            RLog.d(TAG, "Start index: " + matcher.start());
            RLog.d(TAG, "End index: " + matcher.end());
            RLog.d(TAG, "Found: " + matcher.group());

            lookupFoundProduct = matcher.group();
            // strip the leading 'id: "' and the trailing quote
            final int fieldLength = (field + ": \"").length();
            lookupFoundProduct = lookupFoundProduct.substring(fieldLength,
                    lookupFoundProduct.length() - 1);
            RLog.d(TAG, "Barcode Lookup Found: " + lookupFoundProduct);
        }

        return lookupFoundProduct;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread. errorMessage stays null unless a failure path set it, and
        // callback must be non-null.
        callback.onPostExecute(result, errorMessage);
    }
}
