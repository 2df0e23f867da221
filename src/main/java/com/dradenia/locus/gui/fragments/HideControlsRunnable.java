/*
 * Fades out the fragment's control bar once a scheduled delay ends: run does nothing when the
 * fragment is no longer added, otherwise it posts a HideControlsTask built from this runnable to
 * the UI thread, and hideControlsFor gives outside code access to the private fade.
 */
package com.dradenia.locus.gui.fragments;

import o.FabHelper;
import common.HideControlsTask;
import common.AnimationType;

public class HideControlsRunnable implements Runnable {
    final WebViewFragment owner;

    HideControlsRunnable(WebViewFragment webViewFragment) {
        owner = webViewFragment;
    }

    @Override
    public void run() {
        if (!owner.isAdded())
            return;
        owner.activity.runOnUiThread(new HideControlsTask(this));
    }

    private void hideControls() {
        FabHelper.hide(owner.controlsLayout, AnimationType.Kind.ALPHA);
    }
    public static void hideControlsFor(HideControlsRunnable hideControlsRunnable) {
        hideControlsRunnable.hideControls();
    }
}
