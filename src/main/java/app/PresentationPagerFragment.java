package app;

import android.animation.ArgbEvaluator;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.android.library.core.gui.views.pageIndicators.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment showing pages in a pager with a bottom buttons panel.
 */
public abstract class PresentationPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    // page indicator
    private CirclePageIndicator indicator;
    // bottom buttons
    private BottomButtonsPanel alertDialog;

    private CustomViewPager viewPager;
    private PresentationPagerAdapter pagerAdapter;
    private View view;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        this.view = inflater.inflate(com.dradenia.android.library.core.R.layout.layout_presentation_pager, container, false);

        // bind components
        this.viewPager = view.findViewById(com.dradenia.android.library.core.R.id.view_pager);
        this.alertDialog = view.findViewById(com.dradenia.android.library.core.R.id.panel_button_material_bottom);

        // create adapter and set it to pageViewer
        pagerAdapter = new PresentationPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Passing true makes the pager draw its pages in reverse order.
        viewPager.setPageTransformer(true, new TagPageTransformer());

        // initialize circle indicator
        indicator = view.findViewById(com.dradenia.android.library.core.R.id.circle_page_indicator);
        indicator.setViewPager(viewPager, getPageCount());

        // set default page
        viewPager.setCurrentItem(0);
        // Selecting page 0 while the pager is already on it reports no change, so the listener is
        // called directly to set up the first page's button and text color.
        onPageSelected(0);

        // apply system bars and display cutout insets as padding
        ViewInsetsHelper.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            // Each inset type is a separate bit flag, so adding them here works the same as
            // combining them with a bitwise or.
            Insets padding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() + WindowInsetsCompat.Type.displayCutout());
            v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            // The insets are returned unconsumed so child views still receive them.
            return windowInsets;
        });
        return view;
    }

    /**
     * Get panel with bottom buttons.
     * @return panel object
     */
    public BottomButtonsPanel getAlertDialog() {
        return alertDialog;
    }

    /**
     * Get page fragment for specified position.
     * @param position the page position to query.
     */
    protected abstract PageFragment createPage(int position);

    /**
     * Get text color associated with given page fragment.
     * @param position positin to check.
     * @return text color
     */
    protected abstract int getTextColor(int position);

    /**
     * Get count of pages on this layout
     * @return count of pages
     */
    protected abstract int getPageCount();

    /**
     * Go to next page in pager.
     * @return {@code boolean} if there is another page to show (started by this call)
     */
    public boolean nextPage() {
        // With 3 pages and page 2 showing, the next index is 3, so the pager stays put and false
        // is returned.
        int nextPage = viewPager.getCurrentItem() + 1;
        if (nextPage < getPageCount()) {
            viewPager.setCurrentItem(nextPage, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        BottomButtonsPanel dialog = getAlertDialog();
        dialog.dismiss();
        // Only the last page gets the start button, and its handler does nothing beyond returning
        // true. With zero pages the last index is -1, so page 0 still gets the next button.
        if (position == getPageCount() - 1) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, Localization.getString(com.dradenia.android.library.core.R.string.start), which -> true);
        } else {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, Localization.getString(com.dradenia.android.library.core.R.string.next), which -> {
                        nextPage();
                        return true;
                    }
            );
        }
        dialog.setButtonsTextColor(ColorResolver.DEFAULT.colorFor(getTextColor(position)));
    }

    /**
     * Pager adapter for fragments.
     */
    class PresentationPagerAdapter extends FragmentPagerStateAdapter {

        PresentationPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public List<Long> getPages() {
            // Pages are identified by their position, so 3 pages give the ids [0, 1, 2]. The list
            // is rebuilt on every call.
            List<Long> pages = new ArrayList<>();
            for (int i = 0; i < getPageCount(); i++) {
                pages.add((long) i);
            }
            return pages;
        }

        @Override
        public Fragment createFragment(long position) {
            CrlLog.d("createTab(" + position + ")");
            // Ids are positions below the page count, so narrowing them to int loses nothing.
            return createPage((int) position);
        }

        @Override
        public CharSequence getPageTitle(long position) {
            return "";
        }
    }

    /**
     * Page transformer specific to {@link PageFragment}.
     */
    class TagPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // listen only fot tabs with PageFragment tag
            Object tag = view.getTag(com.dradenia.android.library.core.R.id.st_page_fragment);
            // Pages whose view carries no PageFragment tag are left untransformed.
            if (!(tag instanceof PageFragment)) {
                return;
            }

            // forward call to appropriate fragment
            PageFragment pf = (PageFragment)tag;
            pf.transformPage(view, position);
        }
    }
}
