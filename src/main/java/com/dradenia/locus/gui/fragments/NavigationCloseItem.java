/*
 * Close-dialog entry for navigation, shown while the device checks report navigation as active;
 * both its stop button and a finish request stop the app's navigation, the latter only when it is
 * still active.
 */
package com.dradenia.locus.gui.fragments;

import android.view.View;

import com.dradenia.locus.core.R;

import o.ActivityBase;
import o.AppContext;
import o.DeviceChecks;

// navigation item on close dialog
public final class NavigationCloseItem extends MainCloseDialog.CloseItem {

    NavigationCloseItem() {
    }

    @Override
    protected View createView(ActivityBase activity) {
        // create view from resources
        View view = View.inflate(activity, R.layout.main_close_dialog_navigation, null);

        createStopButton(view, v -> onNavigationClick(v));

        return view;
    }

    /**
     * Stops the current navigation; the view argument is not used.
     */
    private static void openNavigation(View v) {
        AppContext.getNavigation().stop();
    }

    @Override
    protected boolean isActive() {
        return DeviceChecks.isNavigationActive();
    }

    @Override
    protected void onFinishRequested(ActivityBase activity) {
        // Guarded by isActive so a finish request without running navigation leaves the navigation
        // object untouched.
        if (isActive()) {
            AppContext.getNavigation().stop();
        }
    }

    // public access to inner private methods

    public static void onNavigationClick(View view) {
        openNavigation(view);
    }
}
