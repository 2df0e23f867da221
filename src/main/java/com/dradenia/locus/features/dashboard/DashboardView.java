/*
 * Builds and runs a dashboard screen: a vertical LinearLayout of DashboardRow views, each holding
 * stat cells (text or chart StatViews) or empty placeholder cells. Rows and cells are rebuilt from
 * a DataReader in onDataReceived and written back in writeTo, both using integer tags: 10 for a
 * row, and 11, 12 and 1 for text, chart and empty cells. A static edit flag, set when the host
 * activity is an EditableHost, switches the cells between two modes. In edit mode they open menus
 * and can be dragged; in view mode button items navigate and cells with an opaque background
 * swallow touches. Live values arrive as EventBus DataEvents between lifecycle start and stop and
 * are pushed into the items map. addItemToRow registers each StatView in that map under its item
 * type, and removeItemFromRow drops it again.
 */
package com.dradenia.locus.features.dashboard;

import common.CustomDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;
import com.dradenia.locus.features.dashboard.items.DashboardItemBasicEdit;
import com.dradenia.locus.features.dashboard.items.DashboardItemChartEdit;
import com.dradenia.locus.features.dashboard.rows.DashboardRowEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o.ActivityBase;
import o.ActivityCallbacks;
import o.AnimationUtils;
import o.BitmapUtils;
import com.dradenia.locus.features.dashboard.items.ChartData;
import o.DashboardBase;
import o.DashboardChartItem;
import o.DashboardData;
import o.DashboardDataFactory;
import o.DashboardEvents;
import o.DashboardInfo;
import o.DashboardMenuItemView;
import o.DashboardPage;
import o.DashboardRow;
import o.DashboardRowData;
import o.DashboardTextItem;
import o.DataReader;
import o.DataWriter;
import o.DragUtils;
import o.EditableHost;
import o.ErrorLogger;
import o.ErrorViewFactory;
import org.greenrobot.eventbus.EventBus;
import o.FileUtils;
import o.IconLoader;
import app.DashboardItems;
import androidx.lifecycle.Lifecycle;
import o.MenuAdapter;
import o.MenuListBuilder;
import androidx.lifecycle.OnLifecycleEvent;
import o.ResourceUtils;
import o.ScreenType;
import o.SourceRegistry;
import o.SpinnerItem;
import o.StatView;
import o.StatViewFactory;
import o.StatsUpdater;
import org.greenrobot.eventbus.Subscribe;
import o.TextData;
import o.TextInputActivity;
import o.ThemeColors;
import kotlin.Unit;
import o.ViewSparseArray;

import org.greenrobot.eventbus.ThreadMode;
import app.Logger4;

/**
 * Class represents Dashboard view, where real view creation
 * and loading is executed.
 */
public class DashboardView extends DashboardBase implements DashboardPage {

    // EDIT MODE //
    private static boolean editMode;

    // ITEMS MANAGEMENT //
    private int rowCounter;
    /**
     * Both counters are set to zero in setBasics.
     */
    private int itemCounter;
    // set of items
    private final ViewSparseArray<StatView<?>> items = new ViewSparseArray<>();

    /**
     * Serves as the Context for every created view, as the dialog host and as the lifecycle
     * source; the File-only constructor leaves it null, so setBasics then registers no lifecycle
     * observer.
     */
    private ActivityBase lifecycleOwner;

    // COPY & PASTE MANAGEMENT //
    private DashboardRowData copiedRow = null;
    /**
     * Clipboard for the copy and paste menu options; each paste entry is enabled only while its
     * matching field is non-null, and a failed copy keeps the previous value.
     */
    private TextData copiedStyle = null;

    // SOURCE ID FOR VIEW //
    private int sourceId;

    // DASHBOARD DATA CONTAINER //
    public DashboardInfo dashboardData;

    // TEXT ITEM for result waiting //
    private DashboardTextItem textItem;

    /**
     * Every child is expected to be a DashboardRow: indexOfRow, writeTo and captureThumbnail cast
     * each child without checking.
     */
    private LinearLayout rowsLayout;

    /**
     * One shared listener for every blocked view; consumeTouch returns true, so touches stop at
     * that view and never reach views beneath it.
     */
    private static final View.OnTouchListener consumeTouchListener = DashboardView::consumeTouch;

    /**
     * Basic constructor().
     */
    public DashboardView() {
        // At this point rowsLayout is still null, so clearState only creates a fresh DashboardInfo
        // and empties the items map.
        clearState();
    }

    /**
     * Constructor that loads a Dashboard from the given file.
     */
    public DashboardView(File file) {
        // Unlike the four-argument constructor, this one catches nothing, so a read failure
        // propagates to the caller; no layout or lifecycle owner is set.
        this();
        readFrom(new DataReader(FileUtils.INSTANCE.readFile(file)));
        setBasics();
    }

    /**
     * Constructor that prepares default clean DashboardBase.
     *
     * @param activity a reference for creating a dialog.
     * @param rowsLayout a reference to an layout where to add all rows
     */
    public DashboardView(ActivityBase activity, File file, LinearLayout rowsLayout) {
        // A sourceId of 0 means readRowItems never applies the default text style to loaded text
        // cells.
        this(activity, file, rowsLayout, 0);
    }

