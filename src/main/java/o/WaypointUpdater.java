/*
 * Files a point record under the target track id mWaypointId and reports the outcome to an
 * optional Callback. The work runs either at once through save or inside a progress dialog through
 * showUpdateDialog. updateTrack chooses one of three paths: the point already exists in the store,
 * the target is stored, or the point is new and only gets a name. When the store manager's update
 * returns a non-negative result code, the point is passed to the anonymous WaypointAction, whose
 * onUpdate and onInsert overrides end in insertTrack. updateTrack sets mIsExisting and
 * mResultCode, and those overrides read them, so updateTrack must run before the action fires.
 */
package o;

import android.text.TextUtils;

import com.dradenia.locus.core.R;
import org.greenrobot.eventbus.EventBus;

public class WaypointUpdater {
    
    private final WaypointAction mAction;
    private final DialogHost mHost;
    
    /**
     * Rewritten on each updateTrack call, so the action overrides see the state from the most
     * recent call.
     */
    private boolean mIsExisting = false;
    private final boolean mIsStored;
    private final long mWaypointId;
    
    /**
     * Stays -1 unless the manager update ran; onUpdate passes this value straight to store.update.
     */
    private long mResultCode;
    
    private final Callback mCallback;
    
    public interface Callback {
        
        void onResult(boolean state, ProfileRecord point);
    }

    public WaypointUpdater(DialogHost host, long msgId, int nameField, Callback callback) {
        mHost = host;
        mWaypointId = msgId;
        // Computed once here, so a later change in the store is not seen by this updater.
        mIsStored = WaypointStore.FACTORY.get().isStored(msgId);
        mCallback = callback;
        mAction = new WaypointAction(Dimensions.getFor(msgId), nameField, R.string.skip) {
            @Override
            public boolean onUpdate(ProfileRecord point, String target) {
                WaypointStore store = WaypointStore.FACTORY.get();
                // onUpdate applies store.update to the point's own id only when the point already
                // existed, then to mResultCode, and then inserts.
                if (mIsExisting) {
                    store.update(point.getId(), true);
                }

                store.update(mResultCode, true);
                return insertTrack(point, target);
            }

            @Override
            public boolean onInsert(ProfileRecord point, String target) {
                if (mIsExisting) {
                    WaypointStore.FACTORY.get().update(point.getId(), true);
                }

                return insertTrack(point, target);
            }

            @Override
            public boolean onSkip(ProfileRecord point, String target) {
                return false;
            }
        };
    }

    public static boolean updateWaypoint(DialogHost host, ProfileRecord point, Callback callback, boolean clearDestination) {
        // The point's current parent track becomes the target, with nameField 1.
        final long msgId = WaypointStore.FACTORY.get().getTrackId(point.getId());
        final WaypointUpdater updater = new WaypointUpdater(host, msgId, 1, callback);
        // With clearDestination the work runs now and its result is returned; otherwise the dialog
        // runs it later and true is returned before the outcome is known.
        if (clearDestination) {
            return updater.save(point, null);
        } else {
            updater.showUpdateDialog(point, null);
            return true;
        }
    }

    public void showUpdateDialog(final ProfileRecord point, final String name) {
        mAction.setMessage(R.string.cancel);
        ProgressTaskDialog group = new ProgressTaskDialog();
        group.addElement(new GroupCallback() {
            boolean updated = false;

            @Override
            public void onPrepare(TaskProgress root) {
                // Set here and read in onFinish, so onFinish reports false if onPrepare never ran.
                updated = updateTrack(point, name);
            }

            @Override
            public void onFinish() {
                if (mCallback != null) {
                    mCallback.onResult(updated, point);
                }
            }
        });

        mHost.showDialog(group, "DIALOG_TAG_UPDATE_SINGLE_WAYPOINT");
    }

    public boolean save(ProfileRecord point, String name) {
        boolean result = updateTrack(point, name);
        if (mCallback != null) {
            mCallback.onResult(result, point);
        }

        // Posted after the callback whatever the result, so listeners hear of failures too.
        EventBus.getDefault().post(new Selection.Event(Selection.Type.POINTS));
        return result;
    }

