/*
 * Shows one map item in a single-fragment screen, chosen by file path. start records the path on
 * MapActivity and passes it as the "file" extra. onCreate resolves that path through the host
 * returned by MapActivity.getHost() and hands the result to showItem, which places a
 * MapItemsFragment in the container. showTitle and showMessage put content on the button bar and
 * schedule a callback that tells the host the items were closed.
 */
package o;

import kotlin.Unit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradenia.locus.core.R;

import java.io.File;

import app.FileItem;

@Caller(activity = MapActivity.class)
public class MapItemsActivity extends HostActivity {

    /**
     * A null file stores an empty path on MapActivity and adds no "file" extra, so onCreate passes
     * null to findItem.
     */
    public static void start(BaseActivity context, File file) {
        MapActivity.setFilePath(file == null ? "" : file.getAbsolutePath());
        Intent intent = new Intent(context, MapItemsActivity.class);
        if (file != null) {
            intent.putExtra("file", file.getAbsolutePath());
        }
        context.startActivity(intent);
    }

    private ButtonBarHelper buttonBar;
    private FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this, R.layout.map_items_activity, ResourceHelper.getString(R.string.screen_map_items));
        buttonBar = new ButtonBarHelper(this, R.id.frame_layout_fragment_container);
        container = findViewById(R.id.frame_layout_fragment_container);
        // If the lookup returns null, showItem takes its error branch and shows a message instead
        // of a fragment.
        showItem(getMapActivity().findItem(getIntent().getStringExtra("file")));
    }

    /** The map items screen that opened this one (its {@link Caller}). */
    public MapActivity getMapActivity() {
        return MapActivity.getHost();
    }

    @Override
    public boolean handleBackPress(CustomActivity.BackPressType listener) {
        // The host gets the first chance to handle back; the default handling runs only when
        // canGoBack returns false.
        return getMapActivity().canGoBack() || super.handleBackPress(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppContext3.getMenus().getMenuHandler().createMenu(this, menu, 5);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item id goes to the shared menu handler, with the same menu kind 5 used in
        // onCreateOptionsMenu; every other item falls through to the superclass.
        if (item.getItemId() == 1367) {
            AppContext3.getMenus().getMenuHandler().onMenuClick(this, 5);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateButtons(int pending) {
        if (buttonBar.isEmpty()) {
            buttonBar.clear();
            buttonBar.addButton(0, R.drawable.ic_cancel,
                    v -> getMapActivity().cancelTask(true));
        }
        // A zero or negative count leaves the current badge as it is.
        if (pending > 0) {
            buttonBar.setBadge(pending);
        }
    }

    public void showTitle(CharSequence string) {
        DefaultCompositeHolder holder = DefaultCompositeHolder.factory.createComposite(
                "MapActivityItems", string);
        holder.setIcon(R.drawable.ic_content_files);
        holder.setTitle(string);
        buttonBar.addComposite(holder);
        // After the MEDIUM delay, closeItems tells the host the items were closed; it returns Unit
        // so it fits the scheduler's Kotlin callback.
        buttonBar.schedule(TimingHolder.timing.MEDIUM, this::closeItems);
    }

    Unit closeItems() {
        getMapActivity().onItemsClosed();
        return Unit.INSTANCE;
    }

    public void showMessage(MessageText message) {
        buttonBar.setMessage(message);
        // Same close path as showTitle, but it waits the LONG delay so the message stays readable.
        buttonBar.schedule(TimingHolder.timing.LONG, () -> {
            getMapActivity().onItemsClosed();
            return Unit.INSTANCE;
        });
    }

    public void showItem(Object item) {
        if (item == null) {
            buttonBar.showMessage(new MessageText.FromText("T:WFT??, error"));
            return;
        }

        // A FileItem always gets a new fragment around its file. A MapItem reuses a
        // MapItemsFragment already in the container by calling reload, so repeated calls don't
        // replace it. Any other type only refreshes the menu.
        if (item instanceof FileItem) {
            showFragment(ResourceHelper.getString(R.string.screen_map_items), MapItemsFragment.newInstance(new MapItem(((FileItem) item).getFile())));
        } else if (item instanceof MapItem) {
            MapItemsFragment fragment = findMapItemsFragment();
            if (fragment == null) {
                showFragment(((MapItem) item).getTitle(), MapItemsFragment.newInstance((MapItem) item));
            } else {
                fragment.reload();
            }
        }
        supportInvalidateOptionsMenu();
    }

    private void showFragment(String title, BaseFragment fragment) {
        ActivityHelper.setTitle(this, title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        // replace keeps at most one fragment in the container.
        transaction.replace(container.getId(), fragment);
        transaction.commit();
        // commit is asynchronous, so this update runs before the new fragment's view exists.
        buttonBar.update();
    }

    private MapItemsFragment findMapItemsFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(container.getId());
        // Returns null when the container is empty or holds a different fragment type.
        return fragment instanceof MapItemsFragment ? (MapItemsFragment) fragment : null;
    }

}
