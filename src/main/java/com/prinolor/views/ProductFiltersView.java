/*
 * Provides a slide-in refine panel that lets the user narrow a product list by size, colour and
 * price range and pick a sort order, then hands the result to the hosting activity.
 * displayFilterOptions copies the products and starts RefineTask, which gathers the sizes, colours
 * and price bounds off the UI thread. Tapping a refine row builds that row's adapter on first use
 * and shows its panel through hideViews. Each selection change calls updateNumberOfItems, which
 * reruns filterProductList to show a live count. Applying or dismissing closes the view and passes
 * filterProductList's result to the context, which must be an Activity that implements
 * ProductFiltersResponder.
 */
package com.prinolor.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinolor.BaseApplication;
import com.prinolor.R;
import com.prinolor.adapters.BaseColorAdapter;
import com.prinolor.adapters.ColourImagesAdapter;
import com.prinolor.adapters.SizeRefineSelectionAdapter;
import com.prinolor.adapters.SortBySelectionAdapter;
import com.prinolor.model.JWColor;
import com.prinolor.model.Product;
import com.prinolor.utils.RLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

/**
 * Inflates the productfilters layout into itself. The click listeners, RefineTask and
 * filterProductList all read and write the same fields below.
 */
public class ProductFiltersView
        extends RelativeLayout
{
    private static final String TAG                           = "ProductFiltersView";
    /**
     * These are panel indices passed to hideViews. HIDE_ALL_VIEWS matches none of the four panels,
     * so all of them and the result count are hidden.
     */
    private static final int HIDE_ALL_VIEWS                   = 0;
    private static final int SHOW_VIEW_SIZES                   = 1;
    private static final int SHOW_VIEW_COLOURS                 = 2;
    private static final int SHOW_VIEW_PRICES                  = 3;
    private static final int SHOW_VIEW_SORT_BY                 = 4;
    /**
     * The order matters: SortBySelectionAdapter reports the chosen index, and filterProductList
     * maps 0 to price ascending, 1 to price descending, 2 to name A to Z and 3 to name Z to A.
     */
    private static final String[]    SORT_BY_OPTIONS          = new String[]
            { "Price: Low To High", "Price: High To Low", "Alphabetical: A to Z", "Alphabetical: Z to A" };
    private        TextView          refineSizesButton;
    private        TextView          refineSizesSelection;
    private        TextView          refineColoursButton;
    private        TextView          refineColoursSelectionTextView;
    private        TextView          refinePricesButton;
    private        TextView          refinePricesSelection;
    private        TextView          refineSortByButton;
    private        TextView          refineSortBySelection;
    private        ListView          sizesRefineListView;
    private        GridView          coloursRefineGridView;
    private        RelativeLayout    priceRefineRelativeLayout;
    private        ListView          sortbyRefineListView;
    private        LinearLayout      filtersFooter;
    private        TextView          clearFilterOptions;
    private        TextView          clearAllFilterOptions;
    private        TextView          applyFilterOptions;
    private        RelativeLayout    blackOverlay;
    private        ArrayList<Product>  productList;
    private        Context           context;
    /**
     * showRefine records whether the view is open, which lets displayFilterOptions act as a
     * toggle. At most one of the four panel flags is true; hideViews sets them together, and the
     * clear button and its label read them.
     */
    private boolean showRefine = false;
    private boolean showRefineSize   = false;
    private boolean showRefineColour = false;
    private boolean showRefinePrice  = false;
    private boolean showRefineSortBy = false;
    /**
     * RefineTask fills these from the current product list, and the size and colour adapters read
     * them when they are first built.
     */
    private ArrayList<JWColor> colorTypesList         = new ArrayList<JWColor>();
    private ArrayList<String>  sizeTypesList          = new ArrayList<String>();
    /**
     * These are sentinels: MAX_VALUE and -MAX_VALUE mean the bounds are not computed yet.
     * getPriceRange fills the bounds only while the selected pair still equals the sentinels, and
     * clearFiltersListAdapters restores them.
     */
    private float              minPrice               = Float.MAX_VALUE;
    /**
     * This is declared after the bound it copies, so it starts at the same sentinel.
     * filterProductList treats any difference between a selected value and its bound as a chosen
     * price filter.
     */
    private float              selectedMinPrice       = minPrice;
    private float              maxPrice               = -Float.MAX_VALUE;
    private float              selectedMaxPrice       = maxPrice;
    private TextView           minPriceTextView;
    private TextView           maxPriceTextView;
    private LinearLayout       numberOfItemsLienarLayout;
    private TextView           numberOfItems;
    private ProgressDialog     loadingProgressDialog;
    /**
     * Set by each filterProductList: whether a size, colour, sort or narrowed price range is chosen.
     */
    private boolean            filterChosen;

    /**
     * Each constructor stores the context and builds the UI. The context must be an Activity,
     * because setupUI casts it to get a layout inflater.
     */
    public ProductFiltersView(Context context)
    {
        super(context);
        this.context = context;
        setupUI(context);
    }

    public ProductFiltersView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setupUI(context);
    }

    public ProductFiltersView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        setupUI(context);
    }

    /**
     * Asks each product to build its colours and collects all of them, keeping duplicates. Repeats
     * are removed later, when the colour grid is built.
     */
    private static ArrayList<JWColor> getProductsColours(ArrayList<Product> productList)
    {
        ArrayList<JWColor> colorTypesList = new ArrayList<JWColor>();

        for (Product product : productList)
        {
            product.buildProductColors();
            colorTypesList.addAll(product.getColors());
        }

        return colorTypesList;
    }

    /**
     * Asks each product to build its SKUs, then returns each distinct size once, in order of first
     * appearance across the products.
     */
    private static ArrayList<String> getProductsSizes(ArrayList<Product> productList)
    {
        ArrayList<String> typesList = new ArrayList<String>();

        for (Product product : productList)
        {

            product.buildProductSKUs();
            ArrayList<String> sizesForProduct = product.getSizesForProduct();

            for (String size : sizesForProduct)
            {
                // The raw size "000" is listed as Product.SIZE_ONE. Products keep the raw value,
                // so filterProductList adds "000" back whenever SIZE_ONE is chosen.
                if (size.equals("000"))
                {
                    size = Product.SIZE_ONE;
                }

                // Sizes containing "Out" are left off the list, and the contains check keeps each
                // size once. For example, raw sizes [8, 10] and [10, 12] give [8, 10, 12].
                if (!size.contains("Out") && !typesList.contains(size))
                {
                    typesList.add(size);
                }
            }
        }

        return typesList;
    }

    /**
     * Finds every child view, applies the app typeface and wires the listeners. The footer starts
     * hidden and appears once a panel is opened.
     */
    private void setupUI(final Context context)
    {
        ((Activity) context).getLayoutInflater()
                            .inflate(R.layout.productfilters, this);

        View refineSizesLayout = findViewById(R.id.refineSizesButtonLayout);
        refineSizesButton = (TextView) findViewById(R.id.refineSizesButton);
        refineSizesSelection = (TextView) findViewById(R.id.refineSizesSelection);

        View refineColoursLayout = findViewById(R.id.refineColoursButtonLayout);
        refineColoursButton = (TextView) findViewById(R.id.refineColoursButton);
        refineColoursSelectionTextView = (TextView) findViewById(R.id.refineColoursSelection);

        View refinePricesLayout = findViewById(R.id.refinePricesButtonLayout);
        refinePricesButton = (TextView) findViewById(R.id.refinePricesButton);
        refinePricesSelection = (TextView) findViewById(R.id.refinePricesSelection);

        View refineSortByLayout = findViewById(R.id.refineSortByButtonLayout);
        refineSortByButton = (TextView) findViewById(R.id.refineSortByButton);
        refineSortBySelection = (TextView) findViewById(R.id.refineSortBySelection);

        sizesRefineListView = (ListView) findViewById(R.id.filtersListViewSizes);
        coloursRefineGridView = (GridView) findViewById(R.id.filtersColoursGrid);
        priceRefineRelativeLayout = (RelativeLayout) findViewById(R.id.filtersPriceRefineLayout);
        sortbyRefineListView = (ListView) findViewById(R.id.filtersListViewSortBy);

        numberOfItemsLienarLayout = (LinearLayout) findViewById(R.id.numberOfItemsLienarLayout);
        numberOfItems = (TextView) findViewById(R.id.numberOfItems);
        filtersFooter = (LinearLayout) findViewById(R.id.filtersFooter);
        clearFilterOptions = (TextView) findViewById(R.id.clearSort);
        clearAllFilterOptions = (TextView) findViewById(R.id.clearAll);
        applyFilterOptions = (TextView) findViewById(R.id.applySort);
        blackOverlay = (RelativeLayout) findViewById(R.id.blackOverlay);

        minPriceTextView = (TextView) findViewById(R.id.filtersMinPriceRefine);
        maxPriceTextView = (TextView) findViewById(R.id.filtersMaxPriceRefine);

        refineSizesButton.setTypeface(BaseApplication.getTypeface(context));
        refineSizesSelection.setTypeface(BaseApplication.getTypeface(context));
        refineColoursButton.setTypeface(BaseApplication.getTypeface(context));
        refineColoursSelectionTextView.setTypeface(BaseApplication.getTypeface(context));
        refinePricesButton.setTypeface(BaseApplication.getTypeface(context));
        refinePricesSelection.setTypeface(BaseApplication.getTypeface(context));
        refineSortByButton.setTypeface(BaseApplication.getTypeface(context));
        refineSortBySelection.setTypeface(BaseApplication.getTypeface(context));

        clearFilterOptions.setTypeface(BaseApplication.getTypeface(context));
        clearAllFilterOptions.setTypeface(BaseApplication.getTypeface(context));
        applyFilterOptions.setTypeface(BaseApplication.getTypeface(context));

        filtersFooter.setVisibility(View.GONE);

        refineSizesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The adapter is built only once per product list, so selections survive closing
                // and reopening the panel. clearFiltersListAdapters sets it back to null to force
                // a rebuild.
                if (sizesRefineListView.getAdapter() == null)
                {
                    setupSizeRefineListAdapter();
                }

                hideViews(SHOW_VIEW_SIZES);
            }
        });

        refineColoursLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (coloursRefineGridView.getAdapter() == null)
                {
                    setupColoursRefineGridAdapter();
                }
                hideViews(SHOW_VIEW_COLOURS);
            }
        });

        refinePricesLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the other rows, the price bar is refreshed on every tap, so it picks up
                // bounds computed since the last tap.
                setupPriceRangeSeekBar();

                hideViews(SHOW_VIEW_PRICES);
            }
        });

        refineSortByLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (sortbyRefineListView.getAdapter() == null)
                {
                    setupSortbyRefineListAdapter();
                }

                hideViews(SHOW_VIEW_SORT_BY);
            }
        });

        clearFilterOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clears only the panel that is currently open. With no panel open nothing is
                // cleared, but the count is still refreshed.
                if (showRefineSize)
                {
                    clearSelectedSizes();
                }
                else if (showRefineColour)
                {
                    clearSelectedColours();
                }
                else if (showRefinePrice)
                {
                    clearSelectedPriceRange();
                }
                else if (showRefineSortBy)
                {
                    clearSelectedSortBy();
                }
                updateNumberOfItems();
            }
        });

        clearAllFilterOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearAllSelection();
                updateNumberOfItems();
            }
        });

        // The apply button and the dimmed overlay share this listener, so tapping outside the
        // panel also applies the filters. The view is closed first, then the filtered list goes to
        // the responder; an empty list means no filter was chosen.
        View.OnClickListener applyFilterClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideProductFiltersView();
                ArrayList<Product> filteredProductList = filterProductList();
                ((ProductFiltersResponder) ProductFiltersView.this.context).applyFilterChanges(filteredProductList);
            }
        };

        applyFilterOptions.setOnClickListener(applyFilterClickListener);
        blackOverlay.setOnClickListener(applyFilterClickListener);

        // Taking the click here stops taps on the price area from reaching the views behind it.
        priceRefineRelativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Eat click on seek bar.
            }
        });
    }

    /**
     * Builds the size list from sizeTypesList, so it relies on RefineTask having finished. The
     * adapter writes its summary into refineSizesSelection and calls back to recount after each
     * change.
     */
    protected void setupSizeRefineListAdapter()
    {
        if (sizesRefineListView != null && refineSizesSelection != null)
        {
            refineSizesSelection = (TextView) findViewById(R.id.refineSizesSelection);

            sizesRefineListView = (ListView) findViewById(R.id.filtersListViewSizes);
            sizesRefineListView.setAdapter(new SizeRefineSelectionAdapter((Activity) this.context, sizeTypesList, refineSizesSelection, new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    updateNumberOfItems();
                    return null;
                }
            }));
        }
    }

    /**
     * Builds the colour grid from colorTypesList. The callable lets a tap on a swatch refresh the
     * result count.
     */
    protected void setupColoursRefineGridAdapter()
    {
        if (coloursRefineGridView != null && refineColoursSelectionTextView != null)
        {
            coloursRefineGridView = (GridView) findViewById(R.id.filtersColoursGrid);
            refineColoursSelectionTextView = (TextView) findViewById(R.id.refineColoursSelection);

            BaseAdapter adapter;

            final Callable<Void> callable = new Callable<Void>()
            {
                @Override
                public Void call() throws Exception
                {
                    updateNumberOfItems();
                    return null;
                }
            };

            ArrayList<String> colorValues = new ArrayList<String>();
            ArrayList<String> colorNames  = new ArrayList<String>();

            for (JWColor color : colorTypesList)
            {
                // Colours with an empty RGB are skipped. RGB values and names are deduplicated
                // separately, each keeping first-appearance order, and both lists go to
                // ColourImagesAdapter.
                if (!color.getColorRGB()
                          .equalsIgnoreCase(""))
                {
                    String rgb  = color.getColorRGB();
                    String name = color.getColorName();

                    if (!colorValues.contains(rgb))
                    {
                        colorValues.add(rgb);
                    }
                    if (!colorNames.contains(name))
                    {
                        colorNames.add(name);
                    }
                }
            }

            adapter = new ColourImagesAdapter(context, colorValues, colorNames, refineColoursSelectionTextView, callable);

            coloursRefineGridView.setAdapter(adapter);
        }
    }

    /**
     * Reopens the bar at the current selection. Each float goes to text and parses back unchanged,
     * so a selection of 8.99 to 30.0 is shown on the bar as 8 to 30.
     */
    protected void setupPriceRangeSeekBar()
    {
        String minTxt = "" + selectedMinPrice;
        String maxTxt = "" + selectedMaxPrice;

        if (minTxt.equals("") || maxTxt.equals(""))
        {
            updateSeekBar();
        }
        else
        {
            updateSeekBar(Float.parseFloat(minTxt), Float.parseFloat(maxTxt));
        }
    }

    /**
     * Gives the sort list the fixed SORT_BY_OPTIONS. The adapter writes the chosen option into
     * refineSortBySelection.
     */
    protected void setupSortbyRefineListAdapter()
    {
        if (sortbyRefineListView != null && refineSortBySelection != null)
        {
            sortbyRefineListView = (ListView) findViewById(R.id.filtersListViewSortBy);
            refineSortBySelection = (TextView) findViewById(R.id.refineSortBySelection);

            sortbyRefineListView.setAdapter(new SortBySelectionAdapter((Activity) context, SORT_BY_OPTIONS, refineSortBySelection));
        }
    }

    /**
     * Opens the view if it is closed, or closes it without applying if it is open. The list is
     * copied, so later changes to the caller's list don't change what is filtered. The panels and
     * price range keep what they held for an earlier list unless clearFiltersListAdapters ran
     * first.
     */
    public void displayFilterOptions(Activity activityContext, ArrayList<Product> productList)
    {
        this.context = activityContext;
        this.productList = new ArrayList<Product>(productList);

        RefineTask refineTaskAsyncTask = new RefineTask();
        refineTaskAsyncTask.execute();

        if (!showRefine)
        {
            showMyself();
        }
        else
        {
            hideProductFiltersView();
        }
    }

    /**
     * Closes the view and applies the current selections, just as the apply button does.
     */
    public void dismissFilterOptions()
    {
        hideProductFiltersView();
        ((ProductFiltersResponder) this.context).applyFilterChanges(filterProductList());
    }

    /**
     * Scans now prices only while no range has been selected. For example, prices 12.50, 30.00 and
     * 8.99 give bounds of 8.99 to 30.00, which also become the selected range. With an empty list,
     * both bounds stay at their sentinels.
     */
    private void getPriceRange(ArrayList<Product> productList)
    {
        if (selectedMinPrice == Float.MAX_VALUE && selectedMaxPrice == -Float.MAX_VALUE)
        {
            for (Product product : productList)
            {
                if (product.getNowPrice() > maxPrice)
                {
                    maxPrice = product.getNowPrice();
                }

                if (product.getNowPrice() < minPrice)
                {
                    minPrice = product.getNowPrice();
                }
            }

            selectedMinPrice = minPrice;
            selectedMaxPrice = maxPrice;
        }
    }

    /**
     * Tells the responder the view opened, marks it open and shows it with the overlay. The footer
     * stays hidden until a panel is opened.
     */
    private void showMyself()
    {
        ((ProductFiltersResponder) context).filtersViewDidOpen();

        showRefine = true;

        this.setVisibility(View.VISIBLE);
        blackOverlay.setVisibility(View.VISIBLE);
        filtersFooter.setVisibility(View.GONE);
    }

    /**
     * Tells the responder the view closed, marks it closed, and hides every panel before hiding
     * the overlay.
     */
    private void hideProductFiltersView()
    {
        ((ProductFiltersResponder) context).filtersViewDidClose();

        showRefine = false;

        this.setVisibility(View.GONE);

        hideViews(HIDE_ALL_VIEWS);

        blackOverlay.setVisibility(View.GONE);
    }

    /**
     * Shows the panel matching position and hides the other three; HIDE_ALL_VIEWS hides all four
     * along with the count. The flags are set before the clear label is chosen, because
     * updateClearButtonText reads them.
     */
    private void hideViews(Integer position)
    {

        filtersFooter.setVisibility(View.VISIBLE);

        showRefineSize = (position == SHOW_VIEW_SIZES);
        showRefineColour = (position == SHOW_VIEW_COLOURS);
        showRefinePrice = (position == SHOW_VIEW_PRICES);
        showRefineSortBy = (position == SHOW_VIEW_SORT_BY);

        // The count is recomputed whenever a panel opens, so it reflects selections made in the
        // other panels.
        if (showRefineSize || showRefineColour || showRefinePrice || showRefineSortBy)
        {
            updateNumberOfItems();
            numberOfItemsLienarLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            numberOfItemsLienarLayout.setVisibility(View.GONE);
        }

        updateClearButtonText();

        sizesRefineListView.setVisibility(position == SHOW_VIEW_SIZES ? View.VISIBLE : View.GONE);
        coloursRefineGridView.setVisibility(position == SHOW_VIEW_COLOURS ? View.VISIBLE : View.GONE);
        priceRefineRelativeLayout.setVisibility(position == SHOW_VIEW_PRICES ? View.VISIBLE : View.GONE);
        sortbyRefineListView.setVisibility(position == SHOW_VIEW_SORT_BY ? View.VISIBLE : View.GONE);

    }

    /**
     * Picks the clear label from whichever panel flag is set, falling back to the sort label when
     * none is set.
     */
    private void updateClearButtonText()
    {
        String clearText = context.getString(R.string.refine_clear_sort);

        if (showRefineSize)
        {
            clearText = context.getString(R.string.refine_clear_sizes);
        }
        else if (showRefineColour)
        {
            clearText = context.getString(R.string.refine_clear_colours);
        }
        else if (showRefinePrice)
        {
            clearText = context.getString(R.string.refine_clear_prices);
        }
        else if (showRefineSortBy)
        {
            clearText = context.getString(R.string.refine_clear_sort);
        }

        clearFilterOptions.setText(clearText);
    }

    /**
     * Does nothing if the size adapter was never built. invalidateViews redraws the rows so they
     * show the cleared state.
     */
    private void clearSelectedSizes()
    {
        if (sizesRefineListView.getAdapter() != null)
        {
            ((SizeRefineSelectionAdapter) sizesRefineListView.getAdapter()).clearSelectedSizes();
            sizesRefineListView.invalidateViews();
        }
    }

    private void clearSelectedColours()
    {
        if (coloursRefineGridView.getAdapter() != null)
        {
            ((BaseColorAdapter) coloursRefineGridView.getAdapter()).clearSelectedColors();
            coloursRefineGridView.invalidateViews();
        }
    }

    /**
     * Resets the selection to the full bounds and rebuilds the bar at them.
     */
    private void clearSelectedPriceRange()
    {
        selectedMinPrice = minPrice;
        selectedMaxPrice = maxPrice;
        updateSeekBar();
    }

    private void updateSeekBar()
    {
        updateSeekBar(minPrice, maxPrice);
    }

    /**
     * Reuses the bar already in the layout while its absolute bounds still match the truncated
     * price bounds; otherwise it makes a new bar. For example, when a new list moves the bounds
     * from 8–30 to 5–60, the old bar is replaced.
     */
    private void updateSeekBar(float selectedMin, float selectedMax)
    {
        ViewGroup           layout  = (ViewGroup) findViewById(R.id.filtersSeekBarLinearLayout);
        RangeSeekBarView<Integer> seekBar;

        if (layout.getChildCount() == 0)
        {
            seekBar = createPriceRangeSeekBar();
        }
        else
        {
            seekBar = (RangeSeekBarView) layout.getChildAt(0);

            if ((seekBar.getAbsoluteMinValue() != (int) minPrice) || (seekBar.getAbsoluteMaxValue() != (int) maxPrice))
            {
                seekBar = createPriceRangeSeekBar();
            }
        }

        selectedMinPrice = selectedMin;
        selectedMaxPrice = selectedMax;

        seekBar.setSelectedMinValue((int) selectedMin);
        seekBar.setSelectedMaxValue((int) selectedMax);

        updatePriceRangeTextViews(selectedMin, selectedMax);

        if (selectedMin > minPrice || selectedMax < maxPrice)
        {
            refinePricesSelection.setText("£" + (int)selectedMin + " - £" + (int)selectedMax);
        }

        // Removing all children before adding keeps exactly one bar in the layout, which the
        // getChildAt(0) lookup relies on.
        layout.removeAllViews();
        layout.addView(seekBar);
        seekBar.invalidate();

        updateNumberOfItems();
    }

    /**
     * The bar works in whole pounds because its bounds are truncated, so prices from 8.99 to 30.50
     * give a bar from 8 to 30.
     */
    private RangeSeekBarView<Integer> createPriceRangeSeekBar()
    {
        RangeSeekBarView<Integer> seekBar = new RangeSeekBarView<Integer>((int) minPrice, (int) maxPrice, context);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBarView.OnRangeSeekBarChangeListener<Integer>()
        {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBarView<?> bar, Integer minValue, Integer maxValue)
            {
                // For example, with bounds of 8.99 to 30.50 and the bar left at 8 and 30, the
                // selection becomes 8 and 30.50, so every product still passes the price check.
                updatePriceRangeTextViews(minValue, maxValue);

                // Values from the bar are whole numbers, and they become the selected range that
                // filtering uses. The bar's top stands for the highest price itself, which may
                // have pence.
                selectedMinPrice = minValue;
                selectedMaxPrice = maxValue == (int) maxPrice ? maxPrice : maxValue;

                updateNumberOfItems();
            }

            @Override
            public void onRangeSeekBarValuesDidUpdate(RangeSeekBarView<?> bar, Integer minValue, Integer maxValue)
            {
                updatePriceRangeTextViews(minValue, maxValue);
            }
        });

        return seekBar;
    }

    /**
     * The labels show truncated whole pounds, so 30.50 reads as 30.
     */
    private void updatePriceRangeTextViews(float selectedMin, float selectedMax)
    {
        minPriceTextView.setText("From: £ " + (int) selectedMin);
        maxPriceTextView.setText("To: £ " + (int) selectedMax);
        refinePricesSelection.setText("£" + (int)selectedMin + " - £" + (int)selectedMax);
    }

    /**
     * Does nothing if the sort adapter was never built. Otherwise it clears the chosen position
     * and redraws the rows.
     */
    private void clearSelectedSortBy()
    {
        if (sortbyRefineListView.getAdapter() != null)
        {
            ((SortBySelectionAdapter) sortbyRefineListView.getAdapter()).clearSelectedSortByPosition();
            sortbyRefineListView.invalidateViews();
        }
    }

    /**
     * Clears each panel in turn. Panels that were never opened are skipped by their own null
     * checks, while the price range is reset every time.
     */
    private void clearAllSelection()
    {
        clearSelectedSizes();
        clearSelectedColours();
        clearSelectedPriceRange();
        clearSelectedSortBy();
    }

    /**
     * Drops all three adapters and restores the price sentinels, so the next displayFilterOptions
     * rebuilds the panels and bounds from its own list. The summary labels go back to their
     * default texts.
     */
    public void clearFiltersListAdapters()
    {
        if (sizesRefineListView != null)
        {
            sizesRefineListView.setAdapter(null);
        }

        if (coloursRefineGridView != null)
        {
            coloursRefineGridView.setAdapter(null);
        }

        minPrice = Float.MAX_VALUE;
        maxPrice = -Float.MAX_VALUE;
        selectedMinPrice = minPrice;
        selectedMaxPrice = maxPrice;

        if (sortbyRefineListView != null)
        {
            sortbyRefineListView.setAdapter(null);
        }

        refineSizesSelection.setText(R.string.sort_size_default_message);
        refineColoursSelectionTextView.setText(R.string.sort_color_default_message);
        refineSortBySelection.setText(R.string.sort_by_default_message);
    }

    /**
     * Reads selections from whichever adapters exist and treats a missing adapter as no selection.
     * A product must match at least one chosen size, at least one chosen colour by RGB, and the
     * selected price range; the survivors are sorted if a sort is chosen.
     */
    private ArrayList<Product> filterProductList()
    {
        ArrayList<Product> filteredList;

        // Without a product list there is nothing to filter, so an empty list is returned and
        // filterChosen keeps its earlier value.
        if (productList == null)
        {
            filteredList = new ArrayList<Product>();
        }
        else
        {
            ArrayList<String> selectedSizes  = new ArrayList<String>();
            ArrayList<String> selectedColors = new ArrayList<String>();
            int                selectedPositionsSortBy = -1;

            ListAdapter sizeFilterAdapter   = sizesRefineListView.getAdapter();
            ListAdapter colorFilterAdapter  = coloursRefineGridView.getAdapter();
            ListAdapter sortByFilterAdapter = sortbyRefineListView.getAdapter();

            if (sizeFilterAdapter != null)
            {
                selectedSizes = ((SizeRefineSelectionAdapter) sizeFilterAdapter).getSelections();
                // For example, a selection of [SIZE_ONE] becomes [SIZE_ONE, "000"], so products
                // that still hold the raw size match.
                if (selectedSizes.contains(Product.SIZE_ONE))
                {
                    selectedSizes.add("000");
                }
            }

            if (colorFilterAdapter != null)
            {
                selectedColors = ((BaseColorAdapter) colorFilterAdapter).getSelectedColors();
            }

            if (sortByFilterAdapter != null)
            {
                selectedPositionsSortBy = ((SortBySelectionAdapter) sortByFilterAdapter).getSelectedSortByPosition();
            }

            RLog.d("APPLY SIZES:", selectedSizes.toString());
            RLog.d("APPLY COLOURS:", selectedColors.toString());
            RLog.d("APPLY MIN PRICE:", "" + selectedMinPrice);
            RLog.d("APPLY MAX PRICE:", "" + selectedMaxPrice);
            RLog.d("APPLY SORT BY", "" + selectedPositionsSortBy);

            filteredList = new ArrayList<Product>();

            // If no size, colour or sort is chosen and the price range is the full range, no
            // product is copied and the returned list is empty: the responder then shows the
            // whole list again.
            filterChosen = selectedSizes.size() != 0 || selectedColors.size() != 0 ||
                    selectedMinPrice != minPrice || selectedMaxPrice != maxPrice ||
                    selectedPositionsSortBy != -1;
            if (filterChosen)
            {
                for (Product product : productList)
                {
                    // The size check runs only when sizes are chosen; otherwise every product
                    // passes this step.
                    if (selectedSizes.size() > 0)
                    {
                        boolean productHasSize = false;

                        for (String selectedSize : selectedSizes)
                        {
                            if (product.getSizesForProduct()
                                       .contains(selectedSize))
                            {
                                productHasSize = true;
                                break;
                            }
                        }

                        if (!productHasSize)
                        {
                            continue;
                        }
                    }

                    if (selectedColors.size() > 0)
                    {
                        boolean foundColorMatch = false;
                        // The loop doesn't stop at the first match; any one matching colour is
                        // enough to keep the product.
                        for (JWColor color : product.getColors())
                        {
                            if (selectedColors.contains(color.getColorRGB()))
                            {
                                foundColorMatch = true;
                            }
                        }

                        if (!foundColorMatch)
                        {
                            continue;
                        }
                    }

                    float nowPrice = product.getNowPrice();
                    // The negated comparisons make both bounds inclusive. With a range of 10 to
                    // 20, products at 10 and 20 pass and one at 20.01 does not.
                    if (!(nowPrice < selectedMinPrice) && !(nowPrice > selectedMaxPrice))
                    {
                        filteredList.add(product);
                    }
                }

                Comparator<Product> comparator = null;

                // Choosing only a sort still sets filterChosen, so every product in range is
                // copied and then sorted. Collections.sort is stable, so ties keep their filtered
                // order.
                switch (selectedPositionsSortBy)
                {
                    case -1:
                    {
                        //No Selection
                        break;
                    }
                    case 0:
                    {
                        //Price Ascending
                        comparator = new Comparator<Product>()
                        {
                            @Override
                            public int compare(Product pA, Product pB)
                            {
                                return pA.getNowPrice() > pB.getNowPrice()
                                       ? 1
                                       : pA.getNowPrice() < pB.getNowPrice()
                                         ? -1
                                         : 0;

                            }
                        };
                        break;
                    }
                    case 1:
                    {
                        //Price Descending
                        comparator = new Comparator<Product>()
                        {
                            @Override
                            public int compare(Product pA, Product pB)
                            {
                                return pA.getNowPrice() < pB.getNowPrice()
                                       ? 1
                                       : pA.getNowPrice() > pB.getNowPrice()
                                         ? -1
                                         : 0;
                            }
                        };

                        break;
                    }
                    case 2:
                    {
                        //Alphabetic A - Z
                        comparator = new Comparator<Product>()
                        {
                            @Override
                            public int compare(Product pA, Product pB)
                            {
                                // Names are compared ignoring case, so "apple" and "Apple" tie and
                                // keep their order.
                                return pA.getName()
                                         .compareToIgnoreCase(pB.getName());
                            }
                        };

                        break;
                    }
                    case 3:
                    {
                        //Alphabetic Z - A
                        comparator = new Comparator<Product>()
                        {
                            @Override
                            public int compare(Product pA, Product pB)
                            {
                                return pB.getName()
                                         .compareToIgnoreCase(pA.getName());
                            }
                        };

                        break;
                    }
                }

                if (comparator != null)
                {
                    Collections.sort(filteredList, comparator);
                }
            }
        }

        return filteredList;
    }

    /**
     * Recounts by running the full filter; with nothing chosen every product counts. One match
     * shows "1 result", and any other count, including 0, shows "N results".
     */
    public void updateNumberOfItems()
    {
        ArrayList<Product> filteredList = filterProductList();

        if (productList == null)
        {
            numberOfItems.setText("");
        }
        else
        {
            // For example, with 40 products and nothing chosen, filterProductList returns an empty
            // list, so the count comes from productList and reads "40 results".
            int count = filterChosen ? filteredList.size() : productList.size();
            numberOfItems.setText(count + " result" + (count == 1 ? "" : "s"));

            context.getResources();
        }
    }

    /**
     * The hosting context implements this interface. applyFilterChanges receives the filtered
     * list, which is empty when nothing is chosen, and the open and close calls come from
     * showMyself and hideProductFiltersView.
     */
    public interface ProductFiltersResponder
    {
        void applyFilterChanges(ArrayList<Product> filteredList);

        void filtersViewDidOpen();

        void filtersViewDidClose();
    }

    /**
     * onPreExecute shows an indeterminate progress dialog on the UI thread. doInBackground
     * computes the sizes, colours and price bounds off the UI thread, and onPostExecute dismisses
     * the dialog back on the UI thread.
     */
    private class RefineTask
            extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingProgressDialog = ProgressDialog.show(context, "", "Loading", true);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // New lists are assigned rather than filled in place, so adapters built earlier keep
            // the lists they were given.
            colorTypesList = getProductsColours(productList);
            sizeTypesList = getProductsSizes(productList);
            getPriceRange(productList);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            loadingProgressDialog.dismiss();
        }
    }
}
