/*
 * Base fragment for a tab that shows an expandable list on the left and an item detail. The detail
 * goes into a right-hand pane or, when dual pane is not available, is shown as a separate fragment
 * through the hosting activity. Subclasses supply the list panel, the detail fragment and the tab
 * name. The tab name goes into the preference keys built in onCreate, under which the last opened
 * item id is kept in AppSettings.STORE. onAttach must run first, since activityHost is needed by
 * isDualPane, onSaveInstanceState and showItemDetail.
 */
package o;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dradenia.locus.core.R;

import java.util.List;
import app.Logger4;

public abstract class DualPaneFragment extends BaseFragment {
    /**
     * Must be built by onCreate before getLastRightDetailId or saveLastRightDetail are called.
     */
    private String lastRightDetailKey;
    protected String expandedGroupsKey;
    protected Handler handler;
    private LinearLayout leftLayout;
    protected String lastScrollIndexKey;
    protected String lastScrollOffsetKey;
    protected ActivityHost2 activityHost;
    /**
     * Preferred left panel width, fixed in the constructor; applyLeftPanelWidth caps it at half of
     * a second reflectively read value.
     */
    private int width;
    private long tabId;
    private LinearLayout rightLayout;

    public DualPaneFragment() {
        try {
            float floatValue;
            try {
                // default width of the left panel, resolved reflectively
                java.lang.Object[] args = {400.0F};
                floatValue = (java.lang.Float) java.lang.Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable e) {
                // Reflection wraps an error thrown inside read in an exception whose cause is the
                // real error. The cause is rethrown when present, so callers see that error rather
                // than the wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // The returned float is truncated toward zero, e.g. 399.7 becomes 399.
            this.width = (int) floatValue;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables escape without the constructor declaring them.
            throw sneakyThrow(thrown);
        }
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setDualPaneAllowed(false);
        this.handler = new Handler();
        // Requires an arguments Bundle to be set; getLong yields 0 if "tabId" is missing.
        this.tabId = getArguments().getLong("tabId");
        // Each key combines a letter, the tab name and a suffix, so each tab keeps its own state.
        // For a tab named Points this yields KEY_S_Points_LAST_RIGHT_DETAIL and
        // KEY_I_Points_LAST_SCROLL_INDEX.
        StringBuilder sb = new StringBuilder();
        sb.append("KEY_");
        sb.append('S');
        sb.append("_");
        sb.append(getTabName());
        sb.append("_");
        sb.append("LAST_RIGHT_DETAIL");
        this.lastRightDetailKey = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("KEY_");
        sb2.append('S');
        sb2.append("_");
        sb2.append(getTabName());
        sb2.append("_");
        sb2.append("EXPANDED_GROUPS");
        this.expandedGroupsKey = sb2.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append("KEY_");
        sb3.append('I');
        sb3.append("_");
        sb3.append(getTabName());
        sb3.append("_");
        sb3.append("LAST_SCROLL_INDEX");
        this.lastScrollIndexKey = sb3.toString();
        StringBuilder sb4 = new StringBuilder();
        sb4.append("KEY_");
        sb4.append('I');
        sb4.append("_");
        sb4.append(getTabName());
        sb4.append("_");
        sb4.append("LAST_SCROLL_OFFSET");
        this.lastScrollOffsetKey = sb4.toString();
        // Marked initialized only after all four keys exist.
        setInitialized(true);
    }

    public long getTabId() {
        return this.tabId;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityHost = (ActivityHost2) activity;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.dual_screen_fragment, (ViewGroup) null);
        this.leftLayout = (LinearLayout) linearLayout.findViewById(R.id.linear_layout_left);
        this.rightLayout = (LinearLayout) linearLayout.findViewById(R.id.linear_layout_right);
        // 8 is View.GONE: the right pane stays hidden until showItemDetail opens a detail in dual
        // mode.
        this.rightLayout.setVisibility(8);
        ExpandableListPanel createLeftFragment = createLeftFragment();
        // The left panel gets its own arguments Bundle if it has none, then the tab id and whether
        // the last detail should be restored.
        if (createLeftFragment.getArguments() == null) {
            createLeftFragment.setArguments(new Bundle());
        }
        createLeftFragment.getArguments().putLong("tabId", getTabId());
        // The restore flag comes from state written by onSaveInstanceState and is false on a fresh
        // start.
        if (bundle != null) {
            createLeftFragment.getArguments().putBoolean("restoreLastDetail", bundle.getBoolean("restoreLastDetail", false));
        } else {
            createLeftFragment.getArguments().putBoolean("restoreLastDetail", false);
        }
        // This tag is what getLeftFragment later looks up.
        getChildFragmentManager().beginTransaction().replace(this.leftLayout.getId(), createLeftFragment, "TAG_FRAGMENT_LEFT").commit();
        return linearLayout;
    }

