/*
 * Shows a stack of settings pages inside a vertical LinearLayout whose container id is 1010.
 * showPage builds a PrefsFragment with "id", "titleRes" and an optional "extra" argument and swaps
 * it into that container. The first resume after a new content view shows the root page with no
 * back stack entry; pages opened later through show() are pushed, and Back pops them. currentId
 * tracks the page on screen: showPage sets it, and each PrefsFragment writes its own id back in
 * onStart, so the options menu calls, which go to the settings provider, follow the visible page.
 */
package o;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;
import app.Logger4;

public class SubSettingsFragment extends ActionItemFragment {
    @Deprecated
    public static class PrefsFragment extends BasePreferenceFragment
    {
        /**
         * Called once the page's view is destroyed, with a null dialog because no dialog is
         * involved.
         */
        private DialogInterface.OnDismissListener dismissListener;
        /**
         * Kept so onDestroyView can walk the screen; it is set on every setPreferenceScreen call,
         * including a null one.
         */
        private PreferenceScreen screen;
        /**
         * Gives a framework list with id android.R.id.list its parent's vertical padding and no
         * horizontal padding, and does nothing when the view or that list is absent.
         */
        private void resetListPadding()
        {
            if (getView() == null) {
                return;
            }
            ListView listView = (ListView) getView().findViewById(android.R.id.list);
            if (listView != null && listView.getParent() != null) {
                ViewGroup parent = (ViewGroup) listView.getParent();
                listView.setPadding(0, parent.getPaddingTop(), 0, parent.getPaddingBottom());
            }
        }
        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey)
        {
            // Needs arguments: showPage always sets them, and when "extra" is left out (a null
            // extra) the page gets "".
            int id = getArguments().getInt("id");
            String extra = getArguments().getString("extra", "");
            setPreferenceScreen(AppContext.getCore().getSettingsProvider().createPreferenceScreen(this, id, extra));
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
        {
            View view = super.onCreateView(inflater, container, bundle);
            RecyclerView listView = getListView();
            // Removes decorations from the last index down so the indices still to be removed stay
            // valid.
            for (int i = listView.getItemDecorationCount() - 1; i >= 0; i--) {
                getListView().removeItemDecorationAt(i);
            }
            // Top and bottom padding of component_padding; with clipping off, items scroll through
            // that padding instead of being cut at it.
            listView.setPadding(listView.getPaddingLeft(), ResourceUtils.getDimensionPx(R.dimen.component_padding),
                    listView.getPaddingRight(), ResourceUtils.getDimensionPx(R.dimen.component_padding));
            listView.setClipToPadding(false);
            return view;
        }
        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            DialogInterface.OnDismissListener listener = this.dismissListener;
            if (listener != null) {
                listener.onDismiss(null);
            }
            PreferenceScreen screen = this.screen;
            if (screen == null) {
                return;
            }
            // Runs from the last child to the first, calls MediaMetadataCompat on each child that
            // is a group, and then on the screen itself.
            for (int i = screen.getPreferenceCount() - 1; i >= 0; i--) {
                Preference preference = this.screen.getPreference(i);
                if (preference instanceof PreferenceGroup) {
                    ((PreferenceGroup) preference).MediaMetadataCompat();
                }
            }
            this.screen.MediaMetadataCompat();
        }
        @Override
        public void onResume()
        {
            super.onResume();
            resetListPadding();
        }
        @Override
        public void onStart()
        {
            super.onStart();
            int titleRes = getArguments().getInt("titleRes");
            // Writing its id back lets the parent's currentId follow the page that becomes visible
            // after a back stack pop.
            if (getParentFragment() instanceof SubSettingsFragment) {
                ((SubSettingsFragment) getParentFragment()).currentId = getArguments().getInt("id");
            }
            // The host activity is cast to ToastUtils, so this page can only run inside that
            // activity.
            ScreenTitles.apply((ToastUtils) getHostActivity(), titleRes);
        }
        public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener)
        {
            this.dismissListener = dismissListener;
        }
        @Override
        public void setPreferenceScreen(PreferenceScreen screen)
        {
            this.screen = screen;
            // A null screen is logged and not given to super; the field stays null, so
            // onDestroyView skips the walk.
            if (screen == null) {
                Logger4.e(null, "setPreferenceScreen(), incorrectly initialized preferenceScreen object");
            } else {
                ToastUtils.updateSummary(screen);
                super.setPreferenceScreen(screen);
            }
        }
    }
    /**
     * Cleared on each new content view, so the root page is shown once per created view, at the
     * first resume.
     */
    boolean pageShown;

    /**
     * id is the root page from the arguments; currentId is the page on screen and changes as pages
     * are pushed and popped.
     */
    private int currentId;
    private int id;
    private int titleRes;
    @Override
    public void onResume()
    {
        super.onResume();
        // The root page goes in without a back stack entry, so Back on it finds nothing to pop and
        // is not consumed here.
        if (!this.pageShown) {
            showPage(this.id, this.titleRes, false, null);
        }
        this.pageShown = true;
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.currentId = this.id = getArguments().getInt("id");
        this.titleRes = getArguments().getInt("titleRes");
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        this.pageShown = false;
        LinearLayout layout = new LinearLayout(getHostActivity());
        // 1 is vertical orientation.
        layout.setOrientation(1);
        // container the preference pages are placed into
        layout.setId(1010);
        return layout;
    }
    @Override
    public boolean onBackKeyPressed()
    {
        try
        {
            // Back pops a pushed page and is consumed only when one was popped. Any exception
            // counts as not handled.
            return getNavigator().popBackStackImmediate();
        }
        catch (Exception e)
        {
            Logger4.e(e, "onBackKeyPressed()");
            return false;
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        AppContext.getCore().getSettingsProvider().createOptionsMenu(this.currentId, menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return AppContext.getCore().getSettingsProvider().handleOptionsItem(this.currentId, item);
    }
    public PrefsFragment show(int id, int titleRes, String extra)
    {
        return showPage(id, titleRes, true, extra);
    }
    public PrefsFragment show(int id, int titleRes)
    {
        return showPage(id, titleRes, true, null);
    }
    /**
     * Returns the new page at once, even though the commit is carried out later by the navigator.
     */
    private PrefsFragment showPage(int pageId, int pageTitleRes, boolean addToBackStack, String extra)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("id", pageId);
        bundle.putInt("titleRes", pageTitleRes);
        if (extra != null) {
            bundle.putString("extra", extra);
        }
        PrefsFragment fragment = new PrefsFragment();
        fragment.setArguments(bundle);
        PageTransaction transaction = getNavigator().beginTransaction();
        // Both branches replace the container's page. Only pushed pages get a back stack entry, so
        // Back unwinds them down to the root.
        if (addToBackStack) {
            transaction.replace(1010, fragment, "TAG_PREF_FRAGMENT");
            transaction.addToBackStack((String) null);
        } else {
            transaction.replace(1010, fragment, "TAG_PREF_FRAGMENT");
        }
        transaction.commit();
        // Set right after the commit so menu calls made before the page's onStart already use the
        // new id.
        this.currentId = pageId;
        return fragment;
    }
}
