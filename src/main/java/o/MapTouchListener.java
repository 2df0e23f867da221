package o;

/** What a map view may do on touches, and what it tells of them. */
public interface MapTouchListener {

    enum Mode {
        REQUIRED
    }

    boolean isZoomEnabled();

    boolean isRotateEnabled();

    boolean isScrollEnabled();

    Mode getTouchMode();

    void onScaleChanged(float fromScale, float fromTextSize, float toScale, float toTextSize);

    void onZoom(float movement);

    void onScroll(float dx, float dy);

    void onFling(float velocity);
}
