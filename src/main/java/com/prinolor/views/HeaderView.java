/*
 * Builds the app's top bar. It inflates the header layout into itself, shows the bag quantity
 * badge, and wires the store locator and bag icons to open their screens. A screen can then swap
 * the logo for an upper-case title with setTitle. It can also call enableCloseButton to show a
 * close button that finishes the hosting Activity in place of the right-hand layout. The static
 * helpers act on an Activity's whole view tree rather than on an instance, so they work wherever
 * the header's ids appear in that Activity's layout.
 */
package com.prinolor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.model.Basket;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.screens.StoreLocatorActivity;

/**
 * Header view located at the top of the screen
 */
public class HeaderView extends LinearLayout {

    /**
     * Kept from setupUI so setTitle can load the typeface and the close button can finish the
     * Activity; it is the same object the constructor received.
     */
    private Context context;

    public HeaderView(Context context) {
        super(context);
        setupUI(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupUI(context);
    }

    /**
     * The context must be an Activity, or the cast throws. The layout is inflated into this view,
     * so the lookups below search only this header. The badge shows the total quantity in the bag,
     * as updateBagCounter does.
     */
    private void setupUI(final Context context) {
        this.context = context;
        ((Activity) context).getLayoutInflater().inflate(R.layout.header_view, this);

        TextView bagQuantityBadge = (TextView) findViewById(R.id.mybagQuantity);
        bagQuantityBadge.setText("" + Basket.getTotalProductQuantity());
        // The text counts total product quantity while visibility counts list entries, so the
        // badge is hidden only when the bag list is empty.
        bagQuantityBadge.setVisibility(Basket.getMyBagList().size() > 0 ? View.VISIBLE : View.GONE);

        findViewById(R.id.header_view_store_locator_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreLocatorActivity.class);
                context.startActivity(intent);
            }
        });
        findViewById(R.id.header_view_bag_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyBagActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * title must not be null; it is upper-cased with the default locale before display.
     */
    public void setTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.headerTitle);
        titleTextView.setText(title.toUpperCase());
        titleTextView.setTypeface(BaseApplication.getTypeface(context));
        titleTextView.setVisibility(View.VISIBLE);
        findViewById(R.id.headerLogo).setVisibility(View.GONE);
    }

    public void enableCloseButton() {
        View closeButton = findViewById(R.id.header_view_close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        closeButton.setVisibility(View.VISIBLE);
        findViewById(R.id.header_view_right_layout).setVisibility(View.GONE);
    }

    /**
     * Does the same steps as setTitle, but looks the views up from the Activity, so no HeaderView
     * reference is needed.
     */
    public static void setupHeaderView(Activity context, String title) {
        TextView headerTitle = (TextView) context.findViewById(R.id.headerTitle);
        headerTitle.setText(title.toUpperCase());
        headerTitle.setTypeface(BaseApplication.getTypeface(context));
        headerTitle.setVisibility(View.VISIBLE);
        context.findViewById(R.id.headerLogo).setVisibility(View.GONE);
    }

    /**
     * Only the badge text is refreshed here; its visibility is left as setupUI set it.
     */
    public static void updateBagCounter(Activity context) {
        ((TextView) context.findViewById(R.id.mybagQuantity)).setText("" + Basket.getTotalProductQuantity());
    }
}
