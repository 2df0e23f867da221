/*
 * Declares parameterless accessors only: getName, getDescription and getTitle return String, and
 * every other method returns long, including those named for adding, ensuring, creating, reading
 * or writing. No behaviour lives here, so an implementation decides what each value means.
 */
package o;

public interface ActivityHost {
    long getSessionId();

    long getWindowId();

    String getName();

    long getStartTime();

    long getEndTime();

    long getExtraBinderId();

    String getDescription();

    String getTitle();

    long getQueueId();

    long getResultId();

    long getTokenId();

    long getVolumeInfo();

    long getPlaybackState();

    long getCustomActionId();

    long getRating();

    long getRemoteActionId();

    long getResultReceiver();

    long getAccessId();

    /**
     * Like the other add, ensure and init methods, this takes no listener or argument and only
     * yields a long.
     */
    long addContentView();

    long addMenuProvider();

    long addOnConfigurationChangedListener();

    long addOnContextAvailableListener();

    long getDefaultViewModelProviderFactory();

    long getDefaultViewModelCreationExtras();

    long ensureViewModelStore();

    long getSavedStateRegistry();

    long initViewTreeOwners();

    long getActivityResultRegistry();

    long addOnMultiWindowModeChangedListener();

    long addOnNewIntentListener();

    long addOnPictureInPictureModeChangedListener();

    long addOnTrimMemoryListener();

    long createFullyDrawnExecutor();

    long getFullyDrawnReporter();

    long readState();

    long writeState();
}
