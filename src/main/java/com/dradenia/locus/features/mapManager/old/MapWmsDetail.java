package com.dradenia.locus.features.mapManager.old;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenia.locus.core.R;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenFragment;
import com.dradenia.locus.gui.custom.dualScreen.DualScreenRight;

import o.AppActions;
import o.AppContext;
import o.ErrorLogger;
import o.FontResolver;
import o.InfoTextView;
import o.WmsSettingsPanel;
import app.LinkUtils;
import o.WmsService;
import o.WmsProvider;
import o.MapLayer;
import o.MenuHelper;
import o.ResourceUtils;
import o.TableInfoBuilder;
import o.TableRow;
import app.TextFormatter;
import app.TextViewHelper;
import o.WmsServiceInfo;

public class MapWmsDetail extends DualScreenRight {

    // map item
    private WmsService mapItem;
	// relevant map source
	private MapLayer mapSource;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// get map ID
		String mapId = "";
		// With no arguments, or no "mapUniqueId" entry, the id falls back to an empty string so
		// the registry lookup never receives null.
		if (getArguments() != null) {
			mapId = getArguments().getString("mapUniqueId");
		}
		if (mapId == null) {
			mapId = "";
		}
		// The map may not be found, so mapItem can stay null; every later entry point checks it
		// first.
		mapItem = WmsProvider.Companion.getInstance().getMap(mapId);
		