    /**
     * Constructor that prepares default clean DashboardBase.
     *
     * @param lifecycleOwner a reference for creating a dialog.
     * @param rowsLayout a reference to an layout where to add all rows
     * @param sourceId source ID for which is Dashboard created.
     */
    public DashboardView(ActivityBase lifecycleOwner, File file, LinearLayout rowsLayout, int sourceId) {
        this();
        this.lifecycleOwner = lifecycleOwner;
        // Layout-change animations are turned off on the container before any row is added.
        AnimationUtils.INSTANCE.setAnimateLayoutChanges(rowsLayout, false);
        this.rowsLayout = rowsLayout;
        this.sourceId = sourceId;

        // check edit mode
        editMode = lifecycleOwner instanceof EditableHost;

        // setup orientation
        rowsLayout.setOrientation(LinearLayout.VERTICAL);

        // check if we have something to read
        boolean makeDefault = false;
        // A null file leaves makeDefault false, so no rows are created at all; an existing but
        // missing or zero-length file instead produces the default layout.
        if (file != null) {
            if (file.exists() && file.length() > 0) {
                try {
                    DataReader dr = new DataReader(FileUtils.INSTANCE.readFile(file));
                    readFrom(dr);
                } catch (Exception e) {
                    // On a read failure the default rows are still added, and they follow any rows
                    // the partial read had already attached.
                    Logger4.e(e, TAG, "DashboardView(" +
                            ", problem with reading a dashboard");
                    makeDefault = true;
                }
            } else {
                makeDefault = true;
            }
        }

        // create default Dashboard
        if (makeDefault) {
            // Each default row gets three placeholders: addRow(-1) inserts two through
            // ensureNonEmptyRow, and addNewButton appends a third, so five rows hold fifteen empty
            // cells.
            DashboardRow row;
            row = addRow(-1); addNewButton(row);
            row = addRow(-1); addNewButton(row);
            row = addRow(-1); addNewButton(row);
            row = addRow(-1); addNewButton(row);
            row = addRow(-1); addNewButton(row);
        }

        // setup basics
        setBasics();
    }

    /**
     * Runs after rows are loaded, so applyData reaches every item already registered in the map.
     * It also registers the lifecycle observer, which is what makes onResume, onStop and onDestroy
     * fire.
     */
    private void setBasics() {
        Logger4.d("setBasics()");

        // reset counter
        rowCounter = 0;
        itemCounter = 0;

        // apply default data
        applyData(DashboardDataFactory.INSTANCE.createDefault());

        // register for lifecycle
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    /**
     * Empties the items map but leaves the row views in rowsLayout untouched.
     */
    private void clearState() {
        dashboardData = new DashboardInfo();

        items.clear();

        if (rowsLayout != null) {
            AnimationUtils.INSTANCE.setAnimateLayoutChanges(rowsLayout, false);
        }
    }

    /**
     * Tears down in this order: the state is cleared, then the EventBus subscription and the
     * lifecycle observer are removed.
     */
    public void destroyView() {
        Logger4.d("destroyView()");

        clearState();

        // unregister from EventBus
        EventBus.getDefault().unregister(this);
        // unregister from lifecycle
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(this);
        }
    }

    /**
     * Despite its name, this runs on ON_START; paired with onStop, it limits DataEvent delivery to
     * the started period.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onResume() {
        EventBus.getDefault().register(this);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Lets the owner's destruction release EventBus and lifecycle registrations without the
        // caller invoking destroyView.
        destroyView();
    }

    /**
     * Check if view is just for editing. Return <code>true</code>.
     * @return <code>true</code> if view is for editing
     */
    public static boolean isEditMode(){
        // The flag is static, so every instance reads the value set by the most recently built
        // instance that had a lifecycle owner.
        return editMode;
    }

    public ViewSparseArray<StatView<?>> getItems() {
        return items;
    }

    public void applyData(DashboardData dashboardData) {
        // Hands the whole items map and the current edit flag to StatsUpdater, which fills the
        // registered views from the data.
        StatsUpdater.INSTANCE.apply(items, dashboardData, isEditMode());
    }

    /**
     * Scans the registered item type keys; an empty map yields false, and the first key equal to
     * 1008, 1010 or 1011 yields true.
     */
    public boolean hasDataItems() {
        for (int i = 0; i < items.size(); i++) {
            int minSdkVersion = items.keyAt(i);
            if (minSdkVersion == 1008
                    || minSdkVersion == 1010
                    || minSdkVersion == 1011) {
                return true;
            }
        }
        return false;
    }

    /**
     * A negative position appends the row. The new row is given two placeholder cells before it is
     * attached.
     */
    private DashboardRow addRow(int position) {
        DashboardRow row = new DashboardRow(lifecycleOwner);
        insertRow(row, position, true);
        return row;
    }

    /**
     * Always appends at the end and adds no placeholders, because readRowItems fills the row from
     * the stream right after this call.
     */
    private DashboardRow addRowWithItem(DashboardRowData data) {
        DashboardRow row = new DashboardRow(lifecycleOwner);
        row.setItem(data);
        insertRow(row, rowsLayout.getChildCount(), false);
        return row;
    }

