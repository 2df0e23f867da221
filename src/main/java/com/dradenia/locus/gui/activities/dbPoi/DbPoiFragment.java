/*
 * Sets up the two-pane screen for the POI database: the left pane is a DbPoiChooser, and the right
 * pane is a DbPoiDetail whose Bundle is built from the DbPoiParams carried in FragmentArgs. The
 * options menu offers a clear action that shows the current record count from DbLoader and a
 * checkable item bound to PoiDbSettings.isShowOnMap(). After a clear, the menu is invalidated so
 * onCreateOptionsMenu runs again and redraws the badge with the new count.
 */
package com.dradenia.locus.gui.activities.dbPoi;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenLeft;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

import o.AppContext;
import o.CountBadge;
import o.DbLoader;
import o.ErrorLogger;
import o.FragmentArgs;
import o.IconLoader;
import o.MenuHelper;
import o.PoiDbSettings;
import o.ThemeColors;

public class DbPoiFragment extends DualScreenFragment {
    /**
     * List loading mode.
     */
    protected enum DbPoiMode {
        /**
         * The detail fragment receives a mode as its ordinal (ALL 0, ONLY_AROUND 1, ONLY_SEARCH
         * 2), so reordering or inserting constants changes the meaning of stored and passed
         * values.
         */
        ALL,
        ONLY_AROUND,
        ONLY_SEARCH
    }

    /**
     * Loading parameters.
     */
    protected static class DbPoiParams {
        final DbPoiMode mode;
        final long timeStart;
        final long timeEnd;

        DbPoiParams(DbPoiMode mode, long start, long end) {
            this.mode = mode;
            this.timeStart = start;
            this.timeEnd = end;
        }
    }


    @Override
    public Fragment createRightFragment(FragmentArgs args) {
        return createDetailFragment(args);
    }

    @Override
    public DualScreenLeft createLeftFragment() {
        return new DbPoiChooser();
    }

    @Override
    public String getStateKeyPrefix() {
        return "DB_POI_MANAGER";
    }

    protected DualScreenRight createDetailFragment(FragmentArgs args) {
        DbPoiDetail cg = new DbPoiDetail();
        // Expects the params to be a DbPoiParams; any other type throws ClassCastException, and
        // null params fail on dbp.mode below.
        DbPoiParams dbp = (DbPoiParams)args.getParams();
        Bundle b = new Bundle();
        b.putInt(DbPoiDetail.KEY_I_DETAIL_MODE, dbp.mode.ordinal());
        b.putLong(DbPoiDetail.KEY_L_ROOT_ID, dbp.timeStart);
        b.putLong(DbPoiDetail.KEY_L_SUB_ID, dbp.timeEnd);
        cg.setArguments(b);

        return cg;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // get number of records
        int size = DbLoader.getCount();

        // add menu item for deleting all records
        if (activity.getDisplayMode() == 1) {
            MenuItem mi = menu.add(0, 109, 0, R.string.clear);
            Bitmap bmp = IconLoader.INSTANCE.load(R.drawable.ic_hide).tint(
                    ThemeColors.INSTANCE.resolve(activity.getSupportActionBar().getThemedContext())).build();
            mi.setIcon(new BitmapDrawable(getResources(), new CountBadge(String.valueOf(size)).draw(bmp)));
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // default state of option menu
        MenuItem it = MenuHelper.addItem(menu, activity, 110, R.string.show_on_map,
                R.drawable.ic_visibility, Menu.NONE);
        it.setCheckable(true);
        it.setChecked(PoiDbSettings.isShowOnMap());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == 109){
            if (DbLoader.getCount() > 0) {
                DbLoader.clear(AppContext.INSTANCE.getContext());
                DbLoader.reload();
                ErrorLogger.INSTANCE.showSuccess();
            } else {
                ErrorLogger.INSTANCE.showInfo(R.string.nothing_to_remove);
            }
            // Runs on both branches so the badge count rebuilt in onCreateOptionsMenu matches the
            // data after a clear.
            activity.supportInvalidateOptionsMenu();
            return true;
        } else if (id == 110) {
            // Both writes use the state from before the tap, so the setting and the check mark
            // flip together.
            PoiDbSettings.setShowOnMap(!item.isChecked());
            item.setChecked(!item.isChecked());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