		if (mapItem != null) {
			// mapSource is looked up only for a found map. The recycler view that uses it is built
			// only when mapItem is non-null.
			mapSource = AppContext.mapContent().findLayer(mapItem.getUrl());
		}
	}
	
	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// With no map there is nothing to show, so an empty placeholder layout is returned.
    	if (mapItem == null) {
    		return new LinearLayout(activity);
    	}
    	
    	// Action 2 shows service info, and 51 and 52 share the layer list. Any other id gets an
    	// empty layout. The ids 51 and 52 must match the ones in onResume that start action mode.
    	if (getActionId() == 2) {
    		return createInfoView();
    	} else if (getActionId() == 51) {
    		return createRecyclerView(inflater);
    	} else if (getActionId() == 52) {
    		return createRecyclerView(inflater);
    	} else {
    		return new LinearLayout(activity);
    	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
    	if (mapItem == null) {
    		return;
    	}
    	
    	// check if we have to setup action mode
    	if (getActionId() == 51) {
    		setupActionMode();
    	} else if (getActionId() == 52) {
    		setupActionMode();
    	}
	}

	/**
     * Create table for information.
     * @return created table
     */
    private View createInfoView() {
        // Validate map state
        if (mapItem == null) {
            return TableInfoBuilder.createEmptyView(activity);
        }

        return new TableInfoBuilder() {
            // Service info is read once, when the builder is created, and is reused by every fill
            // method below.
            final WmsServiceInfo info = mapItem.getServiceInfo();

            /**
             * Hides title text and sets icon and name of the map to the title row.
             */
            @Override
            public void fillOverview(InfoTextView texTitle, TableRow layoutTitle) {
                texTitle.setVisibility(View.GONE);
                layoutTitle.setIcon(FontResolver.INSTANCE.resolve(1));
                layoutTitle.setTitle(mapItem.getName());
            }

            /**
             * Hides sub-title and header.
             */
            @Override
            public void fillBasicInfo(InfoTextView texSubTitle, TableLayout layoutHead) {
                texSubTitle.setVisibility(View.GONE);
                layoutHead.setVisibility(View.GONE);
            }

            /**
             * Fill all possible information from service info to the table.
             */
            @Override
            public void fillDetails(InfoTextView texSubTitle, TableLayout layout) {
                texSubTitle.setText(ResourceUtils.get(R.string.info));

                // generate all info rows
                addRow(activity, layout, ResourceUtils.get(R.string.contact), info.contact);
                addRow(activity, layout, ResourceUtils.get(R.string.contact_address), info.contactAddress);
                addRow(activity, layout, ResourceUtils.get(R.string.address), info.address);
                addRow(activity, layout, ResourceUtils.get(R.string.city), info.city);
                addRow(activity, layout, ResourceUtils.get(R.string.state), info.state);
                addRow(activity, layout, ResourceUtils.get(R.string.post_code), info.postCode);
                addRow(activity, layout, ResourceUtils.get(R.string.country), info.country);

                // generate link rows
                if (info.phone != null) {
                    String url = new LinkUtils.Builder(info.phone).buildPhoneUrl();
                    // Phone and email rows are added only when the value exists. Their value view
                    // becomes a link to the built phone or email URL.
                    TextViewHelper.setLink(addRow(activity, layout, ResourceUtils.get(R.string.phone), "X").valueView, url, false, true);
                }
                if (info.email != null) {
                    String url = new LinkUtils.Builder(info.email).buildEmailUrl();
                    TextViewHelper.setLink(addRow(activity, layout, ResourceUtils.get(R.string.email), "X").valueView, url, false, true);
                }

                addRow(activity, layout, ResourceUtils.get(R.string.fees), info.fees);
                addRow(activity, layout, ResourceUtils.get(R.string.base_url), mapItem.getUrl());
            }

            /**
             * @return view with description of the service, or null if there is none
             */
            @Override
            public View createDescriptionView(InfoTextView texDescription) {
                // An empty description yields no description view at all, rather than an empty
                // one.
                if (info.getDescription().length() == 0) {
                    return null;
                }
                texDescription.setDrawLine(true);
                return TextFormatter.INSTANCE.createView(activity, info.getDescription(), null, "", true);
            }
        }.build(activity);
    }

	/**
	 * Layer and parameters list.
	 * @return created view
	 */
	private View createRecyclerView(LayoutInflater inflater) {
    	// Inflated without a parent; the caller attaches the returned view.
    	RecyclerView recyclerView = (RecyclerView)inflater.inflate(R.layout.view_recycler_view, null);
    	new WmsSettingsPanel(activity, recyclerView, mapItem, mapSource);
		return recyclerView;
	}
	
	/**
	 * Prepare action mode for WMS detail.
	 */
	private void setupActionMode() {
		ActionMode.Callback callback = new ActionMode.Callback() {
			
			/**
			 * Whether action mode ends without confirmation
			 */
			private boolean isCancelled = true;
			
			// =============================================
			// ======= ActionMode callback ===========
			// =============================================
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Menu ids 2 (cancel) and 1 (confirm) must match the cases in the item handler
				// below.
				MenuHelper.addItem(menu, activity, 2, R.string.cancel, R.drawable.ic_cancel, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				MenuHelper.addItem(menu, activity, 1, R.string.confirm, R.drawable.ic_ok, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				return true;
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false leaves the menu unchanged.
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					// CANCEL
					case 2:
						mode.finish();
						break;
						
					// CONFIRM
					case 1:
						// check if we've got any layers enabled
						if (mapItem.hasEnabledLayers()) {
							// Changes are applied and announced only if at least one layer is
							// enabled. Otherwise the message below is shown and action mode stays
							// open.
							mapItem.applyChanges();
							// send info about change
							WmsProvider.Companion.getInstance().notifyMapChanged(mapItem.getUrl());
							// finish action mode, marked as confirmed before it ends
							isCancelled = false;
							mode.finish();
							AppActions.INSTANCE.close(activity);
						} else {
							ErrorLogger.INSTANCE.show(R.string.wms_choose_layers, ErrorLogger.Duration.LONG);
						}
						break;
						
					default:
						// Unknown items return false, so they are not consumed here.
						return false;
				}
				
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				activity.updateActionMode(mode, false);
				// check if we had cancelled action
				if (isCancelled) {
					activity.navigateBack();
					if (DualScreenFragment.isDualScreenAllowed(activity)) {
						getDualScreen().restoreSelection();
					}
				}
			}
		};
		
		activity.startSupportActionMode(callback);
	}
}