    protected void applyLeftPanelWidth(ExpandableListPanel expandableListPanel) {
        try {
            if (isDualPane()) {
                // Width is the smaller of getWidth() and half of an int field read reflectively,
                // and height -1 is MATCH_PARENT. E.g. getWidth() 600 with a field of 1000 gives
                // 500; with 1400 it gives 600. Nothing changes in single pane mode.
                this.leftLayout.setLayoutParams(new LinearLayout.LayoutParams(java.lang.Math.min(getWidth(),
                        java.lang.Class.forName("o.access$300").getField("RemoteActionCompatParcelizer").getInt(null)
                        / 2), -1));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // True only when not in dual pane, the host reports column mode 2 and this fragment is the
        // active one; onCreateView hands the flag to the left panel after recreation.
        if (!isDualPane() && this.activityHost.getColumnMode() == 2 && this.activityHost.getActiveFragment() == this) {
            bundle.putBoolean("restoreLastDetail", true);
        } else {
            bundle.putBoolean("restoreLastDetail", false);
        }
    }

    public boolean isDualPane() {
        return isDualPaneAvailable(this.activityHost);
    }

    public static boolean isDualPaneAvailable(ActivityHost2 activityHost) {
        // Needs both support from DualPaneSupport and a host that has not disabled dual pane. It
        // is static so a host can be tested without a fragment instance.
        if (DualPaneSupport.isSupported() && !activityHost.isDualPaneDisabled()) {
            return true;
        }
        return false;
    }

    public boolean hasRightDetail() {
        ActionItemFragment rightFragment = getRightFragment();
        if (rightFragment != null && rightFragment.isDetailVisible()) {
            return true;
        }
        return false;
    }

    public String getLastRightDetailId() {
        // Falls back to an empty string when nothing was saved for this tab.
        return AppSettings.STORE.getString(this.lastRightDetailKey, "");
    }

    public ExpandableListPanel getLeftFragment() {
        // Null until isFragmentReady, so callers must handle a missing left panel.
        if (!isFragmentReady()) {
            return null;
        }
        return (ExpandableListPanel) getChildFragmentManager().findFragmentByTag("TAG_FRAGMENT_LEFT");
    }

    public ActionItemFragment getRightFragment() {
        ActionItemFragment actionItemFragment;
        boolean ready = isFragmentReady();
        ActionItemFragment actionItemFragment2 = null;
        if (!ready) {
            return null;
        }
        // A fragment under the right tag that is not an ActionItemFragment, such as a plain
        // Fragment from createDetailFragment, is reported as null.
        Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag("TAG_FRAGMENT_RIGHT");
        if (findFragmentByTag instanceof ActionItemFragment) {
            actionItemFragment = (ActionItemFragment) findFragmentByTag;
        } else {
            actionItemFragment = null;
        }
        if (actionItemFragment instanceof ActionItemFragment) {
            actionItemFragment2 = actionItemFragment;
        }
        return actionItemFragment2;
    }

    public void refresh(DualAdapterItemSub dualAdapterItemSub) {
        // The left panel is refreshed first with true, then the right detail is reloaded if it
        // matches.
        refreshLeft(true);
        refreshRight(dualAdapterItemSub);
    }

    protected void refreshLeft(boolean z) {
        ExpandableListPanel leftFragment = getLeftFragment();
        if (leftFragment == null) {
            Logger4.w("refreshFragmentLeft(), left fragment do not exists");
        } else {
            leftFragment.refreshSelection(z);
        }
    }

    protected void refreshRight(DualAdapterItemSub dualAdapterItemSub) {
        ActionItemFragment rightFragment = getRightFragment();
        if (rightFragment == null) {
            Logger4.w("refreshFragmentRight(), right fragment do not exists");
        } else if (dualAdapterItemSub == null || rightFragment.getItemId().equals(dualAdapterItemSub.getId())) {
            rightFragment.reload();
        }
    }

    public void hideRightLayout() {
        this.rightLayout.setVisibility(8);
    }

    public void restoreSelection() {
        // Needs the left panel to exist; its groups are scanned by selectItem.
        selectItem(getLeftFragment().getGroups());
    }

    public void saveLastRightDetail(DualAdapterItemSub dualAdapterItemSub) {
        // Written on every valid open, so selectItem can later find this id among the groups.
        AppSettings.STORE.putString(this.lastRightDetailKey, dualAdapterItemSub.getId());
    }

    // opens the last shown detail, or the first item if it is no longer present
    protected void selectItem(List<Group2> list) {
        String lastRightDetailId = getLastRightDetailId();
        int size = list.size();
        DualAdapterItemSub firstItem = null;
        for (int i = 0; i < size; i++) {
            Group2 group = list.get(i);
            int childCount = group.getChildren().size();
            for (int j = 0; j < childCount; j++) {
                DualAdapterItemSub item = (DualAdapterItemSub) group.getChildren().get(j);
                if (item.getId().equals(lastRightDetailId)) {
                    openItem(item);
                    return;
                }
                // Remembers the first child of the first non-empty group as fallback. E.g. groups
                // [a, b] and [c] with saved id c open c, and with an unknown id they open a.
                if (firstItem == null) {
                    firstItem = item;
                }
            }
        }
        // With no children at all this passes null, which showItemDetail logs and ignores.
        openItem(firstItem);
    }

    public void openItem(DualAdapterItemSub dualAdapterItemSub) {
        // Uses action id 2 when the caller gives none.
        openItem(dualAdapterItemSub, 2);
    }

    public void openItem(DualAdapterItemSub dualAdapterItemSub, int i) {
        if (isDualPane()) {
            showItemDetail(dualAdapterItemSub, i, PanelMode.DUAL);
        } else {
            showItemDetail(dualAdapterItemSub, i, PanelMode.SINGLE);
        }
    }

    public void openItemInPanel(DualAdapterItemSub dualAdapterItemSub, int i) {
        // Forces single-panel display even when dual pane is available.
        showItemDetail(dualAdapterItemSub, i, PanelMode.SINGLE);
    }

    private void showItemDetail(DualAdapterItemSub dualAdapterItemSub, int i, PanelMode panelMode) {
        // Nothing happens while the fragment is being removed or closing, or for a null item; the
        // warning records the arguments.
        if (isBeingRemoved() || isClosing() || dualAdapterItemSub == null) {
            Logger4.w("showItemDetail(" + dualAdapterItemSub + ", " + i + ", " + panelMode + "), invalid state, removing:" + isBeingRemoved());
            return;
        }
        // The old detail and any action mode are cleared, and the id saved, before the new detail
        // is built.
        clearRightDetail();
        saveLastRightDetail(dualAdapterItemSub);
        Fragment createDetailFragment = createDetailFragment(dualAdapterItemSub);
        // createDetailFragment may return null; an EmptyFragment then takes its place.
        if (createDetailFragment == null) {
            createDetailFragment = createEmptyFragment();
        }
        if (createDetailFragment.getArguments() == null) {
            createDetailFragment.setArguments(new Bundle());
        }
        // The detail learns action id, tab id, item id and name only through its arguments.
        createDetailFragment.getArguments().putInt("actionId", i);
        createDetailFragment.getArguments().putLong("tabId", getTabId());
        createDetailFragment.getArguments().putString("itemId", dualAdapterItemSub.getId());
        createDetailFragment.getArguments().putCharSequence("itemName", dualAdapterItemSub.getName());
        if (panelMode == PanelMode.DUAL) {
            // Dual mode replaces the right pane under the tag that getRightFragment looks up, then
            // shows it (0 is View.VISIBLE) with the detail background colour. Single mode hands
            // the fragment and action id to the host.
            getChildFragmentManager().beginTransaction().replace(this.rightLayout.getId(), createDetailFragment, "TAG_FRAGMENT_RIGHT").commit();
            this.rightLayout.setVisibility(0);
            this.rightLayout.setBackgroundColor(CompositeList.DETAIL_BACKGROUND.getColor());
        } else if (panelMode == PanelMode.SINGLE) {
            this.activityHost.showFragment(i, createDetailFragment);
        }
        ExpandableListPanel leftFragment = getLeftFragment();
        // The matching row is selected in the left panel whenever that panel exists.
        if (leftFragment != null) {
            leftFragment.selectItem(dualAdapterItemSub);
        }
    }

    public void clearRightDetail() {
        try {
            this.activityHost.finishSupportActionMode();
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it pops every entry on the
            // child back stack. Failures in either step are logged, not thrown.
            getChildFragmentManager().popBackStack((String) null, 1);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "destroyLastDualScreenRight()");
        }
    }

    protected abstract Fragment createDetailFragment(DualAdapterItemSub dualAdapterItemSub);

    protected abstract ExpandableListPanel createLeftFragment();

    /**
     * Subclasses may override this to supply another placeholder detail.
     */
    protected ActionItemFragment createEmptyFragment() {
        return new EmptyFragment();
    }

    public abstract String getTabName();

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave a method that declares
     * none. The RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class EmptyFragment extends ActionItemFragment {
        @Override
        public CharSequence getItemName() {
            return AppText.get(R.string.empty_item);
        }

        @Override
        protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            // Builds its content in code: an illustration and a nothing-here text filled into a
            // fresh LinearLayout.
            LinearLayout linearLayout = new LinearLayout(context);
            EmptyViews.HELPER.fill(linearLayout, R.drawable.ill_empty, new UiText.Resource(R.string.nothing_here_yet));
            return linearLayout;
        }
    }

    /**
     * Chooses where showItemDetail places the detail: the right pane or the host.
     */
    enum PanelMode {
        SINGLE,
        DUAL
    }
}