    /**
     * Placeholders are added before the row joins the layout. In view mode an opaque row
     * background blocks touches. In edit mode the row becomes a drop target whose drops go to
     * moveButtonTo.
     */
    private void insertRow(
            DashboardRow row,
            int position,
            boolean addDefaultItem) {

        if (addDefaultItem) {
            ensureNonEmptyRow(row);
        }

        if (position >= 0) {
            rowsLayout.addView(row, position);
        } else {
            rowsLayout.addView(row);
        }

        if (!isEditMode()) {
            blockTouchIfOpaque(row, row.getItem().bgColor);
        } else {
            DragUtils.setDragListener(row,
                    (moving, container, x, y) -> moveButtonTo(moving, container, x, y));
        }
    }

    /**
     * Returning true marks every touch event as handled.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Moves a dragged cell to the drop point x inside the target row. The cell whose horizontal
     * span strictly contains x is the anchor. The dragged view lands after the anchor when x is
     * right of the anchor's center, otherwise before it.
     */
    private void moveButtonTo(View moving, View viewContainer, float x, float y) {
        Logger4.w(TAG, "moveButtonTo(" + moving + ", " + viewContainer + ", " + x + ", " + y + ")");

        // check correct types
        if (!(viewContainer instanceof DashboardRow)) {
            Logger4.w(TAG, "moveButtonTo(), incorrect viewContainer:" + viewContainer);
            return;
        }
        if (!(moving.getParent() instanceof DashboardRow)) {
            Logger4.w(TAG, "moveButtonTo(), incorrect parent:" + moving.getParent());
            return;
        }
        DashboardRow row = (DashboardRow)viewContainer;
        DashboardRow parent = (DashboardRow)moving.getParent();

        View belowView = null;
        int belowCenterX = -1;
        int index = 0;
        // Example: cells span 0..100 and 100..200, and the drop is at x=170. Cell 1 is the anchor
        // with center 150; 150 < 170, so index becomes 2.
        for (; index < row.getChildCount(); index++) {
            View iv = row.getChildAt(index);
            Logger4.i(TAG, "items " + index + ": " + iv.getLeft() + ", " +
                    iv.getRight() + ", " + (iv == moving));
            if (iv.getLeft() < x && iv.getRight() > x) {
                belowView = iv;
                belowCenterX = iv.getLeft() + (iv.getRight() - iv.getLeft()) / 2;
                break;
            }
        }

        // No anchor is found when x falls exactly on a cell edge or outside all cells; the drop is
        // then ignored.
        if (belowView == null) {
            Logger4.w(TAG, "moveButtonTo(), incorrect belowView");
            return;
        }

        // Dropping a cell onto itself changes nothing.
        if (belowView != moving) {
            // remove
            int parentIndex = parent.indexOfChild(moving);
            parent.removeView(moving);
            // The source row can only empty out when it differs from the target, because the
            // target still holds the anchor view; an empty source row is removed.
            if (parent.getChildCount() == 0) {
                removeRow(parent);
            }

            // get correct index
            if (belowCenterX < x) {
                index++;
            }
            // Within the same row, removing the view first shifts later indexes down by one.
            // Continuing the example, moving cell 0 gives parentIndex 0 < 2, so the final index is
            // 1.
            if (parent == row &&
                    parentIndex < index) {
                index--;
            }
            addItemToRow(row, moving, index);
        }
    }

    /**
     * Children are removed from last to first so each remaining index stays valid, and each
     * StatView also leaves the items map; a row not in the layout is ignored.
     */
    private void removeRow(DashboardRow row) {
        int index = indexOfRow(row);
        if (index >= 0) {
            for (int i = row.getChildCount() - 1; i >= 0; i--) {
                removeItemFromRow(row, row.getChildAt(i));
            }
            rowsLayout.removeViewAt(index);
        }
    }

