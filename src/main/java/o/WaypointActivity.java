package o;

import org.greenrobot.eventbus.Subscribe;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dradenia.locus.core.R;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import o.DataEvents.DataChangeEvent;
import o.WaypointActions.WP_ACTION;
import o.WaypointScreen.WPT_MODE;
import o.WebContent.DisplayStyle;

import org.greenrobot.eventbus.ThreadMode;

import app.TextViewHelper;
import app.CustomSnackbar;
import com.dradenia.locus.gui.activities.point.PointFragmentMain;
import com.dradenia.locus.gui.activities.point.menu.PointScreenLogYourVisitFragment;

/**
 * Main activity for showing information about waypoints. This screen
 * is used for all kind of waypoints - placeholder, GC cache, simple waypoint.
 */
public class WaypointActivity extends DrawerActivity implements WaypointEditCallback {

    /**
     * Static, so they outlive the activity instance. previousName holds the geocache code seen at
     * the last pause and currentFragmentId the last selected pager position; together they reopen
     * the same tab for the same geocache.
     */
    private static String previousName = null;
    private static int currentFragmentId = 0;

    // controller
    public WaypointController controller;

    // menu of the geocaching service (online log and field note)
    public PointMenu pointMenu = new PointMenu();

    // waypoint to work with
    ProfileRecord waypoint;

    // layout refresh postponed until the activity is resumed
    private boolean pendingRefresh;
    /**
     * Arguments of the latest refreshLayout call made while the activity was not resumed.
     */
    private boolean pendingEditFlag;
    private ProfileRecord pendingWaypoint;

    private WPT_MODE mode;

    /**
     * Geocache attributes; addIfAvailable reads index 1 for the listing page.
     */
    protected String[] extraValues;

    // waypoint values before any change was made
    private ProfileRecord beforeEdit;

    // backup for comparing location between state before edit and saved
    private Location2 originalLocation;

    // indications whether we need and allowed to store all values
    private boolean needSave;
    private boolean editedAtAll;

    // main activity views
    private FragmentPagerStateAdapter pagerAdapter;
    private TabPager viewPager;
    public WaypointPresenter presenter;

    public LinearLayout bottomButtons;

    // a screen opened for the point is to give back its result (see setWaitingForResult)
    private boolean waitingForResult;