    private boolean updateTrack(ProfileRecord point, String name) {
        // Reset so a code from an earlier call never reaches the action overrides.
        mResultCode = -1L;
        String str = name;
        final WaypointStore store = WaypointStore.FACTORY.get();
        mIsExisting = WaypointStore.exists(point);
        if (mIsExisting) {
            CoursePointUtils.setFlag((RecordBase) point, (byte) 48);
            point.setDataType(14);
            final long uuid = point.getId();
            final boolean flag = TrackLocker.LOCKER.isLocked(uuid);
            PointLock.LockState state = LockManager.acquire(uuid);

            final long parentUuid = store.getTrackId(uuid);
            // Target differs from the current parent, so the point must move.
            if (mWaypointId != parentUuid) {
                WaypointKey key = store.getKey(parentUuid);
                WaypointRating rating = point.getRating();
                // the name is dropped when the point keeps the identity of its current parent
                if (rating != null && rating.getUniqueId().equals(key != null ? key.getValue() : null)) {
                    str = null;
                }
                
                mResultCode = PrefsRegistry.STORE.getManager().update(store, point, mWaypointId, true).getResultCode();
                                
                // A non-negative code hands the point to mAction; a false return releases a held
                // lock and exits early, skipping the lock move below.
                if (mResultCode >= 0) {
                    if (!mAction.execute(mHost, point, str)) {
                        if (flag) {
                            LockManager.release(point, state);
                        }
                        return false;
                    }
                } else {
                    // A negative code re-inserts the point directly under the target; when locked,
                    // uuid is linked to 1L first and 1L to point.getId() after the insert.
                    if (flag) {
                        TrackTransitions.DEFAULT.link(uuid, 1L);
                    }
                    
                    store.update(uuid, true);
                    store.insert(mWaypointId, point, str);
                    if (flag) {
                        TrackTransitions.DEFAULT.link(1L, point.getId());
                    }
                }
            } else {
                // Same parent: the point is only unlinked and saved, with the supplied name rather
                // than str.
                TrackTransitions.DEFAULT.unlink(point.getId(), false);
                store.save(point, name, false);
            }
            
            // A held lock is moved to the point's id under the target and then released.
            if (flag) {
                TrackLocker.LOCKER.move(store, point.getId(), mWaypointId);
                LockManager.release(point, state);
            }
        } else if (mIsStored) {
            mResultCode = PrefsRegistry.STORE.getManager().update(store, point, mWaypointId, true).getResultCode();
            
            if (mResultCode >= 0) {
                // A null or empty name leaves the point's name as it is.
                if (!TextUtils.isEmpty(name)) {
                    CoursePointUtils.setName(point, name);
                }

                return mAction.execute(mHost, point, name);
            }

            // A negative code falls back to insertTrack, where mIsExisting is false, so the point
            // gets a new id.
            return insertTrack(point, name);
        } else {
            // For a new point with a code, the resolved name replaces any supplied name.
            if (point.getCode() != null) {
                str = TrackNames.NAMES.resolve(point).getName();
            }
            if (!TextUtils.isEmpty(str)) {
                NameHelper.apply(point, str);
            }

            // Succeeds only when mWaypointId is 0 or below; nothing is written to the store on
            // this path.
            return mWaypointId <= 0L;
        }

        return true;
    }

    private boolean insertTrack(ProfileRecord track, String target) {
        WaypointStore store = WaypointStore.FACTORY.get();
        if (mIsExisting) {
            // Existing points keep their id; success means insert returned a non-negative value.
            return store.insert(mWaypointId, track, target) >= 0;
        } else {
            IdValidator.check(track.getId());
            CoursePointUtils.setFlag((RecordBase) track, (byte) 48);
            track.setDataType(14);
            // The id returned by insert replaces the point's id, and a negative one signals
            // failure and skips the lock move.
            track.setId(store.insert(mWaypointId, track, target));
            if (track.getId() < 0L) {
                return false;
            } else {
                TrackLocker.LOCKER.move(store, track.getId(), mWaypointId);
                LockManager.unlock(track);
                return true;
            }
        }
    }
}
