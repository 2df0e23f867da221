/*
 * Places a node on one edge (LEFT, RIGHT, TOP or BOTTOM) of a widget, taking its position from the
 * edges of the widgets that widget lists in ComponentActivity$5. RemoteActionCompatParcelizer()
 * links the node to the matching anchor of each listed widget and to its own widget's pair of
 * anchors for that edge. write(linearSystem) then takes the smallest or largest value among the
 * linked anchors, adds an offset, and hands the result to the node.
 * MediaBrowserCompat$CustomActionResultReceiver() copies the node's value back to the widget.
 * Linking has to run before write(linearSystem), because that method only scans the list the
 * linking fills.
 */
package o;

import java.util.Iterator;

class BarrierWidget extends getApkVersion {
    BarrierWidget(GoogleSignInOptions constraintWidget) {
        super(constraintWidget);
    }

    @Override
    void write() {
        // Drops the object held in MediaBrowserCompat$SearchResultReceiver, then lets the node
        // reset itself through its own read().
        this.MediaBrowserCompat$SearchResultReceiver = null;
        this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.read();
    }

    @Override
    void read() {
        // Only the node's MediaDescriptionCompat flag is cleared here. No list or value is
        // touched.
        this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaDescriptionCompat = false;
    }

    /**
     * Puts this node in both lists of the given anchor, RemoteActionCompatParcelizer and
     * MediaBrowserCompat$SearchResultReceiver, but adds nothing to the node's own lists. So the
     * widget's own anchors never join the set that write(linearSystem) scans for its minimum and
     * maximum.
     */
    private void connectAnchor(getErrorString constraintAnchor) {
        getErrorString constraintAnchor2 = constraintAnchor;
        this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.RemoteActionCompatParcelizer.add(constraintAnchor2);
        constraintAnchor2.MediaBrowserCompat$SearchResultReceiver.add(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
    }

    // Links this node to the matching edge of every referenced widget, then to the own widget's edges.
    @Override
    void RemoteActionCompatParcelizer() {
        // Widgets of any other class get no links at all. For this class, write_4 on the node is
        // set before the type is checked, so an unknown type still leaves it set.
        if (this.MediaDescriptionCompat instanceof UserRecoverableNotifiedException) {
            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.write_4 = true;
            UserRecoverableNotifiedException barrier = (UserRecoverableNotifiedException) this.MediaDescriptionCompat;
            // The type picks the edge: 0 is LEFT, 1 RIGHT, 2 TOP and 3 BOTTOM. The flag from
            // write() decides whether entries whose ensureViewModelStore() returns 8 are still
            // linked.
            int barrierType = barrier.RemoteActionCompatParcelizer();
            boolean allowsGoneWidget = barrier.write();
            int i;
            getErrorString constraintAnchor;
            switch (barrierType) {
                case 0:
                    this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$MediaItem = getErrorString.write.LEFT;
                    for (i = 0; i < barrier.R; i++) {
                        GoogleSignInOptions constraintWidget = barrier.ComponentActivity$5[i];
                        // An entry is skipped only when the flag is false and it returns 8. Every
                        // other entry is linked both ways: the node joins the entry anchor's
                        // RemoteActionCompatParcelizer list, and that anchor joins the node's
                        // MediaBrowserCompat$SearchResultReceiver list.
                        if (allowsGoneWidget || constraintWidget.ensureViewModelStore() != 8) {
                            constraintAnchor = constraintWidget.addOnPictureInPictureModeChangedListener.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver;
                            constraintAnchor.RemoteActionCompatParcelizer.add(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$SearchResultReceiver.add(constraintAnchor);
                        }
                    }
                    // Both own anchors of the LEFT/RIGHT pair are attached whichever of the two
                    // edges is chosen. So types 0 and 1 differ only in the edge constant and in
                    // which anchor of each entry is read.
                    connectAnchor(this.MediaDescriptionCompat.addOnPictureInPictureModeChangedListener.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                    connectAnchor(this.MediaDescriptionCompat.addOnPictureInPictureModeChangedListener.write_4);
                    return;
                case 1:
                    this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$MediaItem = getErrorString.write.RIGHT;
                    for (i = 0; i < barrier.R; i++) {
                        GoogleSignInOptions constraintWidget = barrier.ComponentActivity$5[i];
                        if (allowsGoneWidget || constraintWidget.ensureViewModelStore() != 8) {
                            // Type 1 reads each entry's write_4 anchor, in place of the one type 0
                            // uses.
                            constraintAnchor = constraintWidget.addOnPictureInPictureModeChangedListener.write_4;
                            constraintAnchor.RemoteActionCompatParcelizer.add(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$SearchResultReceiver.add(constraintAnchor);
                        }
                    }
                    connectAnchor(this.MediaDescriptionCompat.addOnPictureInPictureModeChangedListener.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                    connectAnchor(this.MediaDescriptionCompat.addOnPictureInPictureModeChangedListener.write_4);
                    return;
                case 2:
                    this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$MediaItem = getErrorString.write.TOP;
                    for (i = 0; i < barrier.R; i++) {
                        GoogleSignInOptions constraintWidget = barrier.ComponentActivity$5[i];
                        if (allowsGoneWidget || constraintWidget.ensureViewModelStore() != 8) {
                            // Types 2 and 3 mirror types 0 and 1, using the
                            // removeOnTrimMemoryListener pair of anchors.
                            constraintAnchor = constraintWidget.removeOnTrimMemoryListener.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver;
                            constraintAnchor.RemoteActionCompatParcelizer.add(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$SearchResultReceiver.add(constraintAnchor);
                        }
                    }
                    connectAnchor(this.MediaDescriptionCompat.removeOnTrimMemoryListener.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                    connectAnchor(this.MediaDescriptionCompat.removeOnTrimMemoryListener.write_4);
                    return;
                case 3:
                    this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$MediaItem = getErrorString.write.BOTTOM;
                    for (i = 0; i < barrier.R; i++) {
                        GoogleSignInOptions constraintWidget = barrier.ComponentActivity$5[i];
                        if (allowsGoneWidget || constraintWidget.ensureViewModelStore() != 8) {
                            constraintAnchor = constraintWidget.removeOnTrimMemoryListener.write_4;
                            constraintAnchor.RemoteActionCompatParcelizer.add(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$SearchResultReceiver.add(constraintAnchor);
                        }
                    }
                    connectAnchor(this.MediaDescriptionCompat.removeOnTrimMemoryListener.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                    connectAnchor(this.MediaDescriptionCompat.removeOnTrimMemoryListener.write_4);
                    return;
                // Any other type returns with write_4 already set and no anchors linked.
                default:
                    return;
            }
        }
    }

    @Override
    public void write(isGooglePlayServicesAvailable linearSystem) {
        // The cast has no instanceof check, so this needs a UserRecoverableNotifiedException
        // widget. With no links in place, the loop leaves the minimum at -1 and the maximum at 0.
        UserRecoverableNotifiedException barrier = (UserRecoverableNotifiedException) this.MediaDescriptionCompat;
        int barrierType = barrier.RemoteActionCompatParcelizer();
        Iterator it = this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$SearchResultReceiver.iterator();
        int i = 0;
        // i2 starts at -1 as a "no value yet" marker for the minimum. i starts at 0, so the
        // maximum never drops below 0, even when every linked value is negative.
        int i2 = -1;
        while (it.hasNext()) {
            int i3 = ((getErrorString) it.next()).MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver;
            if (i2 == -1 || i3 < i2) {
                i2 = i3;
            }
            if (i < i3) {
                i = i3;
            }
        }
        // Types 0 and 2 take the smallest linked value, and all other types the largest, each plus
        // barrier.read(). For values 10, 40 and 25 with read() giving 5, type 0 yields 15 and type
        // 1 yields 45.
        if (barrierType == 0 || barrierType == 2) {
            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$CustomActionResultReceiver(i2 + barrier.read());
        } else {
            this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaBrowserCompat$CustomActionResultReceiver(i + barrier.read());
        }
    }

    @Override
    public void MediaBrowserCompat$CustomActionResultReceiver() {
        // Types 0 and 1 write the node's value through addMenuProvider. All other types, including
        // ones above 3, use addOnPictureInPictureModeChangedListener. Widgets of another class are
        // left as they are.
        if (this.MediaDescriptionCompat instanceof UserRecoverableNotifiedException) {
            switch (((UserRecoverableNotifiedException) this.MediaDescriptionCompat).RemoteActionCompatParcelizer()) {
                case 0:
                case 1:
                    this.MediaDescriptionCompat.addMenuProvider(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                    return;
                default:
                    this.MediaDescriptionCompat.addOnPictureInPictureModeChangedListener(this.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver);
                    return;
            }
        }
    }

    @Override
    boolean MediaBrowserCompat$MediaItem() {
        return false;
    }
}
