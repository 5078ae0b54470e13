/*
 * Shows the basket as a list with its total and item count. An edit mode, switched by the edit and
 * done buttons, reveals a remove-all button. The edit flag lives in BaseApplication, so onCreate
 * restores it, and invalidateViews redraws the rows after each switch. Checkout first checks stock
 * on the device, then runs UploadBagTask. An out-of-stock error shows an alert, and "success"
 * opens CheckoutActivity.
 */
package com.prinolor.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.MyBagAdapter;
import com.prinolor.baseactivity.ArcadiaListActivity;
import com.prinolor.interfaces.TaskResponder;
import com.prinolor.model.Basket;
import com.prinolor.model.Product;
import com.prinolor.tasks.UploadBagTask;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.tracking.TrackingFlurryHelper;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.views.HeaderView;
import com.prinolor.views.MainMenuView;

import java.util.ArrayList;

public class MyBagActivity extends ArcadiaListActivity {

	/**
	 * updateTotal and updateNumberOfItems write into these views, so those methods work only after
	 * onCreate has run.
	 */
	private TextView numberOfItemsMyBagTextView;
	private TextView totalMyBagTextView;
	private TextView myBagTitle;
	
	private Button checkoutButton;
	private Button editButton;
	private Button doneButton;
	private Button removeAllButton;
	
	private ListView myBagListView;
	
	// =========================================================================
	// === Initialisation
	// =========================================================================
	@Override
	public void onCreate (Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mybag_list);
        
        MainMenuView mainMenuView = (MainMenuView) findViewById(R.id.left_drawer);
        // Connects the side menu to the drawer layout and to the header's menu button.
        mainMenuView.setupMainMenuView((DrawerLayout)findViewById(R.id.drawer_layout),
    	                                       findViewById(R.id.header_view_main_menu_button));
        
        HeaderView headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.enableCloseButton();
        
        myBagListView = this.getListView();
        
        editButton = (Button) findViewById(R.id.editButtonMyBag);
        doneButton = (Button) findViewById(R.id.doneButtonMyBag);
        removeAllButton = (Button) findViewById(R.id.removeAllButtonMyBag);
        checkoutButton = (Button) findViewById(R.id.checkoutMyBag);
        myBagTitle = (TextView) findViewById(R.id.headerTitle);
        numberOfItemsMyBagTextView = (TextView) findViewById(R.id.numberOfItemsMyBagTV);
        totalMyBagTextView = (TextView) findViewById(R.id.totalMyBagTV);

        // Hidden first; the edit-mode branch below then sets the final visibility of both buttons.
        doneButton.setVisibility(View.GONE);
        removeAllButton.setVisibility(View.GONE);
        
        myBagTitle.setTypeface(BaseApplication.getTypeface(this));
        numberOfItemsMyBagTextView.setTypeface(BaseApplication.getTypeface(this));
        totalMyBagTextView.setTypeface(BaseApplication.getTypeface(this));
        
        updateTotal();
        // Same text as updateNumberOfItems, e.g. a quantity of 3 shows "3 items".
        numberOfItemsMyBagTextView.setText(Basket.getTotalProductQuantity() + " items");
        
        // Emptiness is worked out here and set again after remove-all. The checkout and edit
        // colours and the edit button's enabled state are not recalculated in onResume.
        boolean emptyBasket = !(Basket.size() > 0);
        
        checkoutButton.setBackgroundColor(getResources().getColor(
        		emptyBasket ? R.color.prinolor_grey_light: R.color.prinolor_grey_dark));
        editButton.setBackgroundColor(getResources().getColor(
        		!emptyBasket ? R.color.prinolor_grey_dark: R.color.prinolor_grey_light));
        editButton.setEnabled(!emptyBasket);
        myBagListView.setAdapter(new MyBagAdapter(this));
        
        // Restores edit mode left on by an earlier visit, so the screen reopens with the done
        // button showing.
        if (BaseApplication.getInEditMode()){
        	
            editButton.setVisibility(View.GONE);
            numberOfItemsMyBagTextView.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            // With an empty basket, remove-all is INVISIBLE rather than GONE, so it keeps its
            // place in the layout.
            if(Basket.getMyBagList().size() > 0){
            	removeAllButton.setVisibility(View.VISIBLE);
            }else{
            	removeAllButton.setVisibility(View.INVISIBLE);
            }
        }
        else{
        	
            doneButton.setVisibility(View.GONE);
            removeAllButton.setVisibility(View.GONE);
            numberOfItemsMyBagTextView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
        }

        setupEditButton();
        setupDoneButton();
        setupRemoveAllButton();
        setupCheckoutButton();
        
        trackMyBag();