    /**
     * Matches by identity, not equality; -1 when the row is not a child of rowsLayout.
     */
    private int indexOfRow(DashboardRow row) {
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            DashboardRow iv = (DashboardRow)rowsLayout.getChildAt(i);
            if (iv == row) {
                return i;
            }
        }
        return -1;
    }

    private void addNewButton(DashboardRow row) {
        addNewButtonAt(row, -1);
    }

    /**
     * The argument is a child index, and -1 appends. Edit mode shows an accent-tinted add icon.
     * View mode uses a bare View, which only fills the cell's share of the width.
     */
    private void addNewButtonAt(DashboardRow row, int x) {
        View btn;
        if (isEditMode()) {
            ImageButton newBtn = new ImageButton(lifecycleOwner);
            btn = newBtn;
            newBtn.setImageBitmap(IconLoader.INSTANCE.
                    load(R.drawable.ic_add)
                    .tint(ThemeColors.INSTANCE.getAccent())
                    .build());
        } else {
            btn = new View(lifecycleOwner);
        }

        addItemToRow(row, btn, x);
    }

    /**
     * StatViews are stored in the map keyed by item type. A second StatView of the same type
     * replaces the map entry, while both views stay in their rows.
     */
    private void addItemToRow(DashboardRow row, View veItem, int index) {

        // setup parameters if View is standard StatView item
        // otherwise add empty View without parameters
        if (veItem instanceof StatView<?>) {
            StatView<?> item = (StatView<?>) veItem;

            // add item to set
            items.put(item.getItemType(), item);

            // setup parameters
            if (index >= 0) {
                // StatViews are added with whatever layout params they already carry; only
                // placeholders receive the weighted params below.
                row.addView(veItem, index);
            } else {
                row.addView(veItem);
            }

            // setup listener based on edit mode
            if (isEditMode()) {
                // In edit mode a tap on any stat cell opens the item menu.
                ErrorViewFactory.prepareView(item);
                veItem.setOnClickListener(v -> onMenuAction(row, veItem, v));
            } else if (StatViewFactory.INSTANCE.isButtonItem(item.getItemType())) {
                ErrorViewFactory.prepareView(item);
                item.setFocusable(false);
                item.setEnabled(true);
                veItem.setOnClickListener(v -> notifyItemClick(item, v));
            } else {
                // Other view-mode cells receive no click listener; they only block touches when
                // their background is opaque.
                blockTouchIfOpaque(veItem, item.getItem().getBackgroundColor());
            }

        } else {
            // setup parameters
            LinearLayout.LayoutParams lParams =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // Zero width with weight 1 makes the placeholders share the row's leftover width
            // equally.
            if (index >= 0) {
                row.addView(veItem, index, lParams);
            } else {
                row.addView(veItem, lParams);
            }

            // set listener for empty view
            if (isEditMode()) {
                // In edit mode a tap on a placeholder opens the item chooser; in view mode
                // placeholders get no click listener.
                veItem.setOnClickListener(
                        v -> onAddButtonClick(row, veItem, v));
            }
        }

        // setup drag listener for edit mode
        if (!isEditMode()) {
            // Dragging is set up only in edit mode.
            return;
        }

        DragUtils.setupDragging(veItem);
    }

    /**
     * The tapped view argument is not used; the menu is built from the row and the cell.
     */
    private void onMenuAction(DashboardRow row, View veItem, View veIcon) {
        showItemMenu(row, veItem);
    }

    private void onAddButtonClick(DashboardRow row, View veItem, View veIcon) {
        showChooseItemDialog(row, veItem);
    }

    /**
     * Sends the click through the clickListener field.
     */
    private void notifyItemClick(StatView item, View v) {
        clickListener.onItemClick(item);
    }

    /**
     * Binds ItemClickListener to onItemButtonClick.
     */
    private final ItemClickListener clickListener = this::onItemButtonClick;

    /**
     * Only a fully opaque alpha (255) blocks touches. For example, a background of 0x80FFFFFF has
     * alpha 128 and lets touches through. Edit mode never blocks.
     */
    private void blockTouchIfOpaque(View veItem, int backgroundColor) {
        if (isEditMode()) {
            return;
        }

        if (Color.alpha(backgroundColor) < 255) {
            return;
        }

        // background is opaque, so block touch
        veItem.setOnTouchListener(consumeTouchListener);
    }

    /**
     * Builds a dialog with four fixed buttons for inserting a cell or a row. A list follows: cell
     * options only when the tapped view is a StatView, style options only for text cells, and row
     * options always. Each SpinnerItem id matches a case in onMenuOptionSelected.
     */
    private void showItemMenu(final DashboardRow row, final View child) {
        // prepare dialog
        View content = View.inflate(lifecycleOwner, R.layout.dashboard_item_context_menu, null);
        CustomDialog dialog = new CustomDialog.Builder(lifecycleOwner, true)
                .setTitle(R.string.tools, R.drawable.ic_edit)
                .setView(content, true)
                .create();

        // setup static buttons
        DashboardMenuItemView leftButton = (DashboardMenuItemView)content.findViewById(R.id.button_left);
        leftButton.setTitle(ResourceUtils.getString(R.string.left));
        leftButton.setIcon(R.drawable.ic_dashboard_add_item_left);
        leftButton.setOnClickListener(v -> insertItemBefore(row, child, dialog, v));
        DashboardMenuItemView rightButton = (DashboardMenuItemView)content.findViewById(R.id.button_right);
        rightButton.setTitle(ResourceUtils.getString(R.string.right));
        rightButton.setIcon(R.drawable.ic_dashboard_add_item_right);
        rightButton.setOnClickListener(v -> insertItemAfter(row, child, dialog, v));

        DashboardMenuItemView aboveButton = (DashboardMenuItemView)content.findViewById(R.id.button_above);
        aboveButton.setTitle(ResourceUtils.getString(R.string.above));
        aboveButton.setIcon(R.drawable.ic_dashboard_add_row_above);
        aboveButton.setOnClickListener(v -> insertRowAbove(row, dialog, v));
        DashboardMenuItemView belowButton = (DashboardMenuItemView)content.findViewById(R.id.button_below);
        belowButton.setTitle(ResourceUtils.getString(R.string.below));
        belowButton.setIcon(R.drawable.ic_dashboard_add_row_below);
        belowButton.setOnClickListener(v -> insertRowBelow(row, dialog, v));

        // This local list shadows the items field; it holds menu entries, not views.
        List<SpinnerItem> items = new ArrayList<>();

        boolean isTextParam = (child instanceof DashboardTextItem);
        boolean isChartParam = (child instanceof DashboardChartItem);

        // add item options
        if (child instanceof StatView) {
            // edit & copy style
            items.add(SpinnerItem.factory.createHeader(R.string.dashboard_cell_options));
            // Ids 0, 1, 5, 6 and 12 are the cell actions and 20, 21, 22 and 32 the row actions;
            // changing an id here requires the same change in onMenuOptionSelected.
            items.add(new SpinnerItem(0, DashboardView::configureChangeSource));
            items.add(new SpinnerItem(1, DashboardView::configureEdit));
            if (isTextParam) {
                items.add(new SpinnerItem(5, DashboardView::configureCopyStyle));
                items.add(new SpinnerItem(6, this::configurePasteStyle));
            }

            // delete
            items.add(new SpinnerItem(12, DashboardView::configureDelete));
        }

        // add row options
        items.add(SpinnerItem.factory.createHeader(R.string.work_with_rows));
        items.add(new SpinnerItem(20, DashboardView::configureEditRow));
        items.add(new SpinnerItem(21, DashboardView::configureCopyRowStyle));
        items.add(new SpinnerItem(22, this::configurePasteRowStyle));
        // delete row
        items.add(new SpinnerItem(32, DashboardView::configureDeleteRow));

        // The builder callback fills the list only when MenuListBuilder invokes it, and the list
        // is attached into the dialog's recycler view.
        new MenuListBuilder(lifecycleOwner, builder -> populateMenu(
                items, row, child, isTextParam, isChartParam, dialog, builder))
                .attachTo(content, R.id.recycler_view_items);

        // run dialog
        dialog.show();
    }

    /**
     * If the cell is no longer in the row, the index is -1 and the new placeholder is appended
     * instead.
     */
    private void insertItemBefore(DashboardRow row, View child, CustomDialog dialog, View v) {
        addNewButtonAt(row, indexOfItemInRow(child, row));
        dialog.dismiss();
    }

    /**
     * If the cell is not found, -1 + 1 = 0, so the placeholder is inserted at the start of the
     * row.
     */
    private void insertItemAfter(DashboardRow row, View child, CustomDialog dialog, View v) {
        addNewButtonAt(row, indexOfItemInRow(child, row) + 1);
        dialog.dismiss();
    }

    /**
     * An unknown row gives -1, and addRow then appends the new row at the bottom.
     */
    private void insertRowAbove(DashboardRow row, CustomDialog dialog, View v) {
        addRow(indexOfRow(row));
        dialog.dismiss();
    }

    /**
     * An unknown row gives -1 + 1 = 0, so the new row is inserted at the top.
     */
    private void insertRowBelow(DashboardRow row, CustomDialog dialog, View v) {
        addRow(indexOfRow(row) + 1);
        dialog.dismiss();
    }

    /**
     * Returns the cell's former index, so callers can put a replacement in the same slot. It
     * returns -1, logging error code 11410, when the view is not a child of the row.
     */
    private int removeItemFromRow(DashboardRow row, View child) {
        // check parent
        int index = -1;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) == child) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            Logger4.w(TAG, "removeItemFromRow(), unable to find view in row");
            ErrorLogger.INSTANCE.logError(11410,
                    "removeItemFromRow(" + row + ", " + child +
                            "), items:" + row.getChildCount());
            return -1;
        }

        // remove item from parent
        row.removeViewAt(index);

        // remove item from Dashboard
        if (child instanceof StatView) {
            // The map entry is removed by item type, so it disappears even if another view of the
            // same type is still shown.
            StatView item = (StatView) child;
            items.remove(item.getItemType());
        }

        return index;
    }

    /**
     * Identity lookup; -1 when the view is not a direct child of the row.
     */
    private int indexOfItemInRow(View child, DashboardRow row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (child == v) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Each configure method sets a title and icon and returns Unit, so it fits the Kotlin function
     * type SpinnerItem expects.
     */
    private static Unit configureChangeSource(SpinnerItem item) {
        item.setTitleRes(R.string.dashboard_change_source);
        item.setIconRes(R.drawable.ic_refresh);
        return Unit.INSTANCE;
    }

    private static Unit configureEdit(SpinnerItem item) {
        item.setTitleRes(R.string.edit);
        item.setIconRes(R.drawable.ic_edit);
        return Unit.INSTANCE;
    }

    private static Unit configureCopyStyle(SpinnerItem item) {
        item.setTitleRes(R.string.copy_style);
        item.setIconRes(R.drawable.ic_copy);
        return Unit.INSTANCE;
    }

    /**
     * Reads the copiedStyle field when invoked, so its enabled state follows whether a style is
     * currently copied.
     */
    private Unit configurePasteStyle(SpinnerItem item) {
        item.setTitleRes(R.string.paste_style);
        item.setIconRes(R.drawable.ic_clipboard);
        item.setEnabled(copiedStyle != null);
        return Unit.INSTANCE;
    }

    private static Unit configureDelete(SpinnerItem item) {
        item.setTitleRes(R.string.delete);
        item.setIconRes(R.drawable.ic_dashboard_remove_item);
        return Unit.INSTANCE;
    }

    private static Unit configureEditRow(SpinnerItem item) {
        item.setTitleRes(R.string.edit_row);
        item.setIconRes(R.drawable.ic_edit);
        return Unit.INSTANCE;
    }

    private static Unit configureCopyRowStyle(SpinnerItem item) {
        item.setTitleRes(R.string.copy_style);
        item.setIconRes(R.drawable.ic_copy);
        return Unit.INSTANCE;
    }

    /**
     * Enabled only once a row style has been copied.
     */
    private Unit configurePasteRowStyle(SpinnerItem item) {
        item.setTitleRes(R.string.paste_style);
        item.setIconRes(R.drawable.ic_clipboard);
        item.setEnabled(copiedRow != null);
        return Unit.INSTANCE;
    }

    private static Unit configureDeleteRow(SpinnerItem item) {
        item.setTitleRes(R.string.delete_row);
        item.setIconRes(R.drawable.ic_dashboard_remove_row);
        return Unit.INSTANCE;
    }

    /**
     * Hands the prepared entries to the builder and routes each selection, with the captured row
     * and cell, to onMenuOptionSelected.
     */
    private Unit populateMenu(
            List<SpinnerItem> items,
            DashboardRow row,
            View child,
            boolean isTextParam,
            boolean isChartParam,
            CustomDialog dialog,
            MenuListBuilder builder) {

        builder.setItems(items);
        builder.applyDefaults();
        builder.applyLayout();
        builder.setListener((adapter, item, position) -> onMenuOptionSelected(
                row, child, isTextParam, isChartParam, dialog, adapter, item, position));
        return Unit.INSTANCE;
    }

    /**
     * Runs the chosen action, then always dismisses the dialog, also for an id that matches no
     * case.
     */
    private void onMenuOptionSelected(
            DashboardRow row,
            View child,
            boolean isTextParam,
            boolean isChartParam,
            CustomDialog dialog,
            MenuAdapter adapter,
            SpinnerItem item,
            int position) {

        // process action
        switch ((int)item.getId()) {
            // Item options
            case 0:
                // change item source
                showChooseItemDialog(row, child);
                break;

            case 1:
                // edit item parameters
                if (isTextParam) {
                    // Option 1 opens the text editor for text cells and the chart editor for chart
                    // cells; any other StatView gets no editor.
                    DashboardItemBasicEdit edit = new DashboardItemBasicEdit();
                    edit.setItemView((DashboardTextItem)child);
                    lifecycleOwner.showDialogFragment(edit,
                            "DIALOG_TAG_DASHBOARD_ITEM_EDIT");
                } else if (isChartParam) {
                    DashboardItemChartEdit edit = new DashboardItemChartEdit();
                    edit.setItemView((DashboardChartItem)child);
                    lifecycleOwner.showDialogFragment(edit,
                            "DIALOG_TAG_DASHBOARD_ITEM_EDIT");
                }
                break;

            case 5:
                // copy, paste style
                if (child instanceof DashboardTextItem) {
                    copyStyle((DashboardTextItem)child);
                }
                break;

            case 6:
                if (child instanceof DashboardTextItem) {
                    pasteStyle((DashboardTextItem)child);
                }
                break;

            // Deleting a row's last cell also deletes the row, so no empty row stays in the
            // layout.
            case 12:
                // remove item
                removeItemFromRow(row, child);
                if (row.getChildCount() == 0) {
                    removeRow(row);
                }
                break;

            // row options
            case 20:
                // The row editor receives the live row, not a copy.
                DashboardRowEdit rowEdit = new DashboardRowEdit();
                rowEdit.setRow(row);
                lifecycleOwner.showDialogFragment(rowEdit,
                        "DIALOG_TAG_DASHBOARD_ROW_EDIT");
                break;

            case 21:
                copyRow(row);
                break;

            case 22:
                pasteRow(row);
                break;

            case 32:
                removeRow(row);
                break;
        }

        // dismiss dialog
        dialog.dismiss();
    }

    /**
     * Stores a clone, so later edits to the source row do not change the copied style; a failure
     * is printed and leaves the previous copy in place.
     */
    private void copyRow(DashboardRow row) {
        try {
            copiedRow = (DashboardRowData)row.getItem().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the copiedRow object itself to setItem, then redraws the row; errors are printed, not
     * thrown.
     */
    private void pasteRow(DashboardRow row) {
        try {
            row.setItem(copiedRow);
            row.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clones the cell's TextData and clears its bitmap, so only style fields move on paste.
     */
    private void copyStyle(DashboardTextItem item) {
        try {
            copiedStyle = (TextData)((TextData)item.getItem()).clone();
            // remove parameters we DO NOT need
            copiedStyle.setBitmap((Bitmap) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the copied TextData through setItemKeepType and redraws; exceptions are printed and
     * swallowed.
     */
    private void pasteStyle(DashboardTextItem item) {
        try {
            item.setItemKeepType(copiedStyle);
            item.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only button item types. Types 5000 to 5003 each open a screen; 5002 chooses its
     * target from ActivityCallbacks.isRecording. Other button types do nothing.
     */
    private void onItemButtonClick(StatView item) {
        if (item == null || !StatViewFactory.INSTANCE.isButtonItem(item.getItemType())) {
            Logger4.w(TAG, "onItemButtonClick(" + item + "), invalid item");
            return;
        }

        switch (item.getItemType()) {
            case 5000:
                Navigator.INSTANCE.openScreen(lifecycleOwner, ScreenType.DASHBOARD);
                break;
            case 5001:
                Navigator.INSTANCE.openTarget(lifecycleOwner,
                        Navigator.Target.PROFILE, ScreenType.DASHBOARD);
                break;
            case 5002:
                if (ActivityCallbacks.isRecording) {
                    Navigator.INSTANCE.openScreen(lifecycleOwner, ScreenType.DASHBOARD);
                } else {
                    Navigator.INSTANCE.openWithMode(lifecycleOwner, false, ScreenType.DASHBOARD);
                }
                break;
            case 5003:
                Navigator.INSTANCE.openHome(lifecycleOwner);
                break;
        }
    }

    /**
     * Passes the tapped cell's item type, or -1 for a placeholder, to the chooser. hasItem reports
     * types already registered in the items map.
     */
    private void showChooseItemDialog(
            final DashboardRow row,
            final View child) {

        // get current item ID
        int itemType = -1;
        if (child instanceof StatView) {
            itemType = ((StatView)child).getItemType();
        }

        DashboardChooseItemDialog dialog = new DashboardChooseItemDialog();
        dialog.configure(DashboardItems.Profile.DASHBOARD, new DashboardChooseItemDialog.ItemSelectionCallback() {
            @Override
            public boolean hasItem(int itemType) {
                return items.get(itemType) != null;
            }
            @Override
            public boolean addItem(int itemType) {
                // remove current item
                int position = removeItemFromRow(row, child);
                // If the old cell has already left the row, nothing is inserted, yet the callback
                // still returns true.
                if (position == -1) {
                    return true;
                }

                // initialize item to add into Dashboard
                StatView iv = null;
                // Chart types get a chart cell; every other type gets a text cell. A text cell
                // that replaces another text cell takes over its TextData through setItemKeepType.
                if (StatViewFactory.INSTANCE.isChartItem(itemType)) {
                    iv = new DashboardChartItem(lifecycleOwner);
                } else {
                    iv = new DashboardTextItem(lifecycleOwner);

                    // init item style
                    if (child instanceof DashboardTextItem) {
                        ((DashboardTextItem)iv).setItemKeepType((TextData)((DashboardTextItem)child).getItem());
                    }
                }
                iv.setItemType(itemType);

                // remember text item
                if (iv instanceof DashboardTextItem) {
                    // Keeps the newest text cell, so onActivityResult knows which cell receives
                    // the typed text.
                    textItem = (DashboardTextItem)iv;
                }

                // insert item
                addItemToRow(row, iv, position);

                // text item should run editor
                if (itemType == 2) {
                    // Item type 2 starts a text input activity. Its result returns through
                    // onActivityResult with REQUEST_DASHBOARD_TEXT.
                    TextInputActivity.DialogParams request = new TextInputActivity.DialogParams(REQUEST_DASHBOARD_TEXT)
                            .setTitle(ResourceUtils.getString(R.string.text_field))
                            .setHint(ResourceUtils.getString(R.string.text_field));
                    lifecycleOwner.startActivityForResult(TextInputActivity.Companion.createIntent(lifecycleOwner, request), REQUEST_DASHBOARD_TEXT);
                }
                return true;
            }
        }, itemType);
        lifecycleOwner.showDialogFragment(dialog, "DIALOG_TAG_CHOOSE_ITEM");
    }

    /**
     * An empty row gets two placeholders; a row that already has children is left as it is.
     */
    private void ensureNonEmptyRow(DashboardRow row) {
        // check children
        if (row.getChildCount() == 0) {
            addNewButton(row);
            addNewButton(row);
        }
    }

    /**
     * Returns false for other request codes, so the caller can route them elsewhere. It returns
     * true for the text request whatever the result. The text is applied only for RESULT_OK, a
     * non-empty "text" extra and a remembered text cell.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if it's a result of the text input
        if (requestCode != REQUEST_DASHBOARD_TEXT) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String newText = data.getStringExtra("text");
                if (textItem != null && newText != null && !TextUtils.isEmpty(newText)) {
                    // set new text
                    ((TextData)textItem.getItem()).setText(newText);
                    // repaint view
                    textItem.invalidate();
                }
            }
        }
        return true;
    }

    /**
     * Does nothing until the layout has a non-zero size, which it only gets after being laid out.
     */
    public void captureThumbnail() {
        if (rowsLayout == null || rowsLayout.getWidth() == 0 || rowsLayout.getHeight() == 0) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(
                rowsLayout.getWidth(),
                rowsLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        c.drawColor(0xffeeeeee);
        // Edit mode is cleared while drawing, so cells render in their view-mode look; the finally
        // block restores the flag even if draw throws.
        boolean wasEditMode = editMode;
        editMode = false;

        // repaint children
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            DashboardRow row = (DashboardRow)rowsLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Invalidating every cell before the draw makes them repaint with the temporary
                // mode, and the second loop repaints them after the flag is restored.
                row.getChildAt(j).invalidate();
            }
        }

        // draw sub-views
        try {
            rowsLayout.draw(c);
        } finally {
            editMode = wasEditMode;
        }

        // repaint children in the restored mode
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            DashboardRow row = (DashboardRow)rowsLayout.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).invalidate();
            }
        }

        // draw border
        Paint p = new Paint();
        p.setColor(0xff000000);
        p.setStyle(Paint.Style.STROKE);
        float strokeWidth;
        try {
            // The stroke width comes from a static float method, looked up by reflection and
            // called with 1.0f.
            strokeWidth = (Float) Class.forName("o.\u028b\u01c3")
                    .getMethod("\u01c3", float.class)
                    .invoke(null, 1.0f);
        } catch (Throwable e) {
            // A reflective call wraps the target's exception, so the cause is rethrown when
            // present, otherwise the reflection error itself.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
        p.setStrokeWidth(strokeWidth);
        c.drawRect(1, 1, c.getWidth() - 1, c.getHeight() - 1, p);

        // save image into container
        dashboardData.thumbnail = BitmapUtils.scale(bitmap, 192);
    }

    /**
     * Delivered on the main thread, so applyData can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DashboardEvents.DataEvent data) {
        applyData(data.getData());
    }

    /**
     * Reads the dashboard header into a fresh DashboardInfo. A count follows, then tagged entries;
     * only tag 10 reads a row body, and any other tag reads nothing more. With no layout, only the
     * header is read.
     */
    @Override
    public void onDataReceived(int sourceId, DataReader dr) {
        dashboardData = new DashboardInfo();
        dashboardData.readFrom(dr);

        if (rowsLayout == null)
            return;

        // read rows
        int count = dr.readInt();
        for (int i = 0; i < count; i++) {
            int classType = dr.readInt();
            if (classType == 10) {
                readRowItems(sourceId, dr);
            }
        }
    }

    /**
     * Reads the row's data, appends the row, then reads each cell by its tag. 11 is a text cell
     * and 12 a chart cell. 1 is a placeholder, and any other tag is read through readUnknownObject
     * and then shown as a placeholder. The stored cell count thus maps one-to-one to cells.
     */
    private void readRowItems(int sourceId, DataReader dr) {
        DashboardRowData rowData = new DashboardRowData();
        rowData.readFrom(dr);
        DashboardRow row = addRowWithItem(rowData);

        int subCount = dr.readInt();
        for (int i = 0; i < subCount; i++) {
            int subClassValue = dr.readInt();
            if (subClassValue == 11) {
                // text item
                TextData item = new TextData();
                item.readFrom(dr);

                // The default text style is applied only when this view has a non-zero source id
                // that SourceRegistry reports as available.
                if (this.sourceId != 0 &&
                        SourceRegistry.INSTANCE.isAvailable(this.sourceId)) {
                    item.applyDefaultStyle();
                }
                DashboardTextItem text = new DashboardTextItem(lifecycleOwner);
                text.setItem(item);
                addItemToRow(row, text, -1);
            } else if (subClassValue == 12) {
                // chart item
                DashboardChartItem chart = new DashboardChartItem(lifecycleOwner);
                ChartData chartData = new ChartData();
                chartData.readFrom(dr);
                chart.setItem(chartData);
                addItemToRow(row, chart, -1);
            } else if (subClassValue == 1) {
                // null item
                addNewButton(row);
            } else {
                // unknown object has been added
                DashboardBase.Companion.readUnknownObject(dr);
                addNewButton(row);
            }
        }
    }

    /**
     * Mirrors onDataReceived: a header, then the row count, then per row tag 10, the row data, the
     * cell count and each tagged cell. Placeholders and other non-stat views are written as tag 1
     * with no body.
     */
    @Override
    public void writeTo(DataWriter dw) {
        // save Dashboard basics
        dashboardData.writeTo(dw);

        dw.writeInt(rowsLayout.getChildCount());
        for (int i = 0; i < rowsLayout.getChildCount(); i++) {
            DashboardRow row = (DashboardRow)rowsLayout.getChildAt(i);
            // save class type
            dw.writeInt(10);
            // save row data
            row.getItem().writeTo(dw);
            dw.writeInt(row.getChildCount());

            // check every column in row
            for (int j = 0; j < row.getChildCount(); j++) {
                View child = row.getChildAt(j);

                // save type
                if (child instanceof DashboardTextItem) {
                    dw.writeInt(11);
                    ((TextData)((DashboardTextItem)child).getItem()).writeTo(dw);
                } else if (child instanceof DashboardChartItem) {
                    dw.writeInt(12);
                    ((ChartData)((DashboardChartItem)child).getItem()).writeTo(dw);
                } else {
                    dw.writeInt(1);
                }
            }
        }
    }

    @Override
    public int getPageType() {
        // Constant page type of this dashboard page.
        return 1;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Log tag for this class's warning and error messages.
     */
    private static final String TAG = "DashboardView";

    // REQUEST IDs
    private final static int REQUEST_DASHBOARD_TEXT = 12026;

    /**
     * Callback for taps on view-mode button cells; the clickListener field binds it to
     * onItemButtonClick.
     */
    public interface ItemClickListener {
        void onItemClick(StatView view);
    }
}
