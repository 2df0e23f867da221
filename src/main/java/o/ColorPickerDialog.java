/*
 * Shows a three-tab color chooser in a dialog and reports one color back when the dialog closes.
 * The tab views receive this object as their ColorPickerHost, read the current value through
 * getColor and push choices through onColorPicked, which stores them in pickerId. Each dismissal,
 * whether from a finishing pick or otherwise, saves the open tab index in AppSettings and passes
 * pickerId to the listener, so setListener must be called before the dialog closes for the result
 * to be seen.
 */
package o;

import common.CustomDialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ColorPickerDialog implements ColorPickerHost {

    private final Context context;
    private final CustomDialog dialog;
    private final TransformViewPager viewPager;
    private OnColorSelectedListener listener;
    /**
     * Holds a color, not a fixed id: it starts as the constructor's value and is overwritten by
     * every onColorPicked call.
     */
    private int pickerId;

    public ColorPickerDialog(Context context, int pickerId) {
        this.context = context;
        this.pickerId = pickerId;

        View view = View.inflate(context, com.dradenia.android.library.core.R.layout.view_viewpager_with_tabs, null);
        viewPager = (TransformViewPager) view.findViewById(com.dradenia.android.library.core.R.id.view_pager);
        viewPager.setAdapter(new ColorPagerAdapter());
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(5);

        TabLayoutView tabLayoutView = (TabLayoutView) view.findViewById(com.dradenia.android.library.core.R.id.tab_layout_view_pager);
        tabLayoutView.setupWithViewPager(viewPager);

        // Restores the tab index saved on the previous dismissal, defaulting to the first tab; it
        // is applied after the adapter is set, since the pager's pages come from that adapter.
        int position = AppSettings.INSTANCE.get("KEY_I_COLOR_PICKER_LAST_TAB", 0);
        viewPager.setCurrentItem(position);

        CustomDialog.Builder builder = new CustomDialog.Builder(context, true);
        builder.setTitle(com.dradenia.android.library.core.R.string.choose_color);
        builder.setView(view, true);
        // Runs on every dismissal, so closing without picking still reports the starting color; a
        // null listener only skips the report, and the tab is still saved.
        builder.setOnDismissListener(selectedDialog -> {
            AppSettings.INSTANCE.put("KEY_I_COLOR_PICKER_LAST_TAB", viewPager.getCurrentPage());
            OnColorSelectedListener currentListener = ColorPickerDialog.this.listener;
            if (currentListener == null) {
                return;
            }
            currentListener.onColorSelected(ColorPickerDialog.this.pickerId);
        });
        dialog = builder.create();
        dialog.getHeader().hide();
        WindowUtils.applyDefaults(dialog.getWindow());
    }

    public void show() {
        dialog.show();
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public int getColor() {
        return this.pickerId;
    }

    @Override
    public void onColorPicked(int color, boolean finish) {
        this.pickerId = color;
        if (finish) {
            dialog.dismiss();
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Builds each tab page anew on request and returns the view itself as the page key, which is
     * why isViewFromObject compares by identity.
     */
    class ColorPagerAdapter extends BasePagerAdapter {

        private ColorPagerAdapter() {
        }

        @Override
        public java.lang.Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is the basic tab, 1 the advanced one and 2 the code one; any other
            // position gets an empty title rather than an error.
            if (position == 0) {
                return ResourceUtils.getString(com.dradenia.android.library.core.R.string.color_picker_tab_basic);
            } else if (position == 1) {
                return ResourceUtils.getString(com.dradenia.android.library.core.R.string.color_picker_tab_advanced);
            } else if (position == 2) {
                return ResourceUtils.getString(com.dradenia.android.library.core.R.string.color_picker_tab_code);
            } else {
                return "";
            }
        }

        public View createPage(ViewGroup container, int position) {
            View view;

            if (position == 0) {
                view = new BasicColorTab(ColorPickerDialog.this).createView();
            } else if (position == 1) {
                view = new AdvancedColorTab(ColorPickerDialog.this).createView();
            } else if (position == 2) {
                view = new ColorCodeTab(ColorPickerDialog.this).createView();
            } else {
                // getCount reports 3 pages, so this branch is reached only if a caller asks for an
                // index outside 0 to 2.
                throw new IllegalArgumentException("Unsupported option " + position);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(View collection, int position, java.lang.Object view) {
            ((TransformViewPager) collection).removeView((View) view);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, java.lang.Object object) {
            return view == object;
        }

    }


}
