/*
 * Shows a two-tab pager of dashboard items, features on the first tab and controls on the second,
 * and hands the tapped item's id to an ItemSelectionCallback. configure must run before the pages
 * are built, since page creation reads the item source, the callback and the highlighted id. An
 * item whose id is above 1000 and which the callback already has is shown disabled, and tapping it
 * shows a toast instead of adding it. The dialog dismisses itself only when the callback reports a
 * successful add.
 */
package com.dradenia.locus.features.dashboard;

import common.CustomDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.List;

import o.ActivityBase;
import app.DashboardItems;
import o.ErrorLogger;
import o.IconFactory;
import o.MenuListBuilder;
import o.ResourceStrings;
import o.SpinnerItem;
import o.ResourceUtils;

import o.TransformViewPager;
import kotlin.Unit;
import o.TabLayoutView;
import o.BasePagerAdapter;

/**
 * Dialog used for item(s) selection.
 */
public class DashboardChooseItemDialog extends DialogFragmentEx {

    /** Activity instance */
    private ActivityBase host;

    /** listener for getting data back */
    private ItemSelectionCallback selectionCallback;

    /** current dashboard source */
    private DashboardItems.Profile itemSource;

    /** custom ID for item filter*/
    private int targetItemId;

    /**
     * The host context must be an ActivityBase; any other type makes this cast throw.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // store activity reference
        this.host = (ActivityBase)context;
    }

    /**
     * Stores what the pager pages read when they are created, so it has to be called before the
     * dialog's pages are built.
     */
    public void configure(DashboardItems.Profile source, ItemSelectionCallback targetFragment, int customId) {
        itemSource = source;
        selectionCallback = targetFragment;
        targetItemId = customId;
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // prepare basic view
        @SuppressLint("InflateParams")
        View  v = View.inflate(host, R.layout.view_viewpager_with_tabs, null);

        // setup view pager
        TransformViewPager mViewPager = (TransformViewPager)v.findViewById(
        		R.id.view_pager);
        // The adapter is an inner class, so it reads the host and the fields set by configure
        // directly.
        mViewPager.setAdapter(new ItemsPagerAdapter());
        final TabLayoutView mTabLayout = (TabLayoutView)v.findViewById(R.id.tab_layout_view_pager);
        mTabLayout.setupWithViewPager(mViewPager);
        // Opens on the features tab.
        mViewPager.setCurrentItem(0);

        // prepare builder
        CustomDialog.Builder db = new CustomDialog.Builder(host, true);
        db.setTitle(R.string.choose_source);
        db.setView(v, true);

        return db.create();
    }

	public class ItemsPagerAdapter extends BasePagerAdapter {

        private ItemsPagerAdapter() {
        }

        /*
         * IMPLEMENTATION OF ABSTRACT METHODS
         */

        @Override
        public int getCount() {
            // always two screens
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own RecyclerView, because createPageView returns the view
            // it added, so an identity comparison matches them.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        /**
         * Assumes the container is the TransformViewPager that holds the page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((TransformViewPager) container).removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page order used by createPageView; any other position gets an
            // empty title.
            if (position == 0) {
                return ResourceUtils.getString(R.string.dashboard_tab_features);
            } else if (position == 1){
                return ResourceUtils.getString(R.string.dashboard_tab_controls);
            } else {
                return "";
            }
        }

        /*
         * GETTERS
         */

        public View createPageView(ViewGroup container, int position) {
            // get list of items to display
            List<SpinnerItem> items = null;
            // Position 0 lists cells and position 1 lists record cells for the configured source.
            // Any other position, or a null list, throws IllegalStateException.
            if (position == 0) {
                items = DashboardItems.INSTANCE.cells(itemSource);
            } else if (position == 1) {
                items = DashboardItems.INSTANCE.recordCells(itemSource);
            }
            if (items == null) {
                throw new IllegalStateException("instantiateItem(), unknown item" +
                        " position: " + position);
            }
            // prepare list of items
            int size = items.size();
            SpinnerItem item;
            // The enabled flag and the icon are set on the item objects themselves before the list
            // view is built.
            for (int i = 0; i < size; i++) {
                item = items.get(i);
                
                // check if we need to disabled that item (cannot have two same custom dashboard item)
                if (item.getId() > 1000 && selectionCallback.hasItem((int)item.getId()))
                    item.setEnabled(false);

                // add currently selected icon
	            if (item.getId() == targetItemId) {
		            // The item matching targetItemId gets an icon built from its own icon
		            // resource.
		            item.setIcon(IconFactory.INSTANCE.getIcon(item.getIconRes()).build());
	            }
            }

            // prepare list
            final List<SpinnerItem> itemsFinal = items;
            // The builder calls setupRecycler to fill the list, and the resulting view is then
            // added to the pager container at full width and height.
            RecyclerView recyclerView = new MenuListBuilder(host,
                    b -> setupRecycler(itemsFinal, b)).build();
            container.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return recyclerView;
        }

        /*
         * LISTENERS
         */

        private Unit setupRecycler(List<SpinnerItem> items, MenuListBuilder b) {
            // menu item click
            b.setItems(items);
            b.setItemClickListener((adapter, item, position) -> {
                int code = (int) item.getId();
                // The duplicate check is repeated at click time, so an item with an id above 1000
                // that is already present is refused with a long toast naming it.
                if (item.getId() > 1000 && selectionCallback.hasItem(code)) {
                    String message = ResourceUtils.getStringFormat(
                            R.string.item_X_already_exist, item.getName());
                    ErrorLogger.INSTANCE.toast(message, ErrorLogger.Duration.LONG);
                    return;
                }

                // check if it's possible to add new item
                if (selectionCallback.addItem(code)) {
                    DashboardChooseItemDialog.this.dismiss();
                }
            });
            return Unit.INSTANCE;
        }
    }

    public interface ItemSelectionCallback {

        /**
         * Check if particular item has already been added to collection.
         */
        public boolean hasItem(int code);

        /**
         * Add new item to collection.
         *
         * @param code code of added item
         * @return <b>true</b> if item was added successfully
         */
        public boolean addItem(int code);
    }

}
