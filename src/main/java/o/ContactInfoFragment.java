/*
 * Shows either the contact details or the editable settings of one WMS map provider, chosen by the
 * fragment's view type. onAttach looks up the provider by the "mapUniqueId" argument and, when one
 * is found, looks up the offline map layer keyed by the provider's URL. createView builds a
 * read-only detail screen for type 2, a settings list for types 51 and 52, and an empty
 * LinearLayout otherwise. For the two settings types, onStart also opens an action mode with
 * cancel and confirm items. Confirm saves the provider, refreshes it and the app, and closes
 * without restoring the panels. Both createView and onStart depend on onAttach having set
 * contactData first.
 */
package o;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;

public class ContactInfoFragment extends ActionItemFragment {

    /**
     * Null when no provider matches the id; every view type then gets an empty layout and no
     * action mode starts.
     */
    private WmsProvider contactData;

    /**
     * Only looked up when contactData is non-null; it is otherwise used only by the settings
     * panel.
     */
    private OfflineMapLayer contactPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Missing arguments and a missing or null key both end as the empty string, so getProvider
        // never receives null.
        String id = getArguments() != null
                ? getArguments().getString("mapUniqueId")
                : "";
        if (id == null) {
            id = "";
        }
        contactData = (WmsProvider) MapProviderManager.Companion.getInstance().getProvider(id);
        if (contactData != null) {
            contactPresenter = AppContext.getOfflineMapManager().getLayer(contactData.getUrl());
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        if (contactData == null) {
            return new LinearLayout(activity);
        }

        // Types 51 and 52 build the same settings view. Any other type, for example 7, falls
        // through to an empty LinearLayout.
        if (getViewType() == 2) {
            return createContactView();

        } else if (getViewType() == 51) {
            return createSettingsView(inflater);

        } else if (getViewType() == 52) {
            return createSettingsView(inflater);

        }
        return new LinearLayout(activity);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (contactData == null) {
            return;
        }

        // Only the settings view types open the action mode, so its confirm and cancel act on the
        // settings built in createSettingsView.
        if (getViewType() == 51) {
            startContactActionMode();

        } else if (getViewType() == 52) {
            startContactActionMode();

        }
    }

    // VIEW METHODS

    private View createContactView() {
        if (contactData == null) {
            return DetailScreen.createEmptyView(activity);
        }

        return new DetailScreen() {
            // Read once when the anonymous screen is created, so every row and the bottom view use
            // the same handler.
            final ServiceHandler serviceHandler = contactData.getServiceHandler();

            @Override
            public void setupHeader(final SectionHeaderView ui, BigImagePanel info) {
                ui.setVisibility(View.GONE);
                info.setImage(IconFactory.INSTANCE.getIcon(1));
                info.setTitle(contactData.getName());
            }

            @Override
            public void setupTopTable(final SectionHeaderView ui, TableLayout table) {
                ui.setVisibility(View.GONE);
                table.setVisibility(View.GONE);
            }

            @Override
            public void setupMainTable(final SectionHeaderView ui, TableLayout table) {
                ui.setText(ResourceUtils.getString(R.string.info));

                // add contact part of table
                addRow(activity, table,
                        ResourceUtils.getString(R.string.contact),
                        serviceHandler.contact
                );
                addRow(activity, table,
                        ResourceUtils.getString(R.string.contact_address),
                        serviceHandler.contactAddress
                );

                // add address info part of table
                addRow(activity, table,
                        ResourceUtils.getString(R.string.address),
                        serviceHandler.address);
                addRow(activity, table,
                        ResourceUtils.getString(R.string.city),
                        serviceHandler.city);
                addRow(activity, table,
                        ResourceUtils.getString(R.string.state),
                        serviceHandler.state);
                addRow(activity, table,
                        ResourceUtils.getString(R.string.post_code),
                        serviceHandler.postCode);
                addRow(activity, table,
                        ResourceUtils.getString(R.string.country),
                        serviceHandler.country);

                // add contact info part of table
                if (serviceHandler.phone != null) {
                    // Phone and email rows are added only when a value exists. The row is created
                    // with the placeholder "X", and its value view is then passed with the built
                    // href to LinkUtils.setLink.
                    String href = new ExtraData.Link(serviceHandler.phone).toPhoneHref();
                    LinkUtils.setLink(
                            addRow(activity, table,
                                    ResourceUtils.getString(R.string.phone),
                                    "X").tvValue,
                            href, false, true);
                }
                if (serviceHandler.email != null) {
                    String href = new ExtraData.Link(serviceHandler.email)
                            .toEmailHref();
                    LinkUtils.setLink(
                            addRow(activity, table,
                                    ResourceUtils.getString(R.string.email),
                                    "X").tvValue,
                            href, false, true);
                }

                // add service info part of table
                addRow(activity, table,
                        ResourceUtils.getString(R.string.fees),
                        serviceHandler.fees);
                addRow(activity, table,
                        ResourceUtils.getString(R.string.base_url),
                        contactData.getUrl());
            }

            @Override
            public View createBottomView(final SectionHeaderView ui) {
                // An empty description returns null, so no bottom view is built and no divider
                // line is drawn.
                if (serviceHandler.getDescription().length() == 0) {
                    return null;
                }
                ui.setDrawLine(true);
                return TextContentViews.INSTANCE.createView(activity,
                        serviceHandler.getDescription(), null, "", true);
            }
        }.build(activity);
    }

