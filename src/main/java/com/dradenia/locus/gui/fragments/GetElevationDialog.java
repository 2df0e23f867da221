package com.dradenia.locus.gui.fragments;

import common.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenia.android.library.core.gui.DialogFragmentEx;
import com.dradenia.android.library.core.utils.workerTask.WorkerTaskDialog;
import com.dradenia.locus.core.R;

import java.util.List;

import kotlin.Unit;
import o.ActivityBase;
import o.AppContext;
import o.AppSettings;
import o.BaseActivity;
import app.ColoredHintView;
import app.LicenseManager;
import app.NetworkUtils;
import app.ServerConnection;
import o.AltitudeFiller;
import o.AppHolderShadingKt;
import o.ElevationCache;
import o.HgtFileArea;
import o.ErrorLogger;
import o.ErrorResult;
import o.MenuRegistry;
import o.PurchaseActivity;
import o.ResourceUtils;
import o.TaskCallback;
import o.TaskRunner;
import o.TrackPoint;
import app.Logger4;

/**
 * Dialogue to check and get SRTM elevation data.
 */
public class GetElevationDialog extends DialogFragmentEx {

    /**
     * These fields are set only through setData and are not kept in the saved instance state. A
     * recreated fragment therefore sees null elevationItems and callback, and createDialog returns
     * null.
     */
    private ElevationCache missingTiles;
    private AltitudeFiller.Callback callback;
    private List<TrackPoint> elevationItems;
    private BaseActivity parentActivity;