    static String getPreviousName() {
        return previousName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set default values
        setMode(WPT_MODE.NORMAL);
        pendingRefresh = false;
        if (savedInstanceState == null) {
            controller = WaypointController.reader.fromIntent(getIntent());
        } else {
            controller = WaypointController.reader.fromBundle(savedInstanceState);
        }

        // check if we have correct data for initialization
        setWaypoint(controller.getWaypoint());
        // setWaypoint has already run, so the controller matches. Without a waypoint the screen
        // cannot be built, so the error is reported and the activity closed before any views are
        // set up.
        if (waypoint == null) {
            Logger3.Companion.get().report(new InvalidParameterException("Waypoint is not valid"), null);
            finish();
            return;
        }

        DebugLog.log("onCreate(), pt: " + waypoint + ", name: " + waypoint.getName()
                + ", gcData: " + waypoint.getGeocache()
                + ", isCache: " + WaypointUtils.isGeocache(waypoint));

        try {
            // check if we need to recreate internal fields, or it's done by first run
            if (savedInstanceState == null) {
                // first run
                beforeEdit = null;
                // Baseline for the moved check in saveWaypoint, kept as a separate Location2
                // instance.
                originalLocation = new Location2(waypoint.getLocation());
                needSave = false;
                editedAtAll = false;
            } else {
                // recreate all internal values
                if (savedInstanceState.containsKey("wptBeforeEdit")) {
                    beforeEdit = new ProfileRecord();
                    beforeEdit.fromBytes(savedInstanceState.getByteArray("wptBeforeEdit"));
                }
                originalLocation = new Location2();
                originalLocation.fromBytes(savedInstanceState.getByteArray("wptOriginalLoc"));

                // recreate booleans
                setMode(WPT_MODE.values()[savedInstanceState.getInt("mode")]);
                needSave = savedInstanceState.getBoolean("mEditedNeedSave");
                editedAtAll = savedInstanceState.getBoolean("mEditedAtAll");
            }
        } catch (Exception e) {
            // Any failure while restoring the saved values is logged and clears the waypoint.
            DebugLog.error(e, "onCreate(" + savedInstanceState + ")");
            setWaypoint((ProfileRecord) null);
        }

        // make some layout changes
        ActivityHelper.setup(this, R.layout.point_screen_core_activity, "");
        bottomButtons = this.findViewById(R.id.panel_bottom_buttons);

        // initialize presenter
        presenter = AppContext.getWaypointFactory().createPresenter(this);
        pagerAdapter = new WaypointPagerAdapter();
        // Page selection and mode switching wait for onPagerReady, when the pager's fragments
        // exist.
        viewPager = PagerHelper.Companion.create(this, pagerAdapter, new PagerHelper.Callback() {
            @Override
            public void onPagerReady(ViewPager pager) {
                DebugLog.warn("onCreate(), viewPager initialized" +
                        ", after: " + controller.getAction() +
                        ", bundle: " + savedInstanceState +
                        ", geocache: " + WaypointUtils.isGeocache(waypoint) +
                        ", prev: " + getPreviousName() + ", " + currentFragmentId);
                WP_ACTION action = controller.getAction();
                // A restored edit mode or a START_EDIT request re-enters edit mode. The false
                // argument means no beforeEdit copy is taken here.
                if (action == WP_ACTION.START_EDIT || getMode() == WPT_MODE.EDIT) {
                    // set edit mode
                    setEditing(false);
                } else if ((action == WP_ACTION.ADD_PHOTO) ||
                        (action == WP_ACTION.PICK_PHOTO) ||
                        (action == WP_ACTION.ADD_AUDIO) ||
                        (action == WP_ACTION.ADD_VIDEO)) {

                    // switch mode
                    setEditing(false);
                    // Page id 2 is the attachments page. It is null when addIfAvailable left that
                    // page out, and then the requested action is not started.
                    AttachmentFragment f = (AttachmentFragment) pagerAdapter.findFragmentById(2L);
                    if (f != null) {
                        switch (action) {
                            case ADD_PHOTO -> f.onAddPhoto();
                            case PICK_PHOTO -> f.onPickPhoto();
                            case ADD_AUDIO -> f.onAddAudio();
                            case ADD_VIDEO -> f.onAddVideo();
                        }
                    }
                } else {
                    notifyFragmentsNormal();
                    // Opening a geocache to log a visit toggles the drawer according to the drawer
                    // preference.
                    if (action == WP_ACTION.GC_LOG_YOUR_VISIT &&
                            WaypointUtils.isGeocache(waypoint)) {
                        toggleDrawer();
                    }
                }

                // jump to last item if should
                if (savedInstanceState == null) {
                    // Only on a fresh start. The same geocache as at the last pause reopens the
                    // last selected position. Otherwise a lastTab of "listing" opens page 11, any
                    // other non-empty lastTab leaves the pager as is, and an empty one opens page
                    // 1.
                    if (WaypointUtils.isGeocache(waypoint)) {
                        if (!TextUtils.isEmpty(getPreviousName()) &&
                                getPreviousName().equalsIgnoreCase(waypoint.getGeocache().getCode())) {
                            selectPage(pagerAdapter.getIdAt(currentFragmentId));
                        } else if (!TextUtils.isEmpty(Dimensions.lastTab)) {
                            if ("listing".equals(Dimensions.lastTab)) {
                                selectPage(11L);
                            }
                        } else {
                            selectPage(1L);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the position, not the page id.
                currentFragmentId = position;
            }
        });

        // The drawer is only available for geocaches.
        if (WaypointUtils.isGeocache(waypoint)) {
            enableDrawer();
        } else {
            disableDrawer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Mode is saved by ordinal and read back through WPT_MODE.values() in onCreate, so
        // reordering the enum constants breaks restoring saved state.
        outState.putInt("mode", getMode().ordinal());
        // In edit mode the fragment values are copied into the waypoint first, without messages.
        // The controller holds the same instance and writes its state below.
        if (getMode() == WPT_MODE.EDIT) {
            storeValues(false);
        }
        if (beforeEdit != null) {
            outState.putByteArray("wptBeforeEdit", beforeEdit.getAsBytes());
        }
        // Written unconditionally, because onCreate reads it back without checking for the key.
        outState.putByteArray("wptOriginalLoc", originalLocation.getAsBytes());
        outState.putBoolean("mEditedNeedSave", needSave);
        outState.putBoolean("mEditedAtAll", editedAtAll);
        controller.save(outState);

        // check if we have info from drawer and in that case save intermediate state
        WaypointEditDialog df = (WaypointEditDialog) getSupportFragmentManager().findFragmentByTag(WaypointEditDialog.class.getName());
        // Unsaved drawer content is kept under "wptGcNew" and put back into the drawer by
        // onRestoreInstanceState.
        if (df != null) {
            ProfileRecord gcNew = df.collectWaypoint(false);
            if (gcNew != null) {
                outState.putByteArray("wptGcNew", gcNew.getAsBytes());
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        // Android calls this after onCreate, so the restored drawer content is applied to the
        // screen onCreate built.
        super.onRestoreInstanceState(inState);
        try {
            // check if we have intermediate values from drawer
            if (inState.containsKey("wptGcNew")) {
                ProfileRecord gcNew = new ProfileRecord();
                gcNew.fromBytes(inState.getByteArray("wptGcNew"));
                setDrawerContent(WaypointEditDialog.class, WaypointEditDialog.Companion.createArguments(gcNew, -1, true), true, false);
            }
        } catch (Exception e) {
            DebugLog.error(e, "onCreate(" + inState + ")");
        }
    }

    /**
     * Check if current waypoint action is related to waypoint attachments or we are in edit mode.
     * @return  if we should care about attachment folder
     */
    private boolean isAttachmentOrEditStep() {
        // True when the activity was opened for an attachment task or directly for editing. In
        // that case saving or cancelling an edit closes the activity instead of returning to
        // normal mode.
        WP_ACTION action = controller.getAction();
        return action == WP_ACTION.ADD_PHOTO || action == WP_ACTION.PICK_PHOTO
                || action == WP_ACTION.ADD_AUDIO || action == WP_ACTION.ADD_VIDEO
                || action == WP_ACTION.START_EDIT;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded on every pause, so a reopened screen for the same geocache can restore its tab.
        if (WaypointUtils.isGeocache(waypoint)) {
            previousName = waypoint.getGeocache().getCode();
        }
        // Called from onPause, onStop and onDestroy. Clearing editedAtAll after storing keeps it
        // to one store per finish.
        saveIfFinishing();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // A deferred refresh attaches the presenter itself, so attach runs here only without one,
        // and only for geocaches.
        if (pendingRefresh) {
            // should update layout
            refreshLayout(pendingWaypoint, pendingEditFlag);
            pendingRefresh = false;
        } else if (WaypointUtils.isGeocache(waypoint)) {
            presenter.attach(controller);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        saveIfFinishing();
    }

    @Override
    public void onDestroy() {
        // The pager is released only if the activity has gone through onStop.
        if (isActivityInOnStop()) {
            PagerHelper.Companion.release(viewPager);
        }
        super.onDestroy();
        saveIfFinishing();
    }

    /**
     * In case we are closing activity, make sure that all values was
     * correctly saved.
     */
    private void saveIfFinishing() {
        if (isFinishing()) {
            if (editedAtAll) {
                WaypointStore.instance.save(this, waypoint);
                editedAtAll = false;
            }
            // The bottom buttons are hidden only on the call made from onDestroy.
            if (isActivityInOnDestroy()) {
                ButtonsHelper.instance.setHidden(bottomButtons, true);
            }
        }
    }

    @Override
    public boolean handleBackPress(CustomActivity.BackPressType mode) {
        // The base class gets the first chance to consume the press.
        if (super.handleBackPress(mode)) {
            return true;
        }

        // if we are in edit mode override it and perform standard save
        if (getMode() == WPT_MODE.EDIT) {
            // Edit mode without pending changes is cancelled. With needSave set, the back action
            // saves and then either stays or closes, depending on isAttachmentOrEditStep.
            if (!needSave) {
                handleEditCancel(false);
            } else {
                performBackAction(isAttachmentOrEditStep() ? BackAction.FORCE_FINISH : BackAction.NORMAL, null);
            }
        } else {
            performBackAction(BackAction.NORMAL, null);
        }

        // Always consumed; closing happens only through performBackAction or handleEditCancel.
        return true;
    }

    /**
     * Get main fragment with all main info about waypoint.
     */
    public PointFragmentMain getInfoFragment() {
        return (PointFragmentMain) getFragmentById(1L);
    }

    /**
     * Get child fragment by it's Id.
     * @param fragmentId id of child fragment to get
     * @return fragment
     */
    public BaseWaypointFragment getFragmentById(long fragmentId) {
        // Null until onCreate creates the adapter, for example when onCreate closed the activity
        // early.
        if (pagerAdapter == null) {
            return null;
        }
        Fragment f = pagerAdapter.findFragmentById(fragmentId);
        if (f != null) {
            return (BaseWaypointFragment) f;
        } else {
            DebugLog.warn("getFragmentById(), fragment do not exists!");
            return null;
        }
    }

    /**
     * Get waypoint instance.
     * @return current waypoint
     */
    public ProfileRecord getWaypoint() {
        return waypoint;
    }

    /** The point shown (a geocache), as the geocache menu names it. */
    public ProfileRecord getProfile() {
        return waypoint;
    }

    /** Opens the drawer panel (the geocache menu's log of a visit). */
    public void openPanel() {
        openDrawer(PointScreenLogYourVisitFragment.class, null, true);
    }

    /** Shows the point again after the geocache menu changed its data. */
    public void reloadPanel() {
        refreshLayout(waypoint);
    }

    /**
     * Set new waypoint instance. Whenever waypoint is set, also controller
     * values are set.
     */
    private void setWaypoint(ProfileRecord gcNew) {
        // The controller and this field always point to the same instance. extraValues is
        // refreshed only for geocaches, and a missing attachment holder is replaced by an empty
        // one so the pager can read its size.
        this.controller.setWaypoint(gcNew);
        this.waypoint = gcNew;
        if (WaypointUtils.isGeocache(gcNew))
            extraValues = this.waypoint.getGeocache().getAttributes();
        if (this.waypoint != null && this.waypoint.getAttachments() == null)
            this.waypoint.setAttachments(new AttachmentCategoryHolder());
    }

    /**
     * Get current activity mode.
     * @return current activity mode
     */
    public WPT_MODE getMode() {
        return mode;
    }

    /**
     * Set current activity mode.
     *
     * @param mode new mode
     */
    private void setMode(WPT_MODE mode) {
        this.mode = mode;
    }

    /**
     * Try to store all values from fragments to current waypoint, which should be
     * later saved to database.
     *
     * @return whether values was correctly set
     */
    private boolean storeValues(boolean showMessage) {
        // Stops at the first fragment with an invalid value and shows its page; fragments after it
        // are not stored.
        int size = pagerAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Fragment f = pagerAdapter.getItemAt(i);
            if (f instanceof WaypointFragment) {
                if (!((WaypointFragment) f).storeValues(showMessage)) {
                    viewPager.setCurrentItem(i);
                    DebugLog.warn("storeAllValues(" + showMessage + "), invalid value");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Notifier for all pager's fragments to switch to normal mode. 
     */
    private void notifyFragmentsNormal() {
        int size = pagerAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Fragment f = pagerAdapter.getItemAt(i);
            if (f instanceof WaypointFragment) {
                ((WaypointFragment) f).applyMode(WPT_MODE.NORMAL);
            }
        }
        // Fragments switch first; setModeAndRefresh then rebuilds the menu, which reads the mode.
        setModeAndRefresh(WPT_MODE.NORMAL);
    }

    /**
     * Notifies all fragments about switched mode to edit mode.
     */
    private void setEditing(boolean tryBackup) {
        if (tryBackup) {
            // Backup that handleEditCancel restores when editing is discarded.
            beforeEdit = WaypointUtils.copy(waypoint);
        }

        int size = pagerAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Fragment f = pagerAdapter.getItemAt(i);
            if (f instanceof WaypointFragment) {
                ((WaypointFragment) f).applyMode(WPT_MODE.EDIT);
            }
        }
        setModeAndRefresh(WPT_MODE.EDIT);
    }

    /**
     * Set new mode and refresh activity as needed.
     *
     * @param mode  new mode to set
     */
    private void setModeAndRefresh(WPT_MODE mode) {
        setMode(mode);

        // Normal mode shows the waypoint name and the bottom buttons. Edit mode hides the buttons
        // and moves to the info page, id 1.
        if (getMode() == WPT_MODE.NORMAL) {
            // set title
            ActivityHelper.setSubtitle(this, waypoint.getName());
            // display bottom buttons
            AnimationHelper.fadeIn(bottomButtons, ViewAnimation.Type.ALPHA);
        } else if (getMode() == WPT_MODE.EDIT) {
            ActivityHelper.setTitle(this, getString(R.string.edit));

            // remove bottom buttons
            AnimationHelper.fadeOut(bottomButtons, ViewAnimation.Type.ALPHA);

            // scroll to edit panel
            viewPager.setCurrentItem(pagerAdapter.getPositionById(1L), true);
        }

        // recreate menu from scratch
        super.supportInvalidateOptionsMenu();
    }

    /**
     * Set parameter that the content of waypoint should be saved to DB.
     *
     * @param needSave {@code true} if content should be saved
     */
    private void setNeedSave(boolean needSave) {
        this.needSave = needSave;
        if (needSave) {
            // editedAtAll is only ever set here. afterSave clears needSave but leaves editedAtAll,
            // so saveIfFinishing stores the waypoint once more when the activity finishes.
            editedAtAll = true;
        }
    }

    /**
     * Perform manual save attempt.
     *
     * @return whether waypoint save action was performed
     */
    public boolean performSave() {
        return performSave(null);
    }

    /**
     * Perform manual save attempt.
     *
     * @param r runnable to call when storing is done
     * @return whether waypoint save action was performed
     */
    public boolean performSave(final Runnable r) {
        // set indication that we should do some save action
        setNeedSave(true);

        // continue in normal save logic
        if (getMode() == WPT_MODE.NORMAL) {
            // In normal mode the JUST_SAVE back action saves without closing the activity. In edit
            // mode only needSave is set and the callback runs at once; the save itself happens
            // when editing ends.
            return performBackAction(BackAction.JUST_SAVE, r);
        } else {
            // run back action manually 
            if (r != null) {
                r.run();
            }
            return true;
        }
    }

    public boolean performBackAction(BackAction action) {
        return performBackAction(action, null);
    }

    /**
     * Action to call when back button is pressed or manual invocation
     * to perform same action.
     *
     * @param action action
     * @param r runnable to perform after action finish
     * @return  {@code false} if some of the entered values is not valid
     */
    private boolean performBackAction(final BackAction action, final Runnable r) {
        // Decides whether to store fragment values and save the waypoint, then hands over to
        // performBackStep2. Its isEditCancel flag is read from the mode when the save callback
        // runs, which is still EDIT if the save started in edit mode.
        boolean isStored = WaypointUtils.isStored(getWaypoint());

        // try to find if we need to perform some save action
        boolean saveOrUpdate = (getMode() == WPT_MODE.EDIT);
        // Outside edit mode a save happens only when needSave is set and isStored reports false;
        // when isStored is true, only a toast is shown.
        if (!saveOrUpdate) {
            if (needSave) {
                if (!isStored) {
                    saveOrUpdate = true;
                } else {
                    // show message that content is not stored in database
                    CustomSnackbar.Notify.INSTANCE.showInfoRes(R.string.point_not_stored_in_db, CustomSnackbar.Notify.Duration.LONG);
                }
            }
        }

        // check if we should perform save or update action
        if (saveOrUpdate) {
            // check content of all fragments and store values locally
            if (!storeValues(true)) {
                // An invalid value stops here. storeValues has already switched the pager to the
                // failing page, and nothing is saved or finished.
                return false;
            }

            // save / update waypoint
            saveWaypoint(() -> performBackStep2(action, r, getMode() == WPT_MODE.EDIT));
        } else {
            performBackStep2(action, r, false);
        }
        return true;
    }

    public void handleEditCancel(boolean force) {
        // check type of edit procedure
        if (isAttachmentOrEditStep() || force) {
            finishWithResult();
        } else {
            // switch back to normal and return to old state
            refreshLayout(beforeEdit, false);
        }
    }

    private void performBackStep2(final BackAction action, final Runnable r, final boolean isEditCancel) {
        // Finishing or refreshing runs 500 ms later through Delayer.
        Delayer.instance.postDelayed(500, () -> {
            DebugLog.log("performBackActionStep2(" + action + ", " + r + ", " + isEditCancel + ")");
            // perform before back runnable
            if (r != null) {
                r.run();
            }

            // check if we should close activity
            boolean allowFinish = true;
            // JUST_SAVE, and any save made in edit mode, keep the activity open unless the action
            // is FORCE_FINISH. A plain NORMAL back outside edit mode closes it.
            if (action == BackAction.JUST_SAVE || isEditCancel) {
                allowFinish = (action == BackAction.FORCE_FINISH);
            }

            if (allowFinish) {
                // return saved value
                final Intent i = new Intent();
                // The waypoint goes back to the caller as bytes under "wpt". When the controller
                // tag is non-empty, finishWithResult calls setResult again, and its intent,
                // holding only the tag, replaces this one.
                i.putExtra("wpt", waypoint.getAsBytes());
                setResult(Activity.RESULT_OK, i);

                // set controller data
                finishWithResult();
            } else {
                // refresh display to return to original mode
                if (isEditCancel) {
                    // After an edit is saved, the pages are rebuilt from the current waypoint
                    // without another save, which also returns every fragment to normal mode.
                    refreshLayout(waypoint, false);
                } else {
                    PointFragmentMain gwf = getInfoFragment();
                    if (gwf != null) {
                        gwf.applyMode(getMode());
                    }
                }
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    private void finishWithResult() {
        // getTag() must not be null. An empty tag leaves any result already set unchanged.
        if (controller.getTag().length() > 0) {
            final Intent retrn = new Intent();
            retrn.putExtra("TAG_EXTRA_CALLBACK", controller.getTag());
            setResult(Activity.RESULT_OK, retrn);
        }
        finish();
    }

    /**
     * Save / update waypoint.
     *
     * @param r      runnable to call when store is finished
     */
    private void saveWaypoint(final Runnable r) {
        // Without the info fragment nothing is saved and the callback never runs, so the back
        // action ends here.
        final PointFragmentMain gwf = getInfoFragment();
        if (gwf == null) {
            return;
        }

        // set name
        waypoint.setName(gwf.getName());

        // Differences of 0.01 or less from PointUtils.distance count as unchanged, so the
        // timestamp and the geocache location are touched only after a real move.
        boolean locationChanged = (PointUtils.distance(originalLocation, waypoint.getLocation()) > 0.01);
        if (locationChanged) {
            waypoint.getLocation().setTimestamp(System.currentTimeMillis());

            if (WaypointUtils.isGeocache(getWaypoint())) {
                // GcStore receives the location from before editing along with the updated
                // waypoint.
                GcStore.instance.updateLocation(waypoint, originalLocation);
            }
        }
        // apply note content
        String newNote = gwf.getIconName();
        // For placeholders, a non-empty note is also written to attribute 33.
        if (WaypointUtils.isPlaceholder(waypoint) && newNote != null && newNote.length() > 0) {
            waypoint.setAttribute(33, newNote);
        }

        // check style update
        if (newNote  != null && !newNote.equals(gwf.getDefaultIconName())) {
            // Reached when the note is non-null and differs from getOriginalName(). Cached
            // waypoints update their cache entry; others get a marker built from the note, no
            // style, and an empty name set through CoursePointUtils.
            if (CacheUtils.hasCache(waypoint, false)) {
                CacheUtils.updateCache(waypoint, newNote, false);
            } else {
                // simple waypoint update
                waypoint.setMarker(GeoDataStyleFactory.factory.createMarker(newNote));
                waypoint.setStyle(null);
                CoursePointUtils.setName(waypoint, "");
            }
        } else if (newNote == null) {
            // A null note rebuilds the marker of a geocache from its cache code.
            if (WaypointUtils.isGeocache(waypoint)) {
                waypoint.setMarker(GeoDataStyleFactory.factory.createMarker(CacheLookup.instance.findCache(waypoint).getCode()));
                waypoint.setStyle(null);
            }
        }

        // Listeners are notified before the waypoint is persisted below.
        DataNotifier.notifyChanged();

        boolean isValid = controller.isValid();
        // When the controller reports valid, nothing is stored here. The callback runs at once and
        // afterSave is skipped.
        if (isValid) {
            if (r != null) {
                r.run();
            }
        } else if (WaypointUtils.isTrackPoint(waypoint)) {
            // A failed track update is only logged, and saving continues.
            if (!TrackEditor.updateTrack((Track) waypoint.getParent(), waypoint)) {
                DebugLog.warn("saveValidState(), problem with update of track waypoint");
            }
            if (!WaypointUtils.hasTrack(waypoint)) {
                afterSave(true, r);
            } else {
                afterSave(!ServiceHolder.instance.isInDatabase(waypoint)
                        || ServiceHolder.instance.get().update(waypoint, newNote, false), r);
            }
        } else {
            WaypointSaveTask.Callback c = (result, obj) -> WaypointActivity.this
                    .afterSave(result, r);
            // Placeholders and unsupported types are saved with parent id -1; other waypoints use
            // the parent chosen in the info fragment.
            if (WaypointUtils.isPlaceholder(waypoint)) {
                new WaypointSaveTask(this, -1, 1, c).execute(waypoint, newNote);
            } else {
                if (isSupportedType()) {
                    new WaypointSaveTask(this, gwf.getFolderId(), 1, c).execute(waypoint, newNote);
                } else {
                    new WaypointSaveTask(this, -1, 1, c).execute(waypoint, newNote);
                }
            }
        }
    }

    private void afterSave(boolean success, Runnable r) {
        // On failure the callback is skipped, so performBackStep2 never runs. The activity stays
        // open in its current mode, with needSave still set.
        if (!success) {
            // do nothing if save failed
            return;
        }

        // set flags about DB states
        setNeedSave(false);
        // needSave is cleared, but editedAtAll stays set.
        StateUpdater.instance.updateWaypoint(waypoint);

        // apply changes
        if (WaypointUtils.isPlaceholder(waypoint)) {
            // merge placeholder with its parent
            WaypointMerger.instance.merge(waypoint, (ProfileRecord) waypoint.getParent());
        } else if (ServiceHolder.instance.isInDatabase(waypoint)) {
            // The success message and the placeholder location update apply only when saving from
            // edit mode, and the update runs only for START_EDIT when isPlaceholderEnabled() is
            // false.
            if (getMode() == WPT_MODE.EDIT) {
                CustomSnackbar.Notify.INSTANCE.showInfoRes(R.string.point_was_saved);
                if (controller.getAction() == WP_ACTION.START_EDIT) {
                    if (!AppContext.getCore().getSettings().isPlaceholderEnabled()) {
                        AppContext.getCore().getPlaceholders().update(waypoint.getLocation());
                    }
                }
            }
        } else {
            // create warning string
            String text = this.getString(R.string.point_was_saved) +
                    "<br /><br />" +
                    "<b>" + this.getString(R.string.warning) + ":</b> " +
                    this.getString(R.string.point_not_stored_in_db);

            // display message
            CustomSnackbar.Notify.Params tb = new CustomSnackbar.Notify.Params(CustomSnackbar.Notify.Style.TOP_BG_COLOR, CustomSnackbar.Notify.Duration.MEDIUM);
            // The message contains HTML markup, which is turned into styled text here.
            tb.setText(HtmlFormatter.INSTANCE.format(text));
            tb.setIconRes(R.drawable.ic_warning);
            tb.show();
        }
        // callback with waypoint
        if (r != null) {
            r.run();
        }
    }

    /**
     * Refresh layout based on value from current waypoint.
     */
    public void refreshLayout(ProfileRecord newData) {
        // In normal mode the pages are rebuilt, with a save forced when the waypoint is editable.
        // In edit mode the pages stay as they are, and only the name shown in the info fragment
        // follows the original record.
        final boolean editable = isEditable(getMode(), false);
        if (getMode() == WPT_MODE.NORMAL) {
            refreshLayout(newData, editable);
        } else {
            // set new title name
            if (newData.getOriginal() != null && StringUtils.isNotEmpty(newData.getOriginal().getName())) {
                getInfoFragment().setName(newData.getOriginal().getName());
            }
        }
    }

    /**
     * Refresh layout.
     *
     * @param newData new data for waypoint
     * @param forceSave whether we should perform save action before refresh
     */
    public void refreshLayout(ProfileRecord newData, boolean forceSave) {
        // Before onResume the rebuild is deferred. Only the latest request is kept, and
        // onPostResume replays it.
        if (!isActivityInOnResume()) {
            this.pendingRefresh = true;
            this.pendingWaypoint = newData;
            this.pendingEditFlag = forceSave;
            return;
        }

        // set new data
        if (newData != null && waypoint != newData) {
            setWaypoint(newData);
        }

        // perform save if needed
        if (newData != null && forceSave) {
            // The save runs on the newly set waypoint.
            performSave();
        }

        // Remember the page by id rather than by position, since the new adapter may list a
        // different set of pages. The id is mapped back to a position once the new pager is ready.
        final long currentId = pagerAdapter.getIdAt(viewPager.getCurrentPosition());
        pagerAdapter = new WaypointPagerAdapter();
        try {
            viewPager = PagerHelper.Companion.create(this, pagerAdapter, new PagerHelper.Callback() {
                @Override
                public void onPagerReady(ViewPager pager) {
                    viewPager.setCurrentItem(pagerAdapter.getPositionById(currentId));
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        } catch (Exception e) {
            DebugLog.error(e, "refreshLayout()");
            finish();
        }
        // The controller is attached again and every page returns to normal mode, which also
        // resets the activity mode and menu.
        presenter.attach(controller);
        notifyFragmentsNormal();
    }

    private boolean isSupportedType() {
        // check special case of waypoint type
        if (CoursePointUtils.isType(waypoint, (byte) 48)) {
            // Type 48 is supported; of the other types, only type 50 is not.
            return true;
        }
        return !CoursePointUtils.isType(waypoint, (byte) 50);
    }

    public void onFileSelected(String file) {
        // Pages refresh only after a successful import.
        if (WaypointUtils.importFile(getWaypoint(), new File(file))) {
            getInfoFragment().applyMode(getMode());
            refreshLayout(getWaypoint());
            CustomSnackbar.Notify.INSTANCE.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // check if edit mode is enabled
        if (getMode() == WPT_MODE.EDIT) {
            TextView save = MenuHelper.addActionText(this, menu, getString(R.string.save));
            save.setTextColor(ColorTheme.instance.getAccentColor());
            MenuHelper.addMenuItem(this, menu, R.string.discard);
            return true;
        }

        if (WaypointUtils.isGeocache(waypoint)) {
            // Id 1344 opens the info drawer in onOptionsItemSelected.
            MenuHelper.addItem(menu, this, 1344, R.string.geocache, R.drawable.ic_gc, 2);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            performBackAction(BackAction.NORMAL);
        } else if (id == 1401) {
            // Handled like back in edit mode with pending changes.
            performBackAction(isAttachmentOrEditStep() ? BackAction.FORCE_FINISH : BackAction.NORMAL);
        } else if (id == 1400) {
            handleEditCancel(false);
        } else if (id == 1344) {
            openInfoDrawer();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void selectPage(long f) {
        int position = pagerAdapter.getPositionById(f);
        // Ids not in the current page list give a negative position and are ignored.
        if (position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Adds entries to the given bundle in place, so the bundle must not be null.
     */
    private void addWebViewScripts(Bundle b) {
        b.putString("KEY_DISPLAY_STYLE", DisplayStyle.INLINE.name());
        String scriptHide = AssetLoader.instance.readAsset("various/webview_gc_functions.js");
        WebViewFragment.addScript(b, scriptHide);
        WebViewFragment.addCode(b, waypoint.getGeocache());
    }

    /**
     * Check if attachments page may be shown for current waypoint.
     */
    private boolean isSupportedFragment() {
        // Placeholders and restricted waypoints never show attachments; for the others the
        // presenter decides.
        if (!WaypointUtils.isPlaceholder(waypoint) && !WaypointUtils.isRestricted(waypoint)) {
            return presenter.isAttachmentSupported();
        }
        return false;
    }

    /**
     * Check if current waypoint may be edited in given mode, with a warning if not.
     */
    protected boolean checkEditable(WPT_MODE mode) {
        // Track points pass without the permanence check or a warning.
        if (WaypointUtils.isTrackPoint(waypoint)) {
            return true;
        }
        return isEditable(mode, true);
    }

    public boolean isSimplePoint() {
        return !WaypointUtils.isGeocache(waypoint)
                && !WaypointUtils.isRestricted(waypoint);
    }

    public boolean isActionAvailable(WPT_MODE mode) {
        boolean placeholder = WaypointUtils.isPlaceholder(waypoint);
        boolean available = false;
        if (!placeholder && !WaypointUtils.isTrackPoint(waypoint)) {
            if (!presenter.allowsActions(mode)) {
                return false;
            }
            if (WaypointUtils.isPermanent(waypoint)
                    || mode == WPT_MODE.EDIT) {
                available = true;
            }
        }
        return available;
    }

    protected boolean isExtraActionAvailable(WPT_MODE mode) {
        if (!presenter.supportsExtraActions(mode)) {
            return false;
        }
        return isEditable(mode, false);
    }

    public boolean isStandalonePoint() {
        return !WaypointUtils.isPlaceholder(waypoint)
                && !WaypointUtils.isRestricted(waypoint)
                && !WaypointUtils.isTrackPoint(waypoint);
    }

    /**
     * Check if current waypoint may be edited in given mode.
     *
     * @param mode        mode to check
     * @param showMessage show warning if waypoint may not be edited
     */
    public boolean isEditable(WPT_MODE mode, boolean showMessage) {
        boolean editable;
        // Editable when the waypoint is permanent or the mode is EDIT, so a temporary waypoint can
        // be handled only in edit mode.
        if (!WaypointUtils.isPermanent(waypoint)
                && mode != WPT_MODE.EDIT) {
            editable = false;
        } else {
            editable = true;
        }
        if (!editable && showMessage) {
            CustomSnackbar.Notify.INSTANCE.showInfoRes(R.string.cannot_perform_action_temp_wpt,
                    CustomSnackbar.Notify.Duration.LONG);
        }
        return editable;
    }

    /**
     * Show text in value view together with its label, or hide both views if text is empty.
     */
    public static void setLabeledText(CharSequence text, TextView labelView, TextView valueView) {
        // Does nothing unless both views exist. Empty or null text hides the label and the value
        // together.
        if (labelView != null && valueView != null) {
            if (!StringUtils.isNotEmpty(text)) {
                labelView.setVisibility(View.GONE);
                valueView.setVisibility(View.GONE);
                return;
            }
            labelView.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
            TextViewHelper.setText(valueView, text,
                    ThemeProvider.Companion.getInstance().getTextStyle(), true);
            valueView.setTextIsSelectable(true);
        }
    }

    /**
     * Adapter for waypoint pager.
     */
    class WaypointPagerAdapter extends FragmentPagerStateAdapter {

        private Bundle imagesBundle, logsBundle;
        private File spoilerFile;

        WaypointPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public List<Long> getIds() {
            List<Long> result = new ArrayList<>();

            // sort sections
            LongArrayList arrIn = new LongArrayList();
            // Default order of visible pages, with attachments last.
            addIfVisible(1L, arrIn);
            addIfVisible(11L, arrIn);
            addIfVisible(12L, arrIn);
            addIfVisible(17L, arrIn);
            addIfVisible(13L, arrIn);
            addIfVisible(16L, arrIn);

            // at last add attachment
            addIfVisible(2L, arrIn);

            // first set all items from order list
            int size = Dimensions.tabOrder.size();
            // Pages follow the saved tabOrder first, then any remaining visible pages in the
            // default order above, and page 17, unless already placed, comes right after page 12.
            // Example: tabOrder 11, 12, 1 with every page available gives 11, 12, 17, 1, 13, 16, 2.
            for (int i = 0; i < size; i++) {
                long id = Dimensions.tabOrder.getId(i);
                if (arrIn.contains(id)) {
                    arrIn.remove(id);
                    addIfAvailable(result, id);
                    if (id == 12L && arrIn.contains(17L)) {
                        arrIn.remove(17L);
                        addIfAvailable(result, 17L);
                    }
                }
            }
            // add custom fragments
            int sizeNew = arrIn.size();
            for (int i = 0; i < sizeNew; i++) {
                addIfAvailable(result, arrIn.get(i));
            }
            return result;
        }

        private void addIfVisible(long pageId, LongArrayList arr) {
            if (presenter.isVisible(pageId)) {
                arr.add(pageId);
            }
        }

        private void addIfAvailable(List<Long> arr, long pageId) {
            if (pageId == 2L) {
                // A loaded waypoint without attachments gets no attachments page; one not yet
                // loaded may still get it.
                if ((getWaypoint().isLoaded()) && (getWaypoint().getAttachments().size() == 0)) {
                    return;
                }
                if (isSupportedFragment()) {
                    arr.add(pageId);
                }
            } else if (pageId == 11L) {
                // The listing page needs a non-empty entry at index 1 of the geocache attributes.
                if ((WaypointUtils.isGeocache(waypoint)) && (!TextUtils.isEmpty(extraValues[1]))) {
                    arr.add(pageId);
                }
            } else if (pageId == 12L) {
                // Besides deciding visibility, these checks fill imagesBundle here and logsBundle
                // below. createFragment reads these fields for pages 12 and 17, so getIds must run
                // before those fragments are created. A null result hides the page.
                if (WaypointUtils.isGeocache(waypoint)
                        && (imagesBundle = GcStore.instance.findImages(waypoint.getGeocache())) != null) {
                    arr.add(pageId);
                }
            } else if (pageId == 17L) {
                if (WaypointUtils.isGeocache(waypoint)
                        && (logsBundle = GcStore.instance.findLogs(waypoint.getGeocache())) != null) {
                    arr.add(pageId);
                }
            } else if (pageId == 13L) {
                // add spoilers fragment only if spoilers folder exists
                if (WaypointUtils.isGeocache(waypoint)) {
                    String spoilerPath = StateHolder.instance.get().getSettings().getSpoilerRoot();
                    // importSpoilers runs each time the page list is built. The page appears only
                    // if it returns a valid file, which createFragment then uses.
                    spoilerFile = GcStore.instance.importSpoilers(waypoint, new File(spoilerPath), true);
                    if (FileUtils2.INSTANCE.isValidFile(spoilerFile)) {
                        arr.add(pageId);
                    }
                }
            } else if (pageId == 16L) {
                if (WaypointUtils.isGeocache(waypoint)) {
                    arr.add(pageId);
                }

            } else {
                // Ids not handled above come from the presenter and are always added.
                arr.add(pageId);
            }
        }

        @Override
        public CharSequence getTitle(long pageId) {
            if (pageId == 1L) {
                return getString(R.string.basic_info);
            } else if (pageId == 2L) {
                return getString(R.string.attachment);
            } else if (pageId == 11L) {
                return getString(R.string.listing);
            } else if (pageId == 12L) {
                return getString(R.string.images);
            } else if (pageId == 17L) {
                return getString(R.string.images);
            } else if (pageId == 13L) {
                return getString(R.string.spoilers);
            } else if (pageId == 16L) {
                return getString(R.string.waypoints);
            } else {
                return presenter.getTitle(pageId);
            }
        }

        @Override
        public Fragment createFragment(long pageId) {
            if (pageId == 1L) {
                return new PointFragmentMain();
            } else if (pageId == 2L) {
                return new AttachmentFragment();
            } else if (pageId == 11L) {
                WebViewFragment f = new WebViewFragment();
                // Without listing data, the fragment is created without arguments.
                Bundle b = GcStore.instance.findListing(waypoint.getGeocache());
                if (b != null) {
                    f.applyArguments(b);
                }
                return f;
            } else if (pageId == 12L) {
                WebViewFragment f = new WebViewFragment();
                // addWebViewScripts adds its entries to the bundle filled by addIfAvailable before
                // it becomes the fragment's arguments.
                WaypointActivity.this.addWebViewScripts(imagesBundle);
                f.applyArguments(imagesBundle);
                return f;
            } else if (pageId == 17L) {
                WebViewFragment f = new WebViewFragment();
                WaypointActivity.this.addWebViewScripts(logsBundle);
                f.applyArguments(logsBundle);
                return f;
            } else if (pageId == 13L) {
                // create spoilers fragment

                WebViewFragment f = new WebViewFragment();
                Bundle b = WebViewFragment.createArgs(spoilerFile, GcStore.instance.getSpoilerRoot());
                WaypointActivity.this.addWebViewScripts(b);
                f.applyArguments(b);
                return f;
            } else if (pageId == 16L) {
                return new WaypointsListFragment();
            } else {
                return presenter.createFragment(pageId);
            }
        }
    }

    /**
     * Base for pages that switch between normal and edit mode and store their values into the
     * waypoint. The activity calls applyMode and storeValues on every page of this type.
     */
    @Deprecated
    public abstract static class WaypointFragment extends BaseWaypointFragment {

        // parent activity
        protected WaypointActivity activity;

        // layout view
        protected View rootView;

        @Override
        public void onAttachContext(Context context) {
            super.onAttachContext(context);
            // The host must be a WaypointActivity, or this cast throws.
            activity = (WaypointActivity) context;
        }

        @Override
        public void onCreateState(Bundle savedInstanceState) {
            super.onCreateState(savedInstanceState);
            setOptionsMenuEnabled(true);
        }

        @Override
        public void onRestoreState(Bundle savedInstanceState) {
            super.onRestoreState(savedInstanceState);
            restoreValues(savedInstanceState);
            // a page made after the screen set its mode takes that mode
            applyMode(activity.getMode());
        }

        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // inflate layout for this fragment
            rootView = inflater.inflate(getLayoutResId(), container, false);
            // With attachToRoot false, inflate returns the inflated layout itself.
            if (rootView == null) {
                throw new NullPointerException("Missing layout views");
            }
            return rootView;
        }

        /**
         * Get layout resource identifier for root view.
         * @return  layout resource
         */
        public abstract int getLayoutResId();

        /**
         * Restore values for fragment.
         * @param savedInstanceState    saved instance state
         */
        public abstract void restoreValues(Bundle savedInstanceState);

        /**
         * Perform action that should do currently selected action mode.
         * @param mode mode to apply to this fragment
         * @return mode changed
         */
        public abstract boolean applyMode(WPT_MODE mode);

        /**
         * Try to store all related values to current waypoint instance. Those values
         * will be then saved to database.
         *
         * @param forceUpdate whether a warning should be shown for invalid value
         * @return whether values were valid
         */
        public abstract boolean storeValues(boolean forceUpdate);
    }

    public void openInfoDrawer() {
        openDrawer(MainMenuPanel.class, false);
    }

    public void toggleDrawer() {
        // check if we should open panel
        if (StateHolder.instance.getPrefs().getDrawerPreference().booleanValue()) {
            // A true drawer preference closes the drawer; false opens the list drawer.
            closeDrawerPanel();
        } else {
            openDrawer(PointScreenLogYourVisitFragment.class, null, true);
        }
    }

    public void closeDrawerPanel() {
        closeDrawer();
    }

    /**
     * The screen waits for the result of a screen opened for its point (the coordinates editor of
     * the info page).
     */
    public void setWaitingForResult(boolean waiting) {
        waitingForResult = waiting;
    }

    @Override
    public WaypointController getController() {
        return controller;
    }

    /**
     * The waypoint edited in the drawer's editor is saved: merged into the point and stored.
     */
    @Override
    public void onSave(ProfileRecord waypoint, boolean guide) {
        openWaypoint(waypoint, guide);
    }

    /**
     * Editing in the drawer's editor is cancelled: the drawer closes.
     */
    @Override
    public void onCancel() {
        closeDrawerPanel();
    }

    /**
     * Open waypoint and merge all required information between local waypoint
     * instance and info from outside.
     *
     * @param newData new waypoint data to import
     */
    public void openWaypoint(final ProfileRecord newData, boolean guiding) {
        if (newData == null) {
            return;
        }

        // merge records
        final ProfileRecord merged = WaypointMerger.instance.merge(newData, getWaypoint());
        // A null merge result leaves the screen unchanged, but the save below still runs.
        if (merged != null) {
            refreshLayout(merged, false);
        }

        // save current changes
        performSave();

        // refresh information at waypoints list if present
        WaypointsFragment wf = (WaypointsFragment) pagerAdapter.findFragmentById(16L);
        // The waypoints page exists only for geocaches.
        if (wf != null) {
            wf.refresh();
        }

        // close drawer panel if open
        closeDrawer();

        // check if we should try to start immediate guiding
        if (guiding) {
            if (ResourceUtils.getBoolean(R.bool.param_allow_guiding_point)) {
                // The activity closes first. Guiding starts 500 ms later with newData rather than
                // the merged record.
                finishWithResult();

                // start guiding with small delay
                Delayer.instance.postDelayed(500, () -> {
                    GuidingHelper.start(newData, null, false);
                    return kotlin.Unit.INSTANCE;
                });
            }
        }
    }

    public enum BackAction {
        JUST_SAVE, // perform some save action
        NORMAL,
        FORCE_FINISH // try to finish activity
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataChangeEvent event) {
        // check for edit mode
        if (mode == WPT_MODE.NORMAL) {
            // Only in normal mode, so a reload never overwrites values being edited. An update for
            // this waypoint's id replaces it with a freshly loaded one without rebuilding the
            // pages.
            if (event.getCategory() == 1) {
                if (event.getAction() == DataEvents.Action.UPDATE) {
                    if (event.getItemId() == waypoint.getId()) {
                        setWaypoint(ServiceHolder.instance.get().loadWaypoint(waypoint.getId()));
                    }
                }
            }
        }
    }
}
