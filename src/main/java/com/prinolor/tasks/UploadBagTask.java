/*
 * Rebuilds the remote basket from the local bag on a background thread. It first posts to the
 * checkout URL and the empty-basket URL, then posts each product's checkout parameters once per
 * unit of quantity to the update-basket URL. A null reply, an unparseable reply or a reply holding
 * the out-of-stock key clears a shared flag. After the background work, the flag is read on the UI
 * thread, the adapter is refreshed, and the responder gets either the success message or the
 * out-of-stock message.
 */
package com.prinolor.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.prinolor.adapters.MyBagAdapter;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.Basket;
import com.prinolor.model.Product;
import com.prinolor.networking.NetworkingUtils;
import com.prinolor.utils.PropertiesFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBagTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "UploadBagTask";
    private Context context;
    /**
     * Starts true and is only ever cleared, never set back, so a single failing unit marks the
     * whole upload as failed. It is written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background work finishes.
     */
    private boolean allProductsAreAvailable = true;
    private TaskResponder taskResponder;
    private MyBagAdapter myBagAdapter;
    /**
     * Serves twice: as the JSON key looked for in each reply and as the error message handed to
     * the responder.
     */
    public static final  String UPLOAD_BAG_OUT_OF_STOCK_KEY = "OutOfStock";
    public static final String UPLOAD_BAG_SUCCESS = "success";

    public UploadBagTask(Context context, MyBagAdapter adapter, TaskResponder callback){
        this.context = context;
        this.myBagAdapter = adapter;
        this.taskResponder = callback;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The responder is told before any network call starts, so it can react while the upload
        // runs.
        taskResponder.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... params) {

        //Clear basket
        NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWCheckoutUrl(), "POST");
        // Both posts run before any product is added, so the remote basket should end up holding
        // only what the loop below posts.
        NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWEmptyBasketUrl(), "POST");

        ArrayList<Product> bagProductsList = Basket.getMyBagList();

        for (Product product : bagProductsList) {

            // One request per unit: a product with quantity 3 is posted three times with identical
            // parameters, and a quantity of 0 posts nothing.
            for (int i = 0; i < product.getQuantity(); i++) {

                HashMap<String, String> headerParams = new HashMap<>();
                headerParams.put("Content-Type", "application/x-www-form-urlencoded");

                String paramsString = product.getCheckoutParameters();

                String result = NetworkingUtils.readContentFromURL(PropertiesFetcher.getJWUpdateBasketUrl(),
                        "POST", headerParams, paramsString);

                if (result == null) {
                    // A failed request counts as an unparseable reply.
                    allProductsAreAvailable = false;
                    continue;
                }

                JSONObject jObject = null;

                try {

                    jObject = new JSONObject(result);


                    // Only the key's presence counts; its value is never read.
                    if ( jObject != null && jObject
                            .has(UPLOAD_BAG_OUT_OF_STOCK_KEY)){
                        allProductsAreAvailable = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is treated the same as an out-of-stock reply.
                    allProductsAreAvailable = false;
                }


            }
        }


        // The outcome travels through the allProductsAreAvailable field rather than the return
        // value.
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        String successMessage = UPLOAD_BAG_SUCCESS;
        String errorMessage = "";

        // Exactly one of the two messages is non-empty when the responder is called.
        if (!allProductsAreAvailable){
            successMessage = "";
            errorMessage = UPLOAD_BAG_OUT_OF_STOCK_KEY;
        }

        // The adapter is refreshed before the responder is called.
        myBagAdapter.notifyDataSetChanged();

        taskResponder.onPostExecute(successMessage, errorMessage);

    }
}
