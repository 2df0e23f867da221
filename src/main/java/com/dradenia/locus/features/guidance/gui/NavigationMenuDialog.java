package com.dradenia.locus.features.guidance.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.locus.core.R;

import java.util.ArrayList;
import java.util.List;

import common.AppHolder;
import common.CustomDialog;
import o.AppContext;
import o.BitmapDecoder;
import o.ColorPalette;
import o.DismissListener;
import o.DisplayFormatter;
import o.DrawableFactory;
import o.GridClickListener;
import o.GridMenu;
import o.HostActivity;
import o.IconLoader;
import o.IconSize;
import o.ImageCompositor;
import o.ItineraryAdapter;
import o.MenuListBuilder;
import o.NavPointUtils;
import o.Navigation;
import o.NumberParser;
import o.ProfileRecord;
import o.SpinnerItem;
import o.ListItemClickListener;
import o.ListItemView;
import o.MenuItemView;
import o.MuteListener;
import o.NavigationSettingsClick;
import o.NoGoAction;
import o.PaintFactory;
import o.PrefsRegistry;
import o.ResourceUtils;
import o.RouteActions;
import o.RouteEvents;
import o.RouteRequest;
import o.RouteProfiles;
import o.RouteSettings;
import o.SeekBarHelper;
import o.SoundPlayer;
import o.StreetNameFormatter;
import o.StringUtils;
import o.TaskQueue;
import o.TrackActivity;
import o.TrackGuide;
import o.VibrationSupport;
import o.ViewExtensions;
import o.Analytics;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

public class NavigationMenuDialog extends DialogFragmentEx {

    private NavigationGrid grid;

    /**
     * Show navigation menu.
     *
     * @param hostActivity   hosting activity
     */
    public static void show(HostActivity hostActivity) {
        hostActivity.showDialog(new NavigationMenuDialog(), "DIALOG_TAG_NAVIGATION_MENU");
    }

    /**
     * Refresh current dialog.
     */
    public static void refresh(HostActivity hostActivity) {
        // Must use the same tag that show() registers the dialog under, or refresh silently finds
        // nothing.
        Fragment fragment = hostActivity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_NAVIGATION_MENU");
        // instanceof is false for null, so a missing dialog is skipped.
        if (fragment instanceof NavigationMenuDialog) {
            ((NavigationMenuDialog) fragment).grid.refresh();
        }
    }

