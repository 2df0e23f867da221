/*
 * Prepares point records for display when their data may come from another app.
 * handleExtraOnDisplay first offers the point to the app's point handler. It then reads parameter
 * 21 as a semicolon-separated call, launches the named component with one extra through
 * callCustomIntent, and takes its result in a callback. Both result paths merge the returned point
 * with the original, keep the original's course type, and hand a point to the Listener, sometimes
 * after a confirmation dialog. refreshEntry pushes an updated point to an open PointScreenActivity
 * that shows the same id.
 */
package o;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import locus.api.android.utils.exceptions.RequiredVersionMissingException;
import weltatra.android.locus.addon.publiclib.geoData.Point;
import app.ActivityTracker;
import app.Logger4;

public class PointIntentHandler {
   public static void refreshEntry(final ProfileRecord point) {
      // Falls back to ActivityTracker when the provider has no activity or the one it has is
      // finishing.
      Activity activity = ActivityProvider.getCurrentActivity();
      if (activity == null || activity.isFinishing()) {
         activity = ActivityTracker.getCurrent();
      }

      if (activity instanceof PointScreenActivity) {
         final PointScreenActivity screen = (PointScreenActivity) activity;
         // Only a screen already showing a point with the same id is refreshed, and the refresh is
         // posted to the UI thread.
         if (screen.getDisplayedPoint() != null && screen.getDisplayedPoint().getId() == point.getId()) {
            UiThread.INSTANCE.post(() -> {
               screen.refreshPoint(point, false);
               return kotlin.Unit.INSTANCE;
            });
         }
      }

   }

   @Deprecated
   public static void handleExtraOnDisplay(BaseActivity activity, ProfileRecord point, PointIntentHandler.Listener listener) {
      // With a null point or activity nothing reaches the listener; the problem is only reported.
      if (point != null && activity != null) {
         if (AppContext.getInstance().getPointHandler().handlePoint(point, listener)) {
            return;
         }

         String extraCall = point.getParameter(21);
         if (extraCall != null && extraCall.length() > 0) {
            // A launching call needs five or more fields, such as "intent;p;c;k;v": prefix,
            // package, class, extra key and extra value.
            List<String> parts = Arrays.asList(extraCall.split(";"));
            if (parts.get(0).equalsIgnoreCase("intent") && parts.size() >= 5) {
               if (handleIntentExtra(parts, activity, point, listener)) {
                  return;
               }
            } else if (parts.get(0).equalsIgnoreCase("TAG_EXTRA_ON_DISPLAY") && parts.size() >= 5) {
               if (handleTagExtra(parts, activity, point, listener)) {
                  return;
               }
            } else if (parts.get(0).equalsIgnoreCase("clear")) {
               // "clear" removes the stored call, and the point then goes straight to the listener
               // below.
               point.setParameter(21, null);
            } else {
               Logger4.w("PointScreenTools", "PAR_INTENT_EXTRA_ON_DISPLAY: wrong extra call!, extraCall:" + extraCall);
            }
         }

         // Reached when there is no call, the call is cleared or unrecognised, or no launch was
         // started; the point is passed on unchanged.
         listener.onPointReady(point);
         return;
      }

      ErrorLogger.INSTANCE.showProblem();
   }

