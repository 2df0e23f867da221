/*
 * Manages a list fragment's options menu. It adds a search action and a non-clickable counter
 * button, and in mode 1 of the host it also adds groups and deselect-all actions. It then handles
 * clicks on these items by their ids. The counter shows the current item's position as "index /
 * size", sometimes followed by a further total in parentheses. counterButton and counterValue are
 * shared state: menu creation builds or clears the button, refreshFolderCounts recomputes the text
 * and value, and the search click reads the value. counterMode is picked from the concrete
 * subclass type.
 */
package o;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.dradenia.locus.core.R;

public abstract class FolderListFragment extends BaseListFragment {
    /**
     * Set only when the menu is built with a counter, otherwise null, which makes
     * refreshFolderCounts return early.
     */
    private Button counterButton = null;
    /**
     * Id of the item the counter refers to, or -1 when none is known; the search click reads it.
     */
    private long counterValue = -1;

    /**
     * Update counter UI.
     */
    void refreshFolderCounts() {
        // Cleared first, so a refresh that stops early leaves no stale value for the search click.
        this.counterValue = -1;
        ContentLayout layout = R$layout();
        if (layout == null || this.counterButton == null) {
            MethodScanner$PartMap.write("refreshFolderCounts(), layout '" + layout + "' or counter '" + this.counterButton + "', not yet ready");
            return;
        }
        layout.MediaSessionCompat$Token(false);
        // Only this layout type supplies position data, so any other layout gets an empty counter.
        if (layout instanceof getAllStackTraces) {
            this.counterButton.setText(buildCounterText((getAllStackTraces) layout));
        } else {
            this.counterButton.setText("");
        }
    }

    private CharSequence buildCounterText(getAllStackTraces breadCrumbView) {
        if (read(this.onPreparePanel) && R$integer() == null) {
            return "";
        }
        ItemHolder item = breadCrumbView.write(R$style());
        this.counterValue = -1;
        if (item != null) {
            // counterValue stays -1 when no item is found, which gives empty text below.
            this.counterValue = ((EventBusException) item.IconCompatParcelizer).MediaDescriptionCompat();
        }
        if (this.counterValue == -1) {
            return "";
        }
        // position holds two numbers shown as "first / second", so {3, 10} gives "3 / 10".
        int[] position = breadCrumbView.R$integer().RatingCompat(this.counterValue);
        String str = position[0] + " / " + position[1];
        // Text is shown only when the two host values match or the host is in mode 1; otherwise
        // the counter is blank, though counterValue keeps its value.
        if (this.onPreparePanel.MediaSessionCompat$ResultReceiverWrapper() != performMenuItemShortcut() && this.onPreparePanel.MediaSessionCompat$QueueItem() != 1) {
            return "";
        }
        // Mode 1 takes the total source from R$integer(); other modes take it from the host.
        getStackTrace trace = this.onPreparePanel.MediaSessionCompat$QueueItem() != 1 ? (getStackTrace) this.onPreparePanel.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver() : (getStackTrace) R$integer();
        if (trace == null) {
            return str;
        }
        int total = trace.MediaBrowserCompat$SearchResultReceiver();
        // The total is appended only when it differs from the size and is non-zero: with position
        // {3, 10}, a total of 25 gives "3 / 10 (25)", while 10 or 0 gives "3 / 10".
        return (total == position[1] || total == 0) ? str : str + " (" + total + ")";
    }