    @NonNull
    @Override
    public Dialog createDialog2(@Nullable android.os.Bundle savedInstanceState) {
        int padding = ResourceUtils.getDimensionPx(R.dimen.component_padding);
        int paddingHalf = ResourceUtils.getDimensionPx(R.dimen.component_padding_half);

        // main layout for content
        LinearLayout llayoutContent = new LinearLayout(getContext());
        // Top padding is half, because the grid above supplies its own item padding.
        llayoutContent.setPadding(padding, paddingHalf, padding, padding);
        llayoutContent.setGravity(Gravity.CENTER_VERTICAL);
        llayoutContent.setOrientation(LinearLayout.VERTICAL);

        // fill main content
        final CheckBox chbMuteSounds = new CheckBox(getActivity());
        final SeekBar seekVolume = (SeekBar) View.inflate(getActivity(), R.layout.view_styled_seek_bar, null);

        // create compound header
        chbMuteSounds.setText(ResourceUtils.getString(R.string.mute_sounds_navigation));
        chbMuteSounds.setOnCheckedChangeListener(new MuteListener(seekVolume));
        llayoutContent.addView(chbMuteSounds);

        // initialize seek bar
        final AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Range and current value come from the same stream that onProgressChanged writes to, so
        // the bar's steps match the stream's steps.
        int maxVolume = audioManager.getStreamMaxVolume(SoundPlayer.settings.getStreamType());
        int currentVolume = audioManager.getStreamVolume(SoundPlayer.settings.getStreamType());
        ViewExtensions.setupSeekBar(seekVolume, currentVolume, maxVolume, new SeekBarHelper.SeekBarCallback() {
            @Override
            public String getLabel(int sliderValue) {
                // Example: slider 7 of a maximum of 15 gives 46.67, shown as "46" after
                // truncation. Double arithmetic means a maximum of 0 yields NaN or Infinity here
                // instead of throwing.
                double percent = sliderValue * 100.0 / maxVolume;
                return ResourceUtils.formatString(R.string.volume_X,
                        Integer.toString((int) percent)) + " %";
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // get and set volume to audio stream
                int volume = seekVolume.getProgress();
                // This reads the bar's own progress instead of the progress argument. It also runs
                // for programmatic changes, since fromUser is not checked. FLAG_SHOW_UI makes the
                // system volume panel appear.
                audioManager.setStreamVolume(SoundPlayer.settings.getStreamType(), volume, AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });
        // Horizontal inset of 10 on each side, so the bar lines up with the check box.
        seekVolume.setPadding((int) toPixels(10.0F), 0, (int) toPixels(10.0F), 0);
        llayoutContent.addView(seekVolume, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // fill for current state
        boolean muted = AppHolder.INSTANCE.getNavAlarmSilent().getValue();
        // The change listener is already attached, so this notifies it only when the stored state
        // is muted. An unchecked box does not change here.
        chbMuteSounds.setChecked(muted);
        // Set directly so the bar matches the setting even when setChecked fires no change.
        seekVolume.setEnabled(!muted);

        // setup menu grid
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(), true);
        builder.setTitle(R.string.navigation, R.drawable.ic_directions);
        builder.addIconButton(R.drawable.ic_settings_navigation, NavigationSettingsClick.INSTANCE);
        grid = new NavigationGrid();
        grid.setItemPadding(paddingHalf);
        builder.setContent(grid.getView(), true);
        // The grid is the main content and the volume controls sit below it.
        builder.setBottomView(llayoutContent);
        return builder.create();
    }

    /**
     * Set mute sounds state with correct handling and UI enabling.
     * @param seekVolume     volume bar to setup
     * @param chbMuteSounds  check box to setup
     * @param state          new state
     */
    private static void setMuted(@NonNull SeekBar seekVolume, @SuppressWarnings("unused") @NonNull CompoundButton chbMuteSounds,
                                 boolean state) {
        // The setting is written before the bar is updated. The unused check box parameter keeps
        // the signature matching onMuteChanged.
        AppHolder.INSTANCE.getNavAlarmSilent().setValue(state);
        seekVolume.setEnabled(!state);
    }

    /**
     * Handle long click on menu button by a short vibration.
     *
     * @param aBuilder the dialog builder
     * @param view View, where the long click occurred
     * @param buttonIndex Index of the button, on which the long click occurred
     * @return always FALSE
     */
    private static boolean onMenuLongClick (@SuppressWarnings("unused") @NonNull CustomDialog aBuilder,
                                            @SuppressWarnings("unused") @NonNull View view, @SuppressWarnings("unused") int buttonIndex) {
        // Gives tactile feedback only. It returns false in every case.
        VibrationSupport.INSTANCE.vibrateFor(50);
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the matching call in onStop. The two must stay symmetric so the instance is
        // only registered while started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }



    private static void showItinerary(HostActivity hostActivity) {
        hostActivity.showDialog(new DialogNavigationItinerary(), "TAG_DIALOG_NAVIGATION_ITINERARY");
    }



    /**
     * Class responsible for building navigation itinerary dialog.
     */
    public static class DialogNavigationItinerary extends DialogFragmentEx {

        /** Hosting activity. */
        private HostActivity activity;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host context must implement ItineraryListener, otherwise this cast throws
            // ClassCastException on attach. The same reference is later passed to show() as an
            // HostActivity.
            activity = (HostActivity) context;
        }

        @NonNull
        @Override
        public Dialog createDialog2(@Nullable Bundle savedInstanceState) {
            // get route session
            TrackGuide guide = (TrackGuide) AppContext.getGuidance().guide();

            // get route result
            List<ProfileRecord> listActions = guide.getWaypoints();

            // prepare list of entries
            List<ListEntry> listEntries = new ArrayList<>();
            // Running total of the own lengths of entries emitted so far.
            float lastLengthUnspecified = 0.0F;
            String lastStreetUnspecified = null;
            for (int i = 0, size = listActions.size(); i < size; i++) {
                ProfileRecord navPoint = listActions.get(i);

                // check if we should handle and append this action
                boolean handleAppend = true;
                // An action gets its own entry only if it is important or nothing has been listed
                // yet. So the first action always starts an entry, and get(size - 1) below always
                // has an entry to fold into.
                if (NavPointUtils.isManeuver(navPoint, true) || listEntries.size() == 0) {
                    handleAppend = false;
                }

                // append only distance to last entry
                if (handleAppend) {
                    // A non-important action does not get a row. Its length is added to the
                    // previous entry's distance, and it does not advance lastLengthUnspecified.
                    ListEntry entry = listEntries.get(listEntries.size() - 1);
                    double length = NumberParser.parseFloat(navPoint.getParameter(101), 0f);
                    entry.distance += length;
                    // Each folded action overwrites this, so only the street of the last folded
                    // action before the next entry survives. It is used once below and then
                    // cleared.
                    lastStreetUnspecified = NavPointUtils.getNavPointName(navPoint);
                    continue;
                }

                // check if is roundabout action
                boolean isRoundabout = RouteActions.isRoundabout(navPoint);

                // get direction name
                String street = isRoundabout ?
                        RouteActions.getRoundaboutStreet(navPoint) :
                        NavPointUtils.getNavPointName(navPoint);

                // if no street name is available, try to read it from previous action
                if (street == null || street.length() == 0) {
                    if (lastStreetUnspecified != null && lastStreetUnspecified.length() > 0) {
                        street = lastStreetUnspecified;
                        lastStreetUnspecified = null;
                    } else {
                        street = ResourceUtils.getString(R.string.unknown_street);
                        // A non-empty label is appended to the unknown-street text in parentheses.
                        if (navPoint.getName().length() > 0) {
                            street += " ( "+navPoint.getName()+" )";
                        }
                    }
                }

                // fix missing street (weird translation)
                if (!StringUtils.isValid(street)) {
                    street = ResourceUtils.getString(R.string.unknown_street);
                }

                // cut street name
                street = StreetNameFormatter.INSTANCE.format(street).toString();

                //create value for this location
                CharSequence text;
                // This is an identity comparison with the session's current action. The current
                // action takes the highlighted style even when it is also a special item.
                if (guide.getNavPoint() == navPoint) {
                    text = PaintFactory.INSTANCE.highlighted(street);
                } else if (isSpecialItem(navPoint)) {
                    text = PaintFactory.INSTANCE.styled(street, Typeface.BOLD, ColorPalette.INSTANCE.getPrimaryTextColor());
                } else {
                    text = PaintFactory.INSTANCE.styled(street, Typeface.NORMAL, ColorPalette.INSTANCE.getSecondaryTextColor());
                }

                // add real item into switcher
                SpinnerItem item = new SpinnerItem(i);
                ListEntry entry = new ListEntry(item, 0.0);
                item.setTitle(text);
                item.setDescription(DisplayFormatter.INSTANCE.distance().
                        format(lastLengthUnspecified, true));
                item.setSelected(guide.getNavPoint() == navPoint);

                // try to add image for special action item
                Bitmap mapImage = isRoundabout ?
                        BitmapDecoder.INSTANCE.loadBitmap(RouteActions.getImage(navPoint)) : null;

                // setup item image
                if (mapImage != null) {
                    item.setIcon(mapImage);
                } else {
                    item.setIconRes(RouteActions.getIconRes(navPoint));
                }

                // set original route module to item
                item.setTag(navPoint);

                // get length from module and reset for next
                float moduleLength = NumberParser.parseFloat(navPoint.getParameter(101), 0f);
                // Distance starts at 0.0 and is replaced, not added to, by the action's own
                // length. A length of zero or less leaves it at 0 and does not move the running
                // total.
                if (moduleLength > 0.0F) {
                    entry.distance = moduleLength;
                    lastLengthUnspecified += moduleLength;
                }

                // add entry to final route and continue
                listEntries.add(entry);
            }

            // setup distance to items
            for (ListEntry entry : listEntries) {
                // This is shown after all folding is done, so it covers the entry's own length
                // plus every folded length after it. For example, 100 plus folded 20 and 30 shows
                // 150. The two leading tabs separate it from the title.
                String distance = "\t\t" + DisplayFormatter.INSTANCE.distance().format(entry.distance, true);
                CharSequence itemDistance = PaintFactory.INSTANCE.colored(distance, ColorPalette.INSTANCE.getTertiaryTextColor());
                entry.listItem.setValue(itemDistance);
            }

            // add list entries into the list
            ArrayList<SpinnerItem> switcher = new ArrayList<>();
            for (int i = 0; i < listEntries.size(); i++) {
                switcher.add(listEntries.get(i).listItem);
            }

            // create list from route events
            MenuListBuilder listBuilder = new MenuListBuilder(activity, new ItineraryAdapter(this, switcher));
            RecyclerView rllItinerary = listBuilder.createView();
            // force to scroll at the first item
            rllItinerary.scrollToPosition(0);

            // setup dialog builder
            CustomDialog.Builder builder = new CustomDialog.Builder(activity, true);
            builder.setTitle(R.string.itinerary, R.drawable.ic_list);
            builder.setContent(rllItinerary, true);
            return builder.create();
        }

        /**
         * Setup list builder.
         *
         * @param switcher	list of item to route itinerary
         * @param listBuilder list builder for dialog
         * @return unit value
         */
        private Unit setupList(ArrayList<SpinnerItem> switcher, MenuListBuilder listBuilder) {
            // setup adapter and create dialog final dialog
            listBuilder.setAdapter(new ListItemClickListener(activity, switcher) {

                @Override
                public void onBind(ListItemView listItemView, SpinnerItem item, int position) {
                    ProfileRecord route = (ProfileRecord) item.getTag();

                    // check if is special item
                    if (isSpecialItem(route)) {
                        // Special items are indented less than ordinary ones, so they stand out in
                        // the list.
                        listItemView.setInnerPaddingStart((int) toPixels(16.0F));
                    } else {
                        listItemView.setInnerPaddingStart((int) toPixels(32.0F));
                    }

                    // redraw whole item
                    listItemView.updateLayout();
                }
            });
            listBuilder.setItems(switcher);
            listBuilder.prepare();

            // item click listener
            listBuilder.setOnItemClickListener(
                    new DismissListener(this));
            return Unit.INSTANCE;
        }

        /**
         * Method called when user select any action in list.
         *
         * @param listItemClickListener    switcher of items listener
         * @param item                  selected action item
         * @param position              selected position in list
         */
        private void onItemClick(ListItemClickListener listItemClickListener, SpinnerItem item, int position) {
            ProfileRecord route = (ProfileRecord) item.getTag();
            // Centers the map on the chosen action's location. The menu is not reopened
            // afterwards.
            AppContext.INSTANCE.getMapView().centerOn(route.getLocation());
            dismiss();
        }

        /**
         * Return back to the navigation menu when dialog is cancelled.
         *
         * @param dialog dialog interface
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // DialogFragment calls onCancel only on back or outside-touch cancellation, not on
            // dismiss(). Picking an item therefore closes the itinerary without reopening the
            // menu.
            NavigationMenuDialog.show(activity);
        }

        /**
         * Check if specified ProfileRecord represents special item.
         *
         * @param item    item to check
         * @return Returns TRUE if ProfileRecord represents special item
         */
        private boolean isSpecialItem(ProfileRecord item) {
            // "Special" means highlighted or roundabout. It decides both the bold title style and
            // the smaller start indent.
            return RouteActions.isHighlighted(item) || RouteActions.isRoundabout(item);
        }

        // static entry points for listeners
        public static void handleItemClick(DialogNavigationItinerary itinerary, ListItemClickListener listItemClickListener,
                                           SpinnerItem item, int position) {
            itinerary.onItemClick(listItemClickListener, item, position);
        }

        public static Unit createList(DialogNavigationItinerary itinerary, ArrayList<SpinnerItem> switcher, MenuListBuilder listBuilder) {
            return itinerary.setupList(switcher, listBuilder);
        }
    }

    /**
     * Internal class for storing information about one Itinerary entry.
     */
    static class ListEntry {
        /** List item to draw. */
        SpinnerItem listItem;
        /** Distance of this item. */
        double distance;

        /**
         * Basic constructor for current entry.
         *
         * @param listItem     drawing item
         * @param distance  distance of this item
         */
        ListEntry(SpinnerItem listItem, double distance) {
            this.listItem = listItem;
            this.distance = distance;
        }
    }



    /**
     * Class for control button on route
     */
    public class NavigationGrid extends GridMenu {

        /**
         * Default constructor.
         */
        NavigationGrid() {
            // This reads the outer fragment's activity and resources. The grid can only be built
            // while the fragment is attached, as it is in onCreateDialog.
            super(NavigationMenuDialog.this.getActivity(),
                    (int) NavigationMenuDialog.this.getResources().getDimension(R.dimen.grid_line_height_96),
                    gridColumns(), false);
        }

        /**
         * These ids are the keys of the switches in doAction2 and getIcon, and all three must stay
         * in step. List order is display order, which differs from the numeric ids.
         */
        @Override
        public List<GridMenuItem> createItems() {
            // list of menu items info
            List<GridMenuItem> list = new ArrayList<>();
            list.add(new GridMenuItem(4, ResourceUtils.getString(R.string.route_detail)));
            list.add(new GridMenuItem(1, ResourceUtils.getString(R.string.itinerary)));
            list.add(new GridMenuItem(0, ResourceUtils.getString(R.string.recalculate)));
            list.add(new GridMenuItem(5, ResourceUtils.getString(R.string.nearest_point)));
            list.add(new GridMenuItem(2, ResourceUtils.getString(R.string.choose_voice)));
            list.add(new GridMenuItem(6, Analytics.Companion.getInstance().getTitle(R.string.add_nogo)));
            list.add(new GridMenuItem(3, ResourceUtils.getString(R.string.end_navigation)));
            return list;
        }

        /**
         * Handle event on grid item, recalculation opens the compute route dialog.
         *
         * @param view                  view of the item
         * @param item                  selected item
         */
        @Override
        public void onItemClicked(View view, GridMenuItem item) {
            // Only id 0 is handled here. For any other id this method does nothing.
            int result = (int) item.id;
            switch (result) {
                case 0: {

                    // get index of item
                    int routeIndex = RouteProfiles.INSTANCE
                            .getProfileIndex((TrackGuide) AppContext.getGuidance().guide());
                    ComputeRouteDialog.Companion.show(
                            (HostActivity) NavigationMenuDialog.this.getActivity(),
                            0,
                            ComputeRouteDialog.ComputeMode.RECALCULATE,
                            ResourceUtils.getString(R.string.compute_route), -1, routeIndex, false);
                    break;
                }
            }
        }

        @Override
        public View createItemView(GridMenuItem item, LinearLayout container) {
            int action = (int) item.id;
            MenuItemView itemView = createItemButton(container, item.title, NavigationMenuDialog.getIcon((int) item.id));
            itemView.setOnClickListener(new GridClickListener(this, action));
            return itemView;
        }

        /**
         * Forwards to doAction2 with this fragment as the dialog to dismiss. The view argument is
         * not used.
         */
        private void onItemSelected(int status, View view) {
            doAction2(((HostActivity) NavigationMenuDialog.this.getActivity()), NavigationMenuDialog.this, status);
        }

        // static entry point for click listener
        public static void handleItemSelected(NavigationGrid grid, int status, View view) {
            grid.onItemSelected(status, view);
        }

        @Override
        public void onItemsChanged(List<GridMenuItem> items) {
            // do nothing
        }
    }

    /**
     * Number of grid columns, depending on the current screen.
     */
    private static int gridColumns() {
        try {
            // A true result gives three grid columns; anything else gives two.
            return ((Boolean) Class.forName("o.\u0131\u0138").getMethod("\u0131").invoke(null)) ? 3 : 2;
        } catch (Throwable e) {
            // Reflective invocation wraps the target's exception, so the cause is unwrapped and
            // rethrown as is. When there is no cause, as with a lookup failure, the caught
            // exception itself is thrown.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    /**
     * Convert value to pixels.
     */
    private static float toPixels(float value) {
        try {
            return (Float) Class.forName("o.\u0131\u0138").getMethod("\u01c3", float.class).invoke(null, value);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so this throws any Throwable, checked ones included,
        // without declaring it. It never returns. The RuntimeException return type only lets
        // callers write "throw rethrow(...)" so the compiler accepts the method's end.
        throw (T) thrown;
    }

    /**
     * Delivered on the main thread, where dismiss() must run. Any route change closes the menu,
     * because its items depend on the current session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RouteEvents.RouteChangedEvent routeChanged) {
        Logger4.d("onEvent(" + routeChanged + ")");
        dismiss();
    }

    /**
     * Method called when user select any action in list.
     *
     * @param hostActivity   hosting activity
     * @param di             dialog to dismiss
     * @param selectedAction index of selected action
     */
    public static void doAction2(@NonNull HostActivity hostActivity, @NonNull DialogFragmentEx di, int selectedAction) {
        // get route state
        TrackGuide guide = (TrackGuide) AppContext.getGuidance().guide();
        // With no active session nothing runs and the dialog is not dismissed.
        if (guide == null) {
            Logger4.d("doAction(" + selectedAction + "), invalid state");
            return;
        }

        switch (selectedAction) {
            // recalculate route
            case 0:
                guide.guideRouteType.recalculate(true);
                break;

            // route itinerary
            case 1:
                // show route itinerary
                showItinerary(hostActivity);
                break;

            // change profile
            case 2:
                PrefsRegistry.Companion.getNavigationVoice().showChooser(hostActivity);
                // This returns instead of breaking, so the menu stays open under the voice
                // chooser. Every other case, including an unknown id, falls through to dismiss.
                return;

            // route finish
            case 3:
                // end guidance
                AppContext.stopProgress();
                break;

            // shows detail about current route
            case 4:
                TrackActivity.show(hostActivity, guide.getTrack(), null, -1L);
                break;

            // get the nearest GPS position
            case 5:
                // find the nearest position on the route
                guide.reinitialize();

                // and jump to that position
                Navigation.INSTANCE.moveToNearestPoint();
                break;

            // add a no-go area.
            case 6:
                Analytics.Companion.getInstance().runAction("navigate_to_add_nogo", AppContext.get(), NoGoAction.INSTANCE);
                break;
        }

        // dismiss dialog
        di.dismiss();
    }

    /**
     * Returns the icon for selected navigation menu item
     * @param index Index of the required item>
     * @return Drawable containing the requested icon.
     */
    public static Drawable getIcon(int index) {
        IconLoader.Icons iconLoader = IconLoader.INSTANCE;

        switch(index) {
            // Builds a composite: the current profile's icon, tinted with the accent color, as a
            // large background, with the small arrow composed over it at medium size. The result
            // depends on the active session's profile.
            case 0:
                // Prepare base arrow
                Bitmap bm = iconLoader
                        .load(R.drawable.ic_invert)
                        .size(IconSize.SMALL).get();

                // Prepare background
                int routeIndex = RouteProfiles.INSTANCE
                        .getProfileIndex((TrackGuide) AppContext.getGuidance().guide());
                Bitmap bxIcon = iconLoader
                        .load(RouteProfiles.INSTANCE.getProfileIcon(routeIndex))
                        .size(IconSize.BIG)
                        .tint(ColorPalette.INSTANCE.getAccentColor()).get();

                // Prepare icon
                ImageCompositor icon = new ImageCompositor(bxIcon);
                icon.setColor(ColorPalette.INSTANCE.getOnAccentColor());

                // Return icon
                return DrawableFactory.INSTANCE.create(icon.compose(bm, IconSize.MEDIUM));
            case 1:
                // Route itinerary
                return iconLoader.load(R.drawable.ic_list).getDrawable();
            case 2:
                // Change guide voice
                return iconLoader.load(R.drawable.ic_choose_profile).getDrawable();
            case 3:
                // End guidance
                return iconLoader.load(R.drawable.ic_guide_off).getDrawable();
            case 4:
                // Show popup route details
                return iconLoader.load(R.drawable.ic_track_info).getDrawable();
            case 5:
                // Nearest point on route
                return iconLoader.load(R.drawable.ic_gc_waypoints).getDrawable();
            case 6:
                // Add a no-go area.
                return iconLoader.load(R.drawable.ic_add_nogo_place).getDrawable();
            // Unknown ids get an empty icon instead of failing.
            default:
                // Unknown action - show empty icon
                return iconLoader.load(R.drawable.var_empty).getDrawable();
        }
    }


    /**
     * A route request from the current location is always queued, with the navigator as listener.
     * The queue is processed here only when the selected route profile is not enabled.
     */
    public static Unit refreshRoute() {
        Navigation nav = Navigation.INSTANCE;

        // obtain route from new position
        TaskQueue.getInstance().add(new RouteRequest(
                nav.getLocation())).setListener(nav);

        // otherwise process the queue directly
        if (!RouteProfiles.INSTANCE.getProfile(
                RouteSettings.INSTANCE.getRouteType()).isEnabled()) {
            TaskQueue.getInstance().process(AppContext.get());
        }
        return Unit.INSTANCE;
    }

    // static entry points for listeners
    public static boolean handleLongClick(@NonNull CustomDialog aBuilder, @NonNull View view, int buttonIndex) {
        return onMenuLongClick(aBuilder, view, buttonIndex);
    }
    public static void onMuteChanged(@NonNull SeekBar seekVolume, @NonNull CompoundButton chbMuteSounds, boolean state) {
        setMuted(seekVolume, chbMuteSounds, state);
    }

}
