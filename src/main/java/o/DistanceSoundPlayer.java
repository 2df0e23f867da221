/*
 * Plays distance cues while guiding toward a track's location. For each new position, update
 * records the bearingTo result (kept in elapsed), the distance to the target, the altitude gap and
 * the path walked since the last step sound. manageDistanceSounds then plays a sound by the
 * configured mode. saveState and restoreState carry the once flag and the step index between
 * players.
 */
package o;

import java.security.InvalidParameterException;
import app.Logger4;

public class DistanceSoundPlayer extends GuidanceBase {
    private double accumulated;
    private float distance;
    private double distanceDelta;
    private float elapsed;
    private TrackPoint lastPoint;
    private long lastSoundTime;
    private int lastStep;
    private boolean playedOnce;
    private Track track;

    public DistanceSoundPlayer(Track track) {
        setTrack(track);
        this.playedOnce = false;
        // MAX_VALUE stands for no step yet, so the first step-mode check always plays, because any
        // index is below it.
        this.lastStep = Integer.MAX_VALUE;
        this.accumulated = 0.0d;
        this.lastSoundTime = 0L;
    }

    @Override
    public Track getTrack() {
        return this.track;
    }

    public void setTrack(Track track) {
        if (track == null) {
            // The constructor goes through here too, so a player never holds a null track.
            throw new InvalidParameterException("Invalid target");
        }
        this.track = track;
    }

    @Override
    public String getName() {
        return this.track.getName();
    }

    @Override
    public float getElapsed() {
        return this.elapsed;
    }

    @Override
    public float getDistance() {
        return this.distance;
    }

    public double getDistanceDelta() {
        return this.distanceDelta;
    }

    @Override
    public long getTimeMillis() {
        float speed = LocationState.INSTANCE.getSpeed();
        if (speed > 0.0f) {
            // Time left at the current speed: a distance of 500 and a speed of 5 give 100000 ms. A
            // speed of zero or below gives 0.
            return (long) ((this.distance / speed) * 1000.0f);
        }
        return 0L;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void update(TrackPoint trackPoint) {
        // Despite its name, elapsed takes the bearingTo result. playSound later subtracts
        // LocationState's bearing from it.
        this.elapsed = trackPoint.bearingTo(this.track.getLocation());
        this.distance = (float) GeoMath.distanceBetween(trackPoint, this.track.getLocation());
        this.distanceDelta = this.track.getLocation().hasAltitude() ? this.track.getLocation().getAltitude() - trackPoint.getAltitude() : Double.NaN;
        TrackPoint previousPoint = this.lastPoint;
        if (previousPoint != null) {
            // Path length since the last step sound; only step mode reads it and resets it.
            this.accumulated += GeoMath.distanceBetween(previousPoint, trackPoint);
        }
        this.lastPoint = new TrackPoint(trackPoint);
    }

    public State saveState() {
        return new State(this);
    }

    public void restoreState(State state) {
        this.playedOnce = State.isPlayedOnce(state);
        // Only the once flag and the step index are restored; accumulated and lastSoundTime keep
        // their current values.
        this.lastStep = state.index;
    }

    // Plays a sound by the configured mode: once below the step, on each step crossed,
    // or repeatedly at an interval that shrinks with the distance.
    @Override
    public void manageDistanceSounds(double d) {
        try {
            if (!App.INSTANCE.getDistanceSoundConfig().isEnabled()) {
                return;
            }
            SoundSettings soundSettings = App.INSTANCE.getDistanceSoundConfig().getSound();
            float distanceStep = App.INSTANCE.getDistanceSoundConfig().getDistanceStep();
            int mode = App.INSTANCE.getDistanceSoundConfig().getMode();
            if (mode == GuidingPointPref.INSTANCE.getModeOnce()) {
                if (d < distanceStep && !this.playedOnce) {
                    playSound(soundSettings);
                    this.playedOnce = true;
                }
            } else if (mode == GuidingPointPref.INSTANCE.getModeStep()) {
                // Step index example: d 250 with step 100 gives 2, which plays if lastStep was 3.
                // From lastStep 2, d 350 gives 3 and stays silent, while d 450 gives 4 > 3 and
                // plays. More than 500 accumulated also plays.
                int i = (int) (d / distanceStep);
                int i2 = this.lastStep;
                if (i < i2 || i > i2 + 1 || this.accumulated > distanceStep * 5.0f) {
                    playSound(soundSettings);
                    this.lastStep = i;
                    this.accumulated = 0.0d;
                }
            } else if (mode == GuidingPointPref.INSTANCE.getModeInterval()) {
                long currentTimeMillis = System.currentTimeMillis();
                // Outside the step distance the interval is Long.MAX_VALUE, so nothing plays. The
                // first call inside plays at once, because lastSoundTime starts at 0.
                float computeInterval = computeInterval(d, distanceStep);
                if (currentTimeMillis - this.lastSoundTime > computeInterval) {
                    this.lastSoundTime = currentTimeMillis;
                    soundSettings.playDefault();
                }
            }
        } catch (Exception e) {
            Logger4.e(e, "manageDistanceSounds(" + d + ")");
        }
    }

    private void playSound(SoundSettings soundSettings) {
        // Sound type 3 gets a spoken text built from the distance and from elapsed minus
        // LocationState's bearing; any other type plays with null.
        soundSettings.play(soundSettings.getType() == 3
                ? DistanceVoice.forVersion(DistanceVoice.Version.VERSION_2).build(getDistance(), getElapsed() - LocationState.INSTANCE.getBearing())
                : null);
        App.INSTANCE.getSoundState().onSoundPlayed();
    }

    private long computeInterval(double d, float f) {
        if (d < f) {
            // Within the step the wait shrinks with distance: d 66 gives 2000 ms and d 33 gives
            // 1000 ms.
            return (long) ((d * 1000.0d) / 33.0d);
        }
        return Long.MAX_VALUE;
    }

    public class State {
        private final int index;
        private final boolean playedOnce;
        private final long timestamp;

        static boolean isPlayedOnce(State state) {
            return state.playedOnce;
        }

        private State(DistanceSoundPlayer distanceSoundPlayer) {
            this.timestamp = distanceSoundPlayer.getTrack().getTimestamp();
            this.playedOnce = distanceSoundPlayer.playedOnce;
            this.index = distanceSoundPlayer.lastStep;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }
}