    @Override
    public void IconCompatParcelizer(Menu menu, MenuInflater menuInflater) {
        try {
            getSuppressed host = (getSuppressed) this.onPreparePanel;
            // Items are added only when both host flags are off and onTrimMemory() returns true.
            if (!host.MediaMetadataCompat() && !host.MediaBrowserCompat$MediaItem() && onTrimMemory()) {
                Converter.read(menu, this.onPreparePanel, 1324, readVariable.MediaBrowserCompat$SearchResultReceiver(R.string.search), R.drawable.ic_search, 2);
                // In mode 1 without a decor, the counter is dropped and its value reset, so later
                // refreshes stop early.
                if (!setHasDecor() && this.onPreparePanel.MediaSessionCompat$QueueItem() == 1) {
                    this.counterButton = null;
                    this.counterValue = -1;
                } else {
                    this.counterButton = Converter.read(menu, this.onPreparePanel.getSupportActionBar().MediaBrowserCompat$CustomActionResultReceiver(), 2010, "");
                    // The button only displays the count, so it is made unclickable and filled at
                    // once.
                    this.counterButton.setClickable(false);
                    refreshFolderCounts();
                }
                if (this.onPreparePanel.MediaSessionCompat$QueueItem() == 1) {
                    java.lang.Object handle = ReflectiveHandleCache.write.RemoteActionCompatParcelizer$cebdea8();
                    java.lang.Object groupsTitle;
                    // the title is resolved through a reflectively loaded helper
                    try {
                        // Method.invoke wraps failures of the called method, so the wrapper's
                        // cause is rethrown below and callers see the helper's own error.
                        groupsTitle = ((java.lang.Class) getFirst.MediaBrowserCompat$CustomActionResultReceiver(Color.red(0) + 12,
                                (char) (View.combineMeasuredStates(0, 0) + 53181),
                                9 - (ViewConfiguration.getEdgeSlop() >> 16))).getMethod("read", int.class)
                                .invoke(handle, new java.lang.Object[]{R.string.groups});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Ids 1000 and 1001 are handled in write; 1001's title is passed as a resource
                    // id, not as resolved text.
                    Converter.read(menu, this.onPreparePanel, 1000, groupsTitle, R.drawable.ic_add_group, 0);
                    Converter.read(menu, this.onPreparePanel, 1001, Integer.valueOf(R.string.deselect_all), R.drawable.ic_visibility, 0);
                }
            }
        } catch (Throwable thrown) {
            // Checked throwables from reflection leave the method unwrapped through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean write(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case 1000:
                    java.lang.Object handle = ReflectiveHandleCache.write.RemoteActionCompatParcelizer$cebdea8();
                    // notifyChanged is the callback the groups helper receives.
                    aYG callback = this::notifyChanged;
                    // the groups screen is opened through a reflectively loaded helper
                    try {
                        long uptimeMillis = android.os.SystemClock.uptimeMillis();
                        ((Boolean) ((java.lang.Class) getFirst.MediaBrowserCompat$CustomActionResultReceiver(13
                                - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                (char) (53181 - (KeyEvent.getMaxKeyCode() >> 16)), TextUtils.lastIndexOf("", '0') + 10))
                                .getMethod("MediaBrowserCompat$CustomActionResultReceiver", String.class,
                                        setCloseIconEnabled.class, aYG.class)
                                .invoke(handle, new java.lang.Object[]{"data_manager_groups", this.onPreparePanel, callback})).booleanValue();
                        // The helper's boolean result is read, but the click counts as handled
                        // either way.
                        return true;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                case 1001:
                    ((getAllStackTraces) R$layout()).R$string();
                    return true;
                case 1324:
                    // The request starts with an empty set; in mode 0 it is sent with neither a
                    // kind nor a value.
                    unlinkToDeath death = new unlinkToDeath(new ArraySet());
                    if (counterMode() == 1) {
                        death.MediaBrowserCompat$CustomActionResultReceiver(linkToDeath.MediaBrowserCompat$CustomActionResultReceiver);
                        // Only a known item, meaning a counterValue of 0 or more, is added as a
                        // string.
                        if (this.counterValue >= 0) {
                            death.RemoteActionCompatParcelizer(String.valueOf(this.counterValue));
                        }
                    } else if (counterMode() == 2) {
                        death.MediaBrowserCompat$CustomActionResultReceiver(linkToDeath.MediaMetadataCompat_2);
                        if (this.counterValue >= 0) {
                            death.RemoteActionCompatParcelizer(String.valueOf(this.counterValue));
                        }
                    }
                    getNativeHeapAllocatedSize.RemoteActionCompatParcelizer.write(this.onPreparePanel, death);
                    return true;
                default:
                    // Any other id falls back to the parent's handling.
                    return super.write(menuItem);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    kotlin.Unit notifyChanged() {
        getUncaughtExceptionHandler.onMultiWindowModeChanged.read(this.onPreparePanel, counterMode());
        // Returning Unit lets this method serve as the aYG callback.
        return kotlin.Unit.INSTANCE;
    }

    private int counterMode() {
        // The checks run in order, so a subclass of both types gets mode 1.
        if (this instanceof getExceptionTypes) {
            return 1;
        }
        if (this instanceof IntBuffer) {
            return 2;
        }
        return 0;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // After erasure the cast to T is unchecked, so the throwable passes through unchanged and
        // the method never returns normally; callers write throw sneakyThrow(...) only to end
        // control flow.
        throw (T) thrown;
    }
}
