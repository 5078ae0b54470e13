/*
 * List screen for a notebook of products with an edit mode: it inflates its layout, binds the
 * header, list and button views, and toggles the Edit, Done and Remove-all buttons. The edit flag
 * is kept in BaseApplication, not in the activity, and setupUI reads it back to choose which
 * buttons show. Leaving edit mode redraws the list and calls loadProducts, an empty hook here that
 * subclasses can override to fill the list.
 */
package com.prinolor.baseactivity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.utils.ActivityUtils;
import com.prinolor.views.HeaderView;
import com.prinolor.views.MainMenuView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Set;

public class ProductListActivity extends ArcadiaListActivity {

    /**
     * Static, so shared by every instance of this class and its subclasses; setupUI clears both on
     * each create.
     */
    protected static ArrayList<String> notebookItemsList = new ArrayList<String>();
    protected static String[] notebookItems = new String[notebookItemsList.size()];

    protected View noItemsLayout;
    protected ListView productListView;

    protected TextView textViewNoItems;
    protected Button doneButtonNotebook;
    protected Button editButtonNotebook;
    protected Button removeAllButton;

    protected TextView viewTitle;

    /**
     * Not assigned in this class.
     */
    protected Set<String> productIds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupUI must run first so loadProducts finds the list and buttons already bound.
        setupUI();
        loadProducts();
    }

    private void setupUI() {
        setContentView(R.layout.product_list);

        MainMenuView mainMenuView = (MainMenuView) findViewById(R.id.left_drawer);
        mainMenuView.setupMainMenuView((DrawerLayout) findViewById(R.id.drawer_layout), findViewById(R.id.header_view_main_menu_button));

        HeaderView header = (HeaderView) findViewById(R.id.header_view);
        header.enableCloseButton();

        notebookItemsList.clear();
        notebookItems = new String[] {};

        productListView = getListView();
        textViewNoItems = (EmojiconTextView) findViewById(R.id.textViewNoItems);
        doneButtonNotebook = (Button) findViewById(R.id.doneButtonNotebook);
        editButtonNotebook = (Button) findViewById(R.id.editButtonNotebook);
        removeAllButton = (Button) findViewById(R.id.removeAllButtonNotebook);
        viewTitle = (TextView) findViewById(R.id.headerTitle);
        noItemsLayout = (View) findViewById(R.id.noNotebookItems);

        // Done starts hidden and the empty-state layout stays hidden; the edit-mode check below
        // then sets the final button visibility.
        doneButtonNotebook.setVisibility(View.GONE);
        noItemsLayout.setVisibility(View.GONE);
        viewTitle.setTypeface(BaseApplication.getTypeface(ProductListActivity.this));

        if (BaseApplication.getInEditModeNotebook()) {
            editButtonNotebook.setVisibility(View.GONE);
            doneButtonNotebook.setVisibility(View.VISIBLE);
            removeAllButton.setVisibility(View.VISIBLE);
        } else {
            doneButtonNotebook.setVisibility(View.GONE);
            removeAllButton.setVisibility(View.GONE);
            editButtonNotebook.setVisibility(View.VISIBLE);
        }

        editButtonNotebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editButtonNotebook.setVisibility(View.GONE);
                doneButtonNotebook.setVisibility(View.VISIBLE);
                removeAllButton.setVisibility(View.VISIBLE);

                BaseApplication.setInEditModeNotebook(true);
                // Redraws the visible rows so they are rebuilt after the edit flag changed.
                productListView.invalidateViews();
            }
        });

        doneButtonNotebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doneButtonNotebook.setVisibility(View.GONE);
                removeAllButton.setVisibility(View.GONE);
                editButtonNotebook.setVisibility(View.VISIBLE);
                BaseApplication.setInEditModeNotebook(false);

                productListView.invalidateViews();
                // Called after the flag is cleared, so a subclass can rebuild the list once
                // editing ends.
                loadProducts();
            }
        });

        ActivityUtils.setupTextViewFont(this, findViewById(R.id.mainNotebook));
    }

    public void loadProducts() {
    }

}