        // Runs last, so the font reaches every text view inside the content frame that the layout
        // has created.
        ActivityUtils.setupTextViewFont(this, findViewById(R.id.content_frame));
	}

    @Override
    protected void onResume(){
    	super.onResume();

        // Refreshes the header figures for changes made on other screens.
        updateTotal();
        updateNumberOfItems();

        // The basket can change on other screens. A fresh adapter is set, as after remove all,
        // because an adapter's error messages are sized to the basket it was built with.
        myBagListView.setAdapter(new MyBagAdapter(this));
    }

	// =========================================================================
	// === Setup UI
	// =========================================================================
	private void setupDoneButton(){
		
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){

                doneButton.setVisibility(View.GONE);
                removeAllButton.setVisibility(View.GONE);
                numberOfItemsMyBagTextView.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);

                BaseApplication.setInEditMode(false);
                // Redraws the visible rows with the current adapter, with no new adapter.
                myBagListView.invalidateViews();
			}
		});
	}

	private void setupEditButton(){
		
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){

                editButton.setVisibility(View.GONE);
                numberOfItemsMyBagTextView.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                // Same rule as in onCreate: remove-all is only visible when the basket has items.
                if (Basket.getMyBagList().size() > 0) {
                	removeAllButton.setVisibility(View.VISIBLE);
                } else{
                	removeAllButton.setVisibility(View.INVISIBLE);
                }
                
                BaseApplication.setInEditMode(true);
                
                myBagListView.invalidateViews();
			}
		});
	}

	private void setupRemoveAllButton(){
		
		removeAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// The dialog can be cancelled; cancel and dismissal leave the basket untouched.
				AlertDialog.Builder builder = new AlertDialog.Builder(MyBagActivity.this);
				builder.setCancelable(true);
				builder.setMessage(R.string.delete_all_products);
				builder.setTitle("");
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DELETE ALL ITEMS
						Basket.deleteAllProductsFromMyBag();
						// A new adapter is built from the now empty basket.
						myBagListView.setAdapter(new MyBagAdapter(MyBagActivity.this));
						updateTotal();
						updateNumberOfItems();
						// The basket is empty now: as for an empty basket in onCreate.
						checkoutButton.setBackgroundColor(getResources().getColor(R.color.prinolor_grey_light));
						editButton.setBackgroundColor(getResources().getColor(R.color.prinolor_grey_light));
						editButton.setEnabled(false);
						// Kept INVISIBLE so the layout does not shift while edit mode stays on.
						removeAllButton.setVisibility(View.INVISIBLE);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DON'T DO ANYTHING
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						// DON'T DO ANYTHING
					}});
				builder.show();
			}
		});
	}

	private void setupCheckoutButton(){

		checkoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v){
				// An empty basket makes checkout do nothing.
				if(Basket.size() > 0){
					boolean itemsAreOutOfStock = false;
					// Scans the whole basket; a single out-of-stock product blocks the upload and
					// shows the alert instead.
					for (Product p: Basket.getMyBagList()) {
						if(p.isItemInStock() == false){
							itemsAreOutOfStock = true;
						}
					}

					if(itemsAreOutOfStock == false){
						uploadBagForCheckout();
					}else {
						showOutOfStockCheckoutAlert();
					}
					
				}
				
			}
		});
	}
	
	private void showOutOfStockCheckoutAlert(){
		
		Resources res = getResources();
		AlertFragment outOfStockAlert = AlertFragment.newInstance(res.getString(R.string.out_of_stock_alert_title),
				res.getString(R.string.out_of_stock_alert_message));
		outOfStockAlert.show(getFragmentManager(), "Out Of Stock Alert");
		
	}

	// =========================================================================
	// === Helpers
	// =========================================================================
	private void uploadBagForCheckout(){
		// Tracked before the upload starts, whatever its outcome.
		GATrackingHelper.trackBasketCount("StartBasketUpload.TotalItems");
		GATrackingHelper.trackBasketTotalValue("StartBasketUpload.TotalValue");

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Checkout");
		
		// Kept for the callback, where this would refer to the anonymous TaskResponder.
		final MyBagActivity activity = this;
		
		// The cast holds because every adapter set on this list in this class is a MyBagAdapter.
		UploadBagTask task = new UploadBagTask(this, (MyBagAdapter)myBagListView.getAdapter(), new TaskResponder() {
			
			@Override
			public void postProgress(Integer i) {
			}
			
			@Override
			public void onPreExecute() {
				progressDialog.show();
			}
			
			@Override
			public void onPostExecute(String result, String error) {
				progressDialog.dismiss();
				
				// An "OutOfStock" error is checked before the result. Any outcome other than that
				// error or "success" only closes the dialog. error and result must be non-null.
				if (error.equalsIgnoreCase("OutOfStock")) {
					showOutOfStockCheckoutAlert();
				}else if (result.equalsIgnoreCase("success")) {
					Intent intent = new Intent(activity, CheckoutActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		
		task.execute();
	}
	
	private void trackMyBag() {
		// Basket count and value are tracked each time this screen is created.
		GATrackingHelper.trackBasketCount("MyBag.TotalItems");
		GATrackingHelper.trackBasketTotalValue("MyBag.TotalValue");
		
		String strProducts="";
		ArrayList<Product> productsInBasket = Basket.getMyBagList();
		Product p = null;

		for(int i=0; i<productsInBasket.size(); i++){
			p = productsInBasket.get(i);
			String nowPriceS = p.getNowPriceAsString();
			Float totalProductPrice = p.getQuantity() * Float.parseFloat(
					nowPriceS.substring(1, nowPriceS.length()));
			
			if (strProducts.length() == 0)
				strProducts = String.format(";(%s)%s;%d;%.2f", p.getCode(), p.getName(),
											p.getQuantity(), totalProductPrice);
			else
				strProducts = strProducts + String.format(",;(%s)%s;%d;%.2f", p.getCode(), p.getName(),
														  p.getQuantity(), totalProductPrice);
		}

		// The value and the size are sent to Flurry as strings under the commerce domain.
		TrackingFlurryHelper.logEvent("MyBag.BasketValue", String.valueOf(Basket.calculateTotalBasketValue()), TrackingFlurryHelper.Domain.Commerce);
		TrackingFlurryHelper.logEvent("MyBag.TotalItems", String.valueOf(Basket.size()), TrackingFlurryHelper.Domain.Commerce);
	}

	public void updateTotal(){
		// The basket total is formatted by Product.formatPrice and shown after "Total: ".
		totalMyBagTextView.setText("Total: " + Product.formatPrice(Basket.calculateTotalBasketValue()));
	}
	
	public void updateNumberOfItems(){
		// Needs onCreate to have assigned the text view, e.g. a quantity of 0 shows "0 items".
		numberOfItemsMyBagTextView.setText(Basket.getTotalProductQuantity() + " items");
	}
}