    private View createSettingsView(LayoutInflater inflater) {
        // Inflated without a parent. The panel is given the recycler view and both fields; only
        // the recycler view is kept and returned.
        RecyclerView rvSettings = (RecyclerView) inflater.inflate(R.layout.view_recycler_view, null);

        new WmsSettingsPanel(activity, rvSettings, contactData, contactPresenter);
        return rvSettings;
    }

    // OTHER METHODS

    private void startContactActionMode() {
        ActionModeWrapper.Callback abc = new ActionModeWrapper.Callback() {
            // Starts true so that cancel or any other close restores the panels in
            // onDestroyActionMode. Only a confirm with selected layers clears it.
            private boolean reopenOnClose = true;

            @Override
            public boolean onPrepareActionMode(ActionModeWrapper actionMode, Menu menu) {
                // apply theme to ActionMode window
                activity.getWindow()
                        .findViewById(R.id.action_mode_bar).
                        setBackgroundColor(ResourceUtils.getColor(R.color.color_primary_container));
                // Returning false tells the action mode that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionModeWrapper actionMode, Menu menu) {
                // set menu items
                MenuUtils.addMenuItem(menu, activity, 2, R.string.cancel, R.drawable.ic_cancel, 6);
                MenuUtils.addMenuItem(menu, activity, 1, R.string.confirm, R.drawable.ic_ok, 6);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionModeWrapper actionMode, MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        // Confirm requires at least one selected layer. Otherwise a long toast
                        // asks the user to choose layers, and the action mode stays open.
                        if (contactData.hasSelectedLayers()) {
                            contactData.save();
                            MapProviderManager.Companion.getInstance().refreshProvider(contactData.getUrl());
                            // Cleared before finish(), which runs onDestroyActionMode at once.
                            reopenOnClose = false;
                            actionMode.finish();

                            // Runs after finish(), so the app refresh happens once the action mode
                            // has been torn down.
                            AppLauncher.INSTANCE.refresh(activity);
                        } else {
                            ToastManager.INSTANCE.show(
                                    R.string.wms_choose_layers, ToastManager.Duration.LONG);
                        }
                        break;

                    case 2:
                        actionMode.finish();
                        break;

                    default:
                        // Unknown item ids return false, so the click is left for other handlers.
                        return false;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionModeWrapper actionMode) {
                // Runs on every close, whether from confirm, cancel or otherwise, before the
                // panels are optionally restored.
                activity.clearSupportActionMode(
                        actionMode, false);

                // restore the previous state unless the changes were confirmed
                if (reopenOnClose) {
                    activity.resetPanels();

                    // The panel host is refreshed only while the dual-pane layout is shown.
                    if (DualPaneFragment.isShown(activity)) {
                        getPanelHost().refresh();
                    }
                }
            }
        };
        activity.startSupportActionMode(abc);
    }
}
