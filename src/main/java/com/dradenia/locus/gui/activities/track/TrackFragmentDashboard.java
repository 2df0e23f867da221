/*
 * Shows a dashboard file chosen by the user, filled with statistics for the track of the hosting
 * activity. loadDashboard runs from onSaveInternal and, once contentView exists, from
 * onResumeInternal. It clears the container, resolves the stored dashboard name to a file, and
 * shows either the dashboard or a prompt to choose one. The edit FAB opens a file chooser. On
 * success, the chooser stores the picked file name and loads the dashboard again.
 */
package com.dradenia.locus.gui.activities.track;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenia.locus.core.R;
import com.dradenia.locus.features.dashboard.DashboardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import o.AnimationUtils;
import o.AppSettings;
import o.DashboardEditListener;
import o.DisplayUtils;
import o.EmptyStateItem;
import o.ErrorViewFactory;
import o.FileUtils;
import o.ResourceUtils;
import o.TaskRunner.ResultCallback;
import o.TrackActivity;
import o.StatViewFactory;
import o.StatsUpdater;
import app.Logger4;
import o.StringUtils;

public class TrackFragmentDashboard extends TrackActivity.TrackStatsFragment {

    @Override
    protected int onCreateOptionsMenuInternal() {
        return R.layout.track_screen_stats_basic;
    }

    @Override
    protected void onSaveInternal(Bundle savedInstanceState) {
        loadDashboard();
    }

    @Override
    protected void onResumeInternal() {
        if (contentView != null) {
            loadDashboard();
        }
    }

    /*******************************************
     * INTERNAL METHODS
     *******************************************/

    private void loadDashboard() {
        // prepare layout container for dashboard
        LinearLayout layContainer = contentView.findViewById(R.id.linear_layout_container);
        // Clearing the container first keeps repeated loads from stacking old dashboards or
        // messages.
        layContainer.removeAllViews();
        AnimationUtils.animate(layContainer, false);

        // obtain current dashboard
        String path = AppSettings.instance.get("KEY_S_TRACK_SCREEN_DASHBOARD", "");
        File f = null;
        // An empty stored name leaves f null, so the validity check below fails and the prompt is
        // shown.
        if (StringUtils.isNotEmpty(path)) {
            f = StatViewFactory.instance.getFile(path);
        }
        if (FileUtils.instance.isValid(f)) {
            DashboardView dv = new DashboardView(trackActivity, f, layContainer, -1);
            // The new dashboard items are filled with values computed from the activity's current
            // track.
            StatsUpdater.instance.update(trackActivity.getTrack(), dv.getItems());
        } else {
            View tv = ErrorViewFactory.create(trackActivity, ResourceUtils.getString(R.string.choose_dashboard));
            // The prompt keeps its own side and bottom padding but is pushed down by 128 dp.
            tv.setPadding(tv.getPaddingLeft(), (int) DisplayUtils.dpToPx(128.0f), tv.getPaddingRight(), tv.getPaddingBottom());
            layContainer.addView(tv);
        }

        // prepare FAB button
        FloatingActionButton fab = contentView.findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_edit);
        // The listener calls chooseDashboard through handleChooseDashboard.
        fab.setOnClickListener(new DashboardEditListener(this));
    }

    private void chooseDashboard(View v) {
        StatViewFactory.instance.chooseFile(trackActivity, new ResultCallback<File>() {

            @Override
            public void onSuccess(File file) {
                // Only the name from FileUtils.getFileName is stored, and loadDashboard resolves
                // it again through StatViewFactory.getFile.
                AppSettings.instance.set("KEY_S_TRACK_SCREEN_DASHBOARD",
                        FileUtils.instance.getFileName(file.getName()));
                loadDashboard();
            }

            @Override
            public void onFailure(EmptyStateItem state) {
                // A failed or cancelled choice is only logged, and the stored setting stays
                // unchanged.
                Logger4.d("setLayout(), result: " + state);
            }
        });
    }

    // accessor used by the FAB click listener
    public static void handleChooseDashboard(TrackFragmentDashboard dashboard, View view) {
        dashboard.chooseDashboard(view);
    }
}
