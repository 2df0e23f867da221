package com.dradenia.locus.settings.activity;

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
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

import o.ActionBarHelper;
import o.AppContext;
import o.BaseActivity2;
import o.ResourceUtils;
import app.Logger4;

/**
 * Right part of dual screen that only contains detail of settings.
 */
public class SettingsDetail extends DualScreenRight {
    // fragment tag
    private static final String TAG = "TAG_PREF_FRAGMENT";

    // arguments
    private int settingsIdArg;
    private int titleResId;

    // current settings id
    private int settingsId;

    /**
     * Flag if initial settings content was already shown since the view was created
     */
    boolean created;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // settingsId starts as the argument id and is later replaced by the id of each page
        // shown through showContent or returned to by popping the back stack.
        settingsId = settingsIdArg = requireArguments().getInt("id");
        titleResId = requireArguments().getInt("titleRes");
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset on every new view so the next onResume() call re-adds the initial content into the new
        // container.
        created = false;
        // add content layout
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // This id must match the container id passed at the fragment transaction in showContent.
        layout.setId(1010);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // if not created, show initial settings content
        if (!created) {
            // The initial content goes without the back-stack step; only later screens take the
            // extra call at 460.
            showContent(settingsIdArg, titleResId, false, null);
        }
        created = true;
    }

    @Override
    public boolean shouldKeepOpen() {
        // Any exception is logged and treated as "do not keep open".
        try {
            boolean popped = getChildFragmentManager().popBackStackImmediate();
            if (popped) {
                Fragment current = getChildFragmentManager().findFragmentByTag(TAG);
                if (current != null && current.getArguments() != null) {
                    settingsId = current.getArguments().getInt("id");
                }
            }
            return popped;
        } catch (Exception e) {
            Logger4.e(e, "onBackKeyPressed()");
        }
        return false;
    }

    /**
     * Show new part fragment, which correspond to new activity in small screens
     * @param id id of settings
     * @param titleId string from resources for new title
     */
    public SettingsContent showSettings(int id, int titleId) {
        return showContent(id, titleId, true, null);
    }

    public SettingsContent showSettingsWithExtra(int id, int titleId, String extra) {
        return showContent(id, titleId, true, extra);
    }

    /**
     * New detail of the settings page [id] titled [titleId], in the arguments the settings list
     * gives it.
     */
    public static SettingsDetail newInstance(int id, int titleId) {
        Bundle data = new Bundle();
        data.putInt("id", id);
        data.putInt("titleRes", titleId);
        SettingsDetail detail = new SettingsDetail();
        detail.setArguments(data);
        return detail;
    }

    private SettingsContent showContent(int id, int titleId, boolean withBackStack, String extra) {
        // create new fragment with given arguments
        Bundle data = new Bundle();
        data.putInt("id", id);
        data.putInt("titleRes", titleId);
        // Left out when null; SettingsContent reads it with "" as default, so null and missing
        // both become "".
        if (extra != null) {
            data.putString("extra", extra);
        }

        final SettingsContent content = new SettingsContent();
        content.setArguments(data);

        // replace fragment in layout
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (withBackStack) {
            ft.replace(1010, content, TAG);
            ft.addToBackStack((String) null);
        } else {
            ft.replace(1010, content, TAG);
        }
        ft.commit();

        // save new ID
        settingsId = id;

        return content;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        AppContext.getInstance().getSettingsManager().createOptionsMenu(settingsId, menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return AppContext.getInstance().getSettingsManager().handleOptionsItem(settingsId, item);
    }

    /**
     * Fragment that hold only settings content
     */
    @Deprecated
    public static class SettingsContent extends PreferenceFragmentCompat {
        private DialogInterface.OnDismissListener dismissListener;

        private PreferenceScreen preferenceScreen;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            int prefId = requireArguments().getInt("id");
            String extra = requireArguments().getString("extra", "");

            // This local shadows the field; the field is set only through the setPreferenceScreen override below.
            PreferenceScreen preferenceScreen = AppContext.getInstance().getSettingsManager()
                    .createPreferenceScreen(this, prefId, extra);
            setPreferenceScreen(preferenceScreen);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            RecyclerView recyclerView = this.getListView();
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; --i) {
                getListView().removeItemDecorationAt(i); // clear dividers from custom lists
            }
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    ResourceUtils.getDimensionPx(R.dimen.component_padding),
                    recyclerView.getPaddingRight(),
                    ResourceUtils.getDimensionPx(R.dimen.component_padding)
            );
            // Lets list items scroll through the top and bottom padding instead of being clipped
            // at it.
            recyclerView.setClipToPadding(false);

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();

            fixListPadding();
        }

        @Override
        public void onStart() {
            super.onStart();

            // set title
            int titleId = requireArguments().getInt("titleRes");
            ActionBarHelper.setTitle((BaseActivity2) getActivity(), titleId);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            if (dismissListener != null) {
                // The listener receives null as the dialog and must not use that argument.
                dismissListener.onDismiss(null);
            }

            // Null when setPreferenceScreen got no screen, in which case there is nothing to clear.
            if (preferenceScreen == null) {
                return;
            }


            // delete all content
            for (int i = preferenceScreen.getPreferenceCount() - 1; i >= 0; --i) {
                Preference p = preferenceScreen.getPreference(i);
                if (p instanceof PreferenceGroup) {
                    ((PreferenceGroup) p).removeAll();
                }
            }
            preferenceScreen.removeAll();
        }

        @Override
        public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
            this.preferenceScreen = preferenceScreen;
            if (preferenceScreen != null) {
                // A null screen is only logged and never passed to super, so the fragment stays
                // without preferences.
                BaseActivity2.preparePreferenceScreen(this.preferenceScreen);
                super.setPreferenceScreen(this.preferenceScreen);
            } else {
                Logger4.e(null, "setPreferenceScreen(), incorrectly initialized preferenceScreen object");
            }
        }

        public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
        }

        /**
         * This is a fix for preference that have not set padding correctly!
         */
        private void fixListPadding() {
            if (getView() == null) {
                return;
            }
            ListView list = (ListView) getView().findViewById(android.R.id.list);
            if (list != null && list.getParent() != null) {
                ViewGroup vg = (ViewGroup) list.getParent();
                // Horizontal padding is removed; vertical padding is copied from the parent
                // layout.
                list.setPadding(0, vg.getPaddingTop(), 0, vg.getPaddingBottom());
            }
        }
    }
}