    private String regionName;


    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);

        // Only a BaseActivity host is kept. Any other host leaves parentActivity null, so no
        // dialog is built.
        if (mContext instanceof BaseActivity) {
            parentActivity = (BaseActivity)mContext;
        }
    }

    /**
     * Set data required by the dialog.
     *
     * @param areaName name of the processed area
     * @param missingTiles missing elevation tiles
     * @param coords points to fill elevation for
     * @param callback callback
     */
    public void setData(String areaName,
                                            ElevationCache missingTiles,
                                            List<TrackPoint> coords,
                                            AltitudeFiller.Callback callback) {
        this.regionName = areaName;
        this.missingTiles = missingTiles;
        this.elevationItems = coords;
        this.callback = callback;
    }

    @Override
    public Dialog createDialog2(Bundle savedInstanceState) {
        // check  parent activity
        if (parentActivity == null) {
            Logger4.e(null, GetElevationDialog.class.getSimpleName(), "showDialog(" +
                    savedInstanceState + "), incorrect parent activity");
            // Returning null yields no dialog. The problem is only logged.
            return null;
        }

        // check input parameters
        if (elevationItems == null || callback == null) {
            Logger4.e(null, GetElevationDialog.class.getSimpleName(), "showDialog(" + savedInstanceState +
                    "), incorrect parameters:, " + elevationItems + " or " +
                    callback);
            return null;
        }

        // inflate dialog layout
        View vg = View.inflate(parentActivity,
                R.layout.get_elevation_dialog, null);

        // get layout and check visibility
        LinearLayout llMissingData = (LinearLayout)vg.findViewById(R.id.linear_layout_missing_data);
        // Purchase state drives the whole layout. Without the full version the user gets the
        // purchase hint and an upgrade button; with it, download or offline buttons.
        boolean bIsPurchase = LicenseManager.INSTANCE.isFullFeatured();
        boolean bHasFeature = MenuRegistry.INSTANCE.isValid(
                102);

        // set first hint for header information
        String hintStr = "";
        if (!bIsPurchase) {
            // The purchase text goes before the general text, separated by one blank line.
            hintStr += ResourceUtils.getString(R.string.more_about_fill_elevation_purchase)
                    + "\n\n";
        }
        hintStr += ResourceUtils.getString(R.string.more_about_fill_elevation);

        // configure help view for elevation data
        ColoredHintView chvGetSrtm = (ColoredHintView)vg.findViewById(
                R.id.colored_hint_view_get_srtm);
        chvGetSrtm.setTextSec(hintStr);

        // set information link for button
        if (bHasFeature) {
            // The "more info" button is added only when action 102 is available, and clicking it
            // runs that action.
            chvGetSrtm.setButton(R.string.more_info, this::getLogTag);
        }

        if (bIsPurchase) {
            // Only full-version users get a button to close the hint.
            chvGetSrtm.setButtonRight(R.drawable.ic_cross, view -> dismissHint(chvGetSrtm, view));
        }

        // if no elevation feature exists, hide hint by default
        if (bIsPurchase && !bHasFeature) {
            chvGetSrtm.setVisibility(View.GONE);
        }

        // prepare dialog
        CustomDialog.Builder dialog =
                new CustomDialog.Builder(parentActivity, true);
        dialog.setContent(vg, true);

        // text with information about missing data
        TextView tvGetAltitude = (TextView)vg.findViewById(R.id.text_view_missing_data);
        if (bIsPurchase) {
            // set buttons in dialog
            String btnTitle;
            // With at least one missing tile, the button reads "download" and the tile description
            // is shown. With zero, the button reads "offline" and the missing-data section is
            // hidden.
            if ((missingTiles.missingFiles().size()) > 0) {
                btnTitle = ResourceUtils.getString(R.string.download);
                llMissingData.setVisibility(View.VISIBLE);

                // set text about missing data
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(ResourceUtils.format(R.string.get_altitude_text_4,
                        missingTiles.fileName()));
                tvGetAltitude.setText(sb);
            } else {
                btnTitle = ResourceUtils.getString(R.string.offline);
                llMissingData.setVisibility(View.GONE);
            }
            // add buttons based on situation
            addActionButtons(dialog, btnTitle);
        } else {
            tvGetAltitude.setVisibility(View.GONE);
            addDefaultButtons(dialog);
        }

        // return created dialog
        return dialog.build();
    }

    /**
     * Returns Unit because the hint button expects a Kotlin function. It runs action 102 on the
     * parent activity.
     */
    private Unit getLogTag() {
        MenuRegistry.INSTANCE.open(102,
                parentActivity);
        return Unit.INSTANCE;
    }

    private static Unit dismissHint(ColoredHintView hintView, View view) {
        hintView.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }

    /**
     * Add default buttons to dialog.
     * @param dialog dialog
     */
    private void addDefaultButtons(CustomDialog.Builder dialog) {
        dialog.setPositiveButton(R.string.update_version, this::onFillClick);
        dialog.setNegativeButton(R.string.cancel, CustomDialog.DISMISS_LISTENER);

    }

    private boolean onFillClick(CustomDialog dialog, View view, int buttonId) {
        // Opens the purchase screen.
        PurchaseActivity.Companion.open(PurchaseActivity.Mode.IN_APP);
        return true;
    }

    private void addActionButtons(CustomDialog.Builder b, CharSequence downloadText) {
        b.setPositiveButton(downloadText, this::onDownloadClick);
        b.setNegativeButton(R.string.cancel, this::onCancelClick);
    }

    private boolean onDownloadClick(CustomDialog dialog, View view, int buttonId) {
        // extract missing items
        ElevationCache missingData = new ElevationCache(elevationItems);

        // start download if we have missing something
        if (missingData.missingFiles().size() > 0) {
            // start downloading missing data
            startDownload(parentActivity,
                    regionName,
                    missingTiles,
                    callback);
        } else {
            // simulate correct download and directly inform callback
            AltitudeFiller.INSTANCE.write(parentActivity,
                    regionName,
                    missingTiles,
                    callback);
        }
        return true;
    }

    private boolean onCancelClick(CustomDialog dialog, View view, int buttonId) {
        // cancel calculation
        callback.write(false);
        // close dialog
        dialog.cancel();
        return false;
    }

    /**
     * Start downloading missing elevation data.
     * @param activity parent Activity.
     * @param regionName name of the processed area.
     * @param missingTiles list of missing tiles.
     * @param callback callback which will be informed.
     */
    private static void startDownload(final ActivityBase activity,
            final String regionName,
            final ElevationCache missingTiles,
            final AltitudeFiller.Callback callback) {
        // check internet access
        if (!NetworkUtils.INSTANCE.isOnline()) {
            // Offline: the error is shown only if the callback asks for errors, but
            // onFinished(false) is always sent.
            if (callback.isEnabled()) {
                ErrorLogger.INSTANCE.showNoInternet();
            }
            callback.write(false);
            return;
        }

        // start worker task
        WorkerTaskDialog wt = new WorkerTaskDialog();
        // The maximum progress is the tile count. Progress is set to the index before each tile,
        // so it reaches count - 1 inside the loop.
        wt.setTask(new TaskCallback() {
            private boolean success = true;

            @Override
            public int getMaxProgress() {
                return missingTiles.missingFiles().size();
            }

            @Override
            public CharSequence getTitle() {
                return activity.getString(R.string.downloading);
            }

            @Override
            public void doInBackground(final TaskRunner run) {
                final List<HgtFileArea> list = missingTiles.missingFiles();
                // success is checked before each tile, so once onFailed has set it false, no
                // further tile is started.
                for (int i = 0, ii = list.size(); i < ii && this.success; i++) {
                    run.setProgress(i);
                    ServerConnection.INSTANCE.download(list.get(i), new ServerConnection.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            success = true;
                            // After each tile, the map is redrawn only when elevation display is
                            // enabled in settings.
                            if (AppHolderShadingKt.shadingSettings(common.AppHolder.INSTANCE).getMainEnabled().getValue()) {
                                AppContext.getMapContent().refresh();
                            }
                        }

                        @Override
                        public void onFailed(ErrorResult itemResult) {
                            ErrorLogger.INSTANCE.showError(itemResult);
                            success = false;
                        }
                    });
                }
            }

            @Override
            public boolean isCancelable() {
                // The user cannot cancel the download.
                return false;
            }

            @Override
            public void onFinished() {
                // Elevation is filled, and the completion message shown, only if success is still
                // true when the task ends.
                if (success) {
                    ErrorLogger.INSTANCE.showMessage(
                            R.string.download_complete);
                    AltitudeFiller.INSTANCE.write(activity,
                            regionName,
                            missingTiles,
                            callback);
                } else {
                    callback.write(false);
                }
            }
        });
        // The tag identifies the download dialog in the fragment manager.
        activity.showDialogFragment(wt, "DIALOG_TAG_DOWNLOAD_SRTM");
    }
}
