/*
 * Dual-pane screen whose list side is a PoiListPanel. Its detail side is a PoiListFragment
 * configured from the selected item's PoiArgs payload, a search mode plus a low/high long pair
 * passed through a Bundle. In pane mode 1 it adds a menu action, id 109, whose icon carries the
 * current POI count as a badge. Selecting that action removes all POIs if there are any, reloads
 * the database, reports the outcome and invalidates the menu so the badge is rebuilt.
 */
package o;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.dradenia.locus.core.R;

public class PoiManagerFragment extends DualPaneFragment {
   @Override
   protected ExpandableListPanel createListPanel() {
      return new PoiListPanel();
   }

   @Override
   protected Fragment getDetailFragment(DualAdapterItemSub item) {
      return this.createFragment(item);
   }

   protected ActionItemFragment createFragment(DualAdapterItemSub item) {
      PoiListFragment fragment = new PoiListFragment();
      // The payload must be a PoiArgs or the cast throws. The mode travels as its ordinal, so
      // reordering SearchMode changes which mode a bundle means.
      PoiManagerFragment.PoiArgs args = (PoiManagerFragment.PoiArgs)item.payload;
      Bundle bundle = new Bundle();
      bundle.putInt(PoiListFragment.ARG_MODE, args.mode.ordinal());
      bundle.putLong(PoiListFragment.ARG_LOW, args.low);
      bundle.putLong(PoiListFragment.ARG_HIGH, args.high);
      fragment.applyArguments(bundle);
      return fragment;
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Read on every menu build, so the badge shows the count as of the last menu invalidation.
      int count = PoiDatabase.getCount();
      if (activity.getPaneMode() == 1) {
         MenuItem item = menu.add(0, 109, 0, R.string.clear);
         Bitmap icon = IconFactory.INSTANCE.load(R.drawable.ic_hide).tint(ThemeColors.INSTANCE.getIconColor(activity.getSupportActionBar().getStyledContext())).toBitmap();
         Resources resources = this.obtainResources();
         // icon with the current count drawn as a badge
         item.setIcon(new BitmapDrawable(resources, new CountBadge(String.valueOf(count)).drawOn(icon)));
         // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the badge icon visible in the action
         // bar.
         item.setShowAsAction(2);
      }

      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == 109) {
         if (PoiDatabase.getCount() > 0) {
            PoiDatabase.removeAll(AppContext.getInstance());
            PoiDatabase.reload();
            UiNotifier.INSTANCE.showSuccess();
         } else {
            UiNotifier.INSTANCE.showMessage(R.string.nothing_to_remove);
         }

         // Forces onCreateOptionsMenu to run again so the badge is redrawn with the new count.
         activity.supportInvalidateOptionsMenu();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public String getScreenKey() {
      return "DB_POI_MANAGER";
   }

   protected static class PoiArgs {
      final PoiManagerFragment.SearchMode mode;
      final long low;
      final long high;

      PoiArgs(PoiManagerFragment.SearchMode mode, long low, long high) {
         this.mode = mode;
         this.low = low;
         this.high = high;
      }
   }

   protected static enum SearchMode {
      ALL,
      ONLY_AROUND,
      ONLY_SEARCH;
   }
}
