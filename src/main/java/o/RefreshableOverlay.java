/*
 * Decides when an attached map layer reloads its data, calling the subclass's refreshData after
 * map movement and on timers set by its Cache. A finished move can schedule a reload after
 * stopDelaySeconds for ON_STOP caches, an ON_INTERVAL cache keeps a timer of intervalSeconds, and
 * the first refresh loads at once. Loads happen only when the map centre differs from
 * lastLocation, where data was last loaded. Refresh and timer tasks share this object's monitor,
 * and refreshTimer holds one timer at a time.
 */
package o;

import java.util.Timer;
import java.util.TimerTask;

public abstract class RefreshableOverlay extends MapItemLayer {
  private Location2 lastLocation;
  private int       lastRevision;
  private Timer     refreshTimer;
  private boolean   firstRun = true;

  @Override
  protected boolean onAttached() {
    lastLocation = null;

    boolean attached = isActive();
    // A map revision changed since the last attach counts as a finished move.
    refresh(lastRevision != mapView().getRevision());
    lastRevision = mapView().getRevision();

    return attached;
  }

  @Override
  protected void onMove(float distX, float distY, boolean needUpdate) {
    if (needUpdate) {
      refresh(true);
    }
  }

  private void refresh(boolean lastMoveInRow) {
    synchronized (this) {
      Cache cache = getCache();
      if (cache == null) {
        app.Logger4.w("RefreshableMapItem", "setRefresh(" + lastMoveInRow + "), icon empty!");
        return;
      }

      //if this is last move, but actually icon didn't move, will refresh it by timer
      if (lastMoveInRow && lastLocation != null) {
        Location2 location = mapView().getCenter();
        if (LocationFilter.INSTANCE.isSame(location, lastLocation, true)) {
          app.Logger4.w("RefreshableMapItem", "setRefresh(true), last move, but no movement. Removed 'lastMoveInRow' flag");
          lastMoveInRow = false;
        }
      }

      // On the first refresh data loads at once if the centre has moved, instead of waiting for a
      // timer.
      if (firstRun) { // first run refreshes immediately
        if (hasMoved()) {
          rememberLocation();
        }
        cancelRefreshTimer();

        firstRun = false;
      }

      if (lastMoveInRow && cache.refreshMode == Cache.RefreshMode.ON_STOP) {
        cancelRefreshTimer();
        // For example, stopDelaySeconds 1.5 gives a 1500 ms timer, replacing any pending one.
        scheduleRefresh((long) (1000 * cache.stopDelaySeconds));
      }

      scheduleIfInterval(cache);
    }
  }

  protected abstract boolean isActive();

  protected abstract Cache getCache();

  private void scheduleIfInterval(Cache cache) {
    if ((cache.trigger == Cache.Trigger.ON_INTERVAL) && cache.intervalSeconds > 0) {
      // a refresh is already scheduled
      if (refreshTimer != null) {
        return;
      }

      scheduleRefresh((long) (1000 * cache.intervalSeconds));
    }
  }

  private void cancelRefreshTimer() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
    refreshTimer = null;
  }

  private void scheduleRefresh(long timerDuration) {
    // Each schedule starts its own Timer; the task compares refreshTimer with its own timer, so a
    // replaced or cancelled one does nothing.
    final Timer timer = new Timer();
    refreshTimer = timer;
    refreshTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        synchronized (RefreshableOverlay.this) {
          if (refreshTimer != timer) {
            return;
          }
          if (mapView() == null) {
            cancelRefreshTimer();
            return;
          }
          if (hasMoved()) {
            rememberLocation();
          }
          cancelRefreshTimer();
          // The timer is cleared before refresh(false), which for an ON_INTERVAL cache schedules
          // the next interval.
          refresh(false);
        }
      }
    }, timerDuration);
  }

  private void rememberLocation() {
    // Without a ready map nothing loads and lastLocation stays as it was, so the next check still
    // counts as moved.
    if (mapView() == null || !mapView().isReady()) {
      return;
    }
    lastLocation = mapView().getCenter();
    refreshData();
  }

  protected abstract void refreshData();

  /** The map's centre is not where the data was last loaded (nothing loaded yet counts). */
  private boolean hasMoved() {
    return lastLocation == null || !LocationFilter.INSTANCE.isSameLocation(mapView().getCenter(), lastLocation);
  }
}
