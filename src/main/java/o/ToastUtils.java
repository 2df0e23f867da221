/*
 * A settings activity started with the intent extras "type" and "backMinimize". Its pager has a
 * single page, a new SettingsFactory. showSubSettings forwards sub pages to the
 * SubSettingsFragment in the detail pane. For a non-zero type, Back goes first to that pane. The
 * flags cleared in onStart decide which follow-up action onDestroy schedules half a second later.
 * The static helpers build the summary and the categories of preference screens.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;

import com.dradenia.android.library.core.settings.custom.PreferenceCategoryEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class ToastUtils extends ActivityHost2 {
    public static void start(Context context, int type)
    {
        start(context, type, false);
    }
    /**
     * Set from "backMinimize"; when true, closeScreen moves the app to the background and finishes
     * instead of the default close.
     */
    private boolean closeOnBack;
    private void finishWithResult()
    {
        IntentLauncher.INSTANCE.moveToBackground(this);
        finish();
    }
    public static void start(Context context, int type, boolean backMinimize)
    {
        // Explicit intent to this activity, launched through IntentLauncher.
        Intent intent = new Intent(context, ToastUtils.class);
        intent.putExtra("type", type);
        intent.putExtra("backMinimize", backMinimize);
        IntentLauncher.INSTANCE.start(context, intent);
    }
    private int type;
    // sets the screen's text to the comma separated list of its child entries
    public static PreferenceScreen updateSummary(PreferenceScreen screen)
    {
        // Joins the child titles with ", ", so titles A, B, C give "A, B, C" and an empty screen
        // gives "". A null title is appended as the text "null".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            builder.append(screen.getPreference(i).getTitle());
            if (i < screen.getPreferenceCount() - 1) {
                builder.append(", ");
            }
        }
        screen.setSummary(builder.toString());
        return screen;
    }
    private boolean showExitDialog;
    private boolean showSaveDialog;
    private boolean resetGps;
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // With no "type" extra the type is 0, and Back then goes to the base behaviour.
        this.type = getIntent().getIntExtra("type", 0);
        setCloseOnBack(getIntent().getBooleanExtra("backMinimize", false));
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Cleared on every start, so only flags set after the latest start affect onDestroy.
        this.showExitDialog = false;
        this.showSaveDialog = false;
        this.resetGps = false;
    }
    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            // Runs 500 ms later on the current thread's looper, against whatever activity is
            // current by then, cast to MainScreenActivity. The exit action takes precedence over
            // the save action; the GPS restart does not depend on either.
            new Handler().postDelayed(() -> {
                if (showExitDialog) {
                    MainScreenActions.perform((MainScreenActivity) AppContext.getCurrentActivity(), 4);
                } else if (showSaveDialog) {
                    MainScreenActions.perform((MainScreenActivity) AppContext.getCurrentActivity(), 2);
                }
                if (resetGps) {
                    GpsManager.INSTANCE.restart();
                }
            }, 500L);
        }
        catch (Exception e)
        {
            // Only failures in super.onDestroy or in posting land here; the delayed action runs
            // later, outside this try.
            Logger4.e(e, "onDestroy()");
        }
    }
    protected int getType()
    {
        return this.type;
    }
    @Override
    public CharSequence getScreenTitle()
    {
        return ResourceUtils.getString(R.string.settings);
    }
    @Override
    public PageFragmentAdapter createPagerAdapter()
    {
        // One page with id 0 and an empty title; each getItem call makes a new SettingsFactory.
        return new PageFragmentAdapter(getSupportFragmentManager()) {

            @Override
            public List<Long> getItemIds()
            {
                List<Long> list = new ArrayList<>();
                list.add(Long.valueOf(0L));
                return list;
            }
            @Override
            public Fragment getItem(long id)
            {
                return new SettingsFactory();
            }
            @Override
            public CharSequence getPageTitle(long id)
            {
                return "";
            }
        };
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The search item, id 1324, is added only when the resource flag allows it;
        // onOptionsItemSelected opens SearchPreference for it.
        if (ResourceUtils.getBoolean(R.bool.param_settings_screen_allow_search)) {
            MenuItems.add(menu, this, 1324, Integer.valueOf(R.string.search), R.drawable.ic_search, 2);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 1324) {
            ScreenLauncher.INSTANCE.open(this, SearchPreference.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public SubSettingsFragment.PrefsFragment showSubSettings(int id, int titleRes, String extra)
    {
        // The detail pane is expected to hold a SubSettingsFragment; when there is none, the call
        // is logged and null is returned.
        SubSettingsFragment fragment = (SubSettingsFragment) getDetailFragment();
        if (fragment == null) {
            Logger4.e(null, "showSubSettings(" + id + ", " + titleRes + ", " + extra
                    + "), right detail screen cannot be obtained");
            return null;
        }
        // An empty extra is treated like null, so the page reads its default "".
        return extra != null && extra.length() != 0
                ? fragment.show(id, titleRes, extra)
                : fragment.show(id, titleRes);
    }
    @Override
    protected boolean handleBackPress()
    {
        if (getType() != 0) {
            DualPaneFragment dualPane = getDualPaneFragment();
            // In any pane mode but 1, the detail fragment gets Back first, popping a pushed sub
            // page. In mode 1, a decorated, attached dual pane consumes Back. Otherwise the screen
            // closes, and Back is always consumed.
            if (getPaneMode() != 1) {
                ActionItemFragment detail = getDetailFragment();
                if (detail != null && detail.onBackKeyPressed()) {
                    return true;
                }
            } else if (dualPane.hasDecor() && dualPane.isAttached()) {
                return true;
            }
            closeScreen();
            return true;
        }
        return super.handleBackPress();
    }
    @Override
    protected void closeScreen()
    {
        if (this.closeOnBack) {
            finishWithResult();
            return;
        }
        super.closeScreen();
    }
    public void setCloseOnBack(boolean closeOnBack)
    {
        this.closeOnBack = closeOnBack;
    }
    /**
     * The category is added to the screen before it is returned, so the caller adds preferences to
     * a category that is already attached.
     */
    public static PreferenceCategory createCategory(Context context, CharSequence title, PreferenceScreen screen)
    {
        PreferenceCategoryEx category = new PreferenceCategoryEx(context);
        category.setTitle(title);
        screen.addPreference(category);
        return category;
    }
    public static PreferenceCategory createCategory(Context context, int titleRes, PreferenceScreen screen)
    {
        return createCategory(context, context.getString(titleRes), screen);
    }
}
