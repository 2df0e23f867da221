/*
 * Finds the value a node reads for a key by searching the nodes above it. write requires the node
 * to be attached. It then walks up through successive owners, and inside each owner whose combined
 * flags match the mask it scans the matching ancestors, descending through their child lists. The
 * first provider holding the key supplies the value; if none does, the key's default is returned.
 * read ignores its argument and returns a fixed shared value.
 */
package o;

public final class getLastModifiedDateTime {
    public static getCreatedDateTime read(getValue node) {
        return (getCreatedDateTime) AndroidContact.RemoteActionCompatParcelizer;
    }

    public static java.lang.Object write(getValue node, getResource resource) {
        if (!node.createFullyDrawnExecutor().addOnPictureInPictureModeChangedListener()) {
            throw new java.lang.IllegalArgumentException("ModifierLocal accessed from an unattached node".toString());
        }
        ParentReferenceEntity parentReferenceEntity = (ParentReferenceEntity) node;
        // Only nodes whose flag bits overlap this mask are examined, and the same mask filters
        // owners, ancestors and children.
        int mask = SearchTypeSelectionViewModel.read(32);
        if (!parentReferenceEntity.createFullyDrawnExecutor().addOnPictureInPictureModeChangedListener()) {
            throw new java.lang.IllegalStateException("visitAncestors called on an unattached node".toString());
        }
        getValidTillDefined.RemoteActionCompatParcelizer ancestor = parentReferenceEntity.createFullyDrawnExecutor().addMenuProvider();
        StabilizedGpsActivity owner = getPath.RemoteActionCompatParcelizer(parentReferenceEntity);
        while (owner != null) {
            // An owner whose combined flags lack the mask is skipped entirely.
            if ((owner.onActivityResult().read()._access$001() & mask) != 0) {
                for (; ancestor != null; ancestor = ancestor.addMenuProvider()) {
                    if ((ancestor.addOnConfigurationChangedListener() & mask) != 0) {
                        getValidTillDefined.RemoteActionCompatParcelizer current = ancestor;
                        FragmentLifecycleChangeInfo pending = null;
                        while (current != null) {
                            if (current instanceof getValue) {
                                getValue provider = (getValue) current;
                                // The first provider on the path that holds the key wins, so
                                // nearer providers hide farther ones.
                                if (provider.MediaSessionCompat$Token().IconCompatParcelizer(resource)) {
                                    return provider.MediaSessionCompat$Token().RemoteActionCompatParcelizer(resource);
                                }
                            } else if ((current.addOnConfigurationChangedListener() & mask) != 0
                                    && current instanceof setPath) {
                                getValidTillDefined.RemoteActionCompatParcelizer child = ((setPath) current).ensureViewModelStore();
                                int count = 0;
                                for (; child != null; child = child.PlaybackStateCompat$CustomAction()) {
                                    if ((child.addOnConfigurationChangedListener() & mask) != 0) {
                                        // One matching child is followed directly. From the second
                                        // match on, all matches are queued: with matching children
                                        // A, B and C, pending holds A, B, C and current ends up
                                        // null.
                                        if (++count == 1) {
                                            current = child;
                                        } else {
                                            // more than one matching child: queue them all
                                            if (pending == null) {
                                                pending = new FragmentLifecycleChangeInfo<>(new getValidTillDefined.RemoteActionCompatParcelizer[16], 0);
                                            }
                                            if (current != null) {
                                                if (pending != null) {
                                                    pending.MediaBrowserCompat$CustomActionResultReceiver(current);
                                                }
                                                current = null;
                                            }
                                            if (pending != null) {
                                                pending.MediaBrowserCompat$CustomActionResultReceiver(child);
                                            }
                                        }
                                    }
                                }
                                if (count == 1) {
                                    // A single match restarts the loop at that child without using
                                    // pending.
                                    continue;
                                }
                            }
                            // Otherwise the next node is taken from pending; a null result ends
                            // this descent.
                            current = getPath.RemoteActionCompatParcelizer(pending);
                        }
                    }
                }
            }
            // The ancestor walk restarts at the head of the next owner's chain, or ends when there
            // is none.
            owner = owner.onCreatePanelMenu();
            if (owner != null) {
                LabelInfoView chain = owner.onActivityResult();
                if (chain != null) {
                    ancestor = chain.MediaBrowserCompat$CustomActionResultReceiver();
                    continue;
                }
            }
            ancestor = null;
        }
        // No provider held the key, so its default is used.
        return resource.IconCompatParcelizer().read();
    }
}