   private static boolean handleIntentExtra(List<String> parts, BaseActivity activity, ProfileRecord point, PointIntentHandler.Listener listener) {
      String packageName = parts.get(1);
      String className = parts.get(2);
      // If the package is not enabled, false is returned and handleExtraOnDisplay passes the
      // original point on.
      if (IntentHelper.isPackageEnabled(parts.get(1))) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(packageName, className));
         intent.putExtra(parts.get(3), parts.get(4));
         activity.callCustomIntent(intent, 30002, (resultCode, data) -> {
            Activity current = ActivityTracker.getCurrent();
            boolean handled = false;
            if (current != null && !current.isFinishing()) {
               // -1 is Activity.RESULT_OK; any other result, a missing Intent or a missing
               // EXTRA_POINT leaves handled false, and the original point is delivered.
               if (resultCode == -1 && data != null) {
                  Point extraPoint = (Point) data.getParcelableExtra("EXTRA_POINT");
                  if (extraPoint != null) {
                     ProfileRecord newPoint = PointConverter.fromApiPoint(extraPoint);
                     PointMerger.INSTANCE.merge(newPoint, point, true, true);
                     if (data.getBooleanExtra("EXTRA_POINT_OVERWRITE", false)) {
                        newPoint.setParameter(21, null);
                     }
                     if (CoursePointUtils.getType((RecordBase) point) != 48) {
                        CoursePointUtils.setType((RecordBase) newPoint, (byte) CoursePointUtils.getType((RecordBase) point));
                     }
                     // Unlike onLoadPointResult, the confirmation here depends only on the
                     // listener and not on the overwrite flag.
                     if (!listener.needsConfirmation()) {
                        listener.onPointReady(newPoint);
                     } else {
                        PointConfirmDialog.show(current, newPoint,
                                (confirmed, selected) -> listener.onPointReady(newPoint), false);
                     }
                     handled = true;
                  }
               }
               if (!handled) {
                  listener.onPointReady(point);
               }
               return true;
            }
            Logger4.e(null, "PointScreenTools", "loadFullPointOld(), act:" + current + ", is in invalid state");
            // When no live activity remains, the listener is never called.
            return false;
         });
         return true;
      } else {
         Logger4.w("PointScreenTools", "PAR_INTENT_EXTRA_ON_DISPLAY: activity not exist!!, act:" + parts.get(2));
         return false;
      }
   }

   private static boolean handleTagExtra(List<String> parts, BaseActivity activity, ProfileRecord point, PointIntentHandler.Listener listener) {
      String packageName = parts.get(1);
      String className = parts.get(2);
      if (IntentHelper.isPackageEnabled(parts.get(1))) {
         Intent intent = new Intent();
         intent.setComponent(new ComponentName(packageName, className));
         intent.putExtra(parts.get(3), parts.get(4));
         activity.callCustomIntent(intent, 30003,
                 (resultCode, data) -> onLoadPointResult(point, listener, resultCode, data));
         return true;
      } else {
         Logger4.w("PointScreenTools", "PAR_INTENT_EXTRA_ON_DISPLAY: activity not exist!!, act:" + parts.get(2));
         return false;
      }
   }

   static boolean onLoadPointResult(ProfileRecord point, PointIntentHandler.Listener listener, int resultCode, Intent data) {
      Activity current = ActivityTracker.getCurrent();
      boolean handled = false;
      if (current != null && !current.isFinishing()) {
         if (resultCode == -1 && data != null) {
            ProfileRecord newPoint;
            try {
               // A RequiredVersionMissingException is printed and treated like a missing point, so
               // the original is delivered.
               newPoint = PointIntents.INSTANCE.getPoint(ContextHolder.INSTANCE.get(), data);
            } catch (RequiredVersionMissingException e) {
               e.printStackTrace();
               newPoint = null;
            }
            if (newPoint != null) {
               PointMerger.INSTANCE.merge(newPoint, point, true, true);
               boolean overwrite = data.getBooleanExtra("INTENT_EXTRA_POINT_OVERWRITE", false);
               if (overwrite) {
                  newPoint.setParameter(21, null);
               }
               // The original's course type is copied onto the merged point unless it equals 48.
               if (CoursePointUtils.getType((RecordBase) point) != 48) {
                  CoursePointUtils.setType((RecordBase) newPoint, (byte) CoursePointUtils.getType((RecordBase) point));
               }
               // The dialog is shown only when the listener asks for confirmation and the result
               // requested an overwrite; otherwise the merged point is delivered at once.
               if (listener.needsConfirmation() && overwrite) {
                  ProfileRecord confirmedPoint = newPoint;
                  PointConfirmDialog.show(current, newPoint,
                          (confirmed, selected) -> listener.onPointReady(confirmedPoint), false);
               } else {
                  listener.onPointReady(newPoint);
               }
               handled = true;
            }
         }
         if (!handled) {
            listener.onPointReady(point);
         }
         return true;
      }
      Logger4.e(null, "PointScreenTools", "loadFullPointNew(), act:" + current + ", is in invalid state");
      return false;
   }

   public static enum Action {
      NO_ACTION,
      START_EDIT,
      ADD_PHOTO,
      PICK_PHOTO,
      ADD_AUDIO,
      ADD_VIDEO,
      GC_LOG_YOUR_VISIT
   }

   public interface Listener {
      /**
       * Receives the point to display, either the original or the one built from another app's
       * result.
       */
      void onPointReady(ProfileRecord point);

      /**
       * Asked after a point comes back from another app, to decide whether PointConfirmDialog is
       * shown first.
       */
      boolean needsConfirmation();
   }
}
