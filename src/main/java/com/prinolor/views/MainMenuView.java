/*
 * Builds the slide-out navigation drawer. Each constructor refills the shared category tables,
 * inflates the menu layout into itself, and gives the menu rows listeners that close the drawer
 * and then open a screen or the app store page. The drawer itself is not known until
 * setupMainMenuView hands it in, along with the header button that toggles it, so that call must
 * come before any menu row or that button is tapped. The category names and ids are static, so
 * every instance and the static getters read the same two lists.
 */
package com.prinolor.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prinolor.R;
import com.prinolor.screens.HomeActivity;
import com.prinolor.screens.MyAppActivity;
import com.prinolor.screens.MyBagActivity;
import com.prinolor.screens.ScannerActivity;
import com.prinolor.screens.ShopRootCategoriesActivity;
import com.prinolor.screens.StoreLocatorActivity;
import com.prinolor.screens.settings.HelpAndInfoActivity;
import com.prinolor.tracking.GATrackingHelper;
import com.prinolor.utils.ActivityUtils;

import java.util.ArrayList;

/**
 * Main menu view that appears via the slide drawer
 */
public class MainMenuView extends LinearLayout {

    /**
     * Display names, kept in step by index with mainMenuCategoryIdList: index 1 holds "Gents" here
     * and "Gentlemen" there.
     */
    private static ArrayList<String> mainMenuCategoryList;
    private static ArrayList<String> mainMenuCategoryIdList;

    static {
        mainMenuCategoryList = new ArrayList<String>();
        mainMenuCategoryIdList = new ArrayList<String>();
    }

    /**
     * Set only by setupMainMenuView and null until then; every click listener, closeMainMenuDrawer
     * and isDrawerOpen dereference it.
     */
    private DrawerLayout drawerLayout;


    public MainMenuView(Context context) {
        super(context);
        setupDataSourceLists();
        setupUI(context);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDataSourceLists();
        setupUI(context);
    }

    public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupDataSourceLists();
        setupUI(context);
    }

    /**
     * Rebuilds five name/id pairs in a fixed order; a display name and its id may differ, as with
     * "Home" paired with "HomeAccessories_1".
     */
    private void setupDataSourceLists() {
        // The lists are static, so start over for every new instance
        mainMenuCategoryList.clear();
        mainMenuCategoryIdList.clear();

        mainMenuCategoryList.add("Ladies");
        mainMenuCategoryIdList.add("Ladies");

        mainMenuCategoryList.add("Gents");
        mainMenuCategoryIdList.add("Gentlemen");

        mainMenuCategoryList.add("Home");
        mainMenuCategoryIdList.add("HomeAccessories_1");

        mainMenuCategoryList.add("Accessories");
        mainMenuCategoryIdList.add("HomeAccessories_2");

        mainMenuCategoryList.add("Gift Vouchers");
        mainMenuCategoryIdList.add("Gifting");
    }

    private void setupUI(final Context context) {
        ((Activity) context).getLayoutInflater().inflate(R.layout.mainmenu, this);

        // The height matches the parent. The width is whatever has been measured
        // at construction time.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getMeasuredWidth(),RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Every row here passes null extras, so these screens start with no extras; all rows but
        // the rate row go through createClickListener.
        findViewById(R.id.my_bag).setOnClickListener(createClickListener(context, MyBagActivity.class, null));

        findViewById(R.id.shopMenuItem).setOnClickListener(createClickListener(context, ShopRootCategoriesActivity.class, null));
        findViewById(R.id.scanMenuItem).setOnClickListener(createClickListener(context, ScannerActivity.class, null));
        findViewById(R.id.myapp_menuItem).setOnClickListener(createClickListener(context, MyAppActivity.class, null));
        // The rate row opens the app's store listing instead of a screen inside the app.
        findViewById(R.id.my_app_rate).setOnClickListener(createClickListenerForStore(context));
        findViewById(R.id.my_app_help).setOnClickListener(createClickListener(context, HelpAndInfoActivity.class, null));

        findViewById(R.id.homeMenuItem).setOnClickListener(createClickListener(context, HomeActivity.class, null));
        findViewById(R.id.storeLocatorMenuItem).setOnClickListener(createClickListener(context, StoreLocatorActivity.class, null));
        // Called last, after inflation, so it sees the inflated menu's child views.
        ActivityUtils.setupTextViewFont(context, this);
    }

    private String[][] getIntentExtrasForIndex(int index) {
        return new String[][] {
                {"categoryName", mainMenuCategoryList.get(index)},
                {"categoryFrom", "Main"},
                {"categoryId", mainMenuCategoryIdList.get(index)}
        };
    }

    /**
     * The listener closes the drawer first, then starts className with each {key, value} pair of
     * intentExtras added as a string extra; a null array adds none. For example,
     * {{"categoryFrom","Main"}} puts the key "categoryFrom" with the value "Main".
     */
    private OnClickListener createClickListener(final Context context, final Class className, final String[][] intentExtras) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // If we are on the same page, do nothing
                if (!( className.equals(HomeActivity.class ) && context.getClass().equals(HomeActivity.class ))) {
                    Intent intent = new Intent(context, className);
                    if (intentExtras != null) {
                        for (String[] extras : intentExtras) {
                            intent.putExtra(extras[0], extras[1]);
                        }
                    }
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Both store addresses come from string formats filled with this app's package name. The first
     * is tried; if no installed app can handle it, startActivity throws ActivityNotFoundException
     * and the second format is opened instead.
     */
    private OnClickListener createClickListenerForStore(final Context context) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Resources resources = context.getResources();
                try {
                    Uri uri = Uri.parse(resources.getString(R.string.market_url_1_format, context.getPackageName()));
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.market_url_2_format, context.getPackageName())));
                    context.startActivity(intent);
                }
            }
        };
    }

    private OnClickListener createClickListenerForShare(final Context context) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                GATrackingHelper.trackTellAFriendPressed();
                Resources resources = context.getResources();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Add data
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, resources.getString(R.string.tell_a_friend_title));
                String shareText = String.format(resources.getString(R.string.tell_a_friend_text_format), context.getPackageName());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                context.startActivity(Intent.createChooser(shareIntent, "SHARE VIA"));
            }
        };
    }

    /**
     * Stores the drawer for all listeners and makes headerMenuButtonView toggle the left drawer:
     * it opens when closed and closes when open.
     */
    public void setupMainMenuView(DrawerLayout drawerLayout, View headerMenuButtonView) {
        this.drawerLayout = drawerLayout;
        headerMenuButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainMenuView.this.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    MainMenuView.this.drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    MainMenuView.this.drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
    }

    public void closeMainMenuDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * toArray copies, so changes to the returned array do not touch the shared list.
     */
    public static String[] getMainMenuCategoriesArray() {
        return mainMenuCategoryList.toArray(new String[mainMenuCategoryList.size()]);
    }

    /**
     * Returns the shared list itself, so callers see the contents refilled by the next
     * construction.
     */
    public static ArrayList<String> getMainMenuCategories() {
        return mainMenuCategoryList;
    }

    /**
     * Same order as getMainMenuCategoriesArray, so index i in both arrays refers to the same
     * category.
     */
    public static String[] getMainMenuCategoriesIdArray() {
        return mainMenuCategoryIdList.toArray(new String[mainMenuCategoryIdList.size()]);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }
}
