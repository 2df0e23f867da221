package o;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings held in public, non-final static fields. The static block assigns the
 * defaults once, at class load, and any code may overwrite them afterwards.
 */
public class Dimensions {
    static
    {
        try {
            float floatValue;
            // base size is converted by a helper resolved by name at class load
            try {
                Object[] args = {50.0F};
                // The reflective call wraps anything thrown inside read() in an
                // InvocationTargetException.
                floatValue = (Float) Class.forName("o.access$300").getMethod("read", float.class)
                        .invoke(null, args);
            } catch (Throwable e) {
                // The wrapped cause is rethrown so the original failure surfaces. Lookup failures
                // carry no cause and are rethrown as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // baseSize is assigned first. If the reflective call fails, none of the fields below
            // get set and class initialization fails.
            Dimensions.baseSize = floatValue;
            Dimensions.alpha = 0;
            Dimensions.enabledByDefault = true;
            Dimensions.density = 1f;
            Dimensions.textSize = 12;
            Dimensions.suffix = "";
            Dimensions.prefix = "";
            Dimensions.maxItems = 5;
            Dimensions.thresholds = new int[] { 15, 35, 300 };
            Dimensions.legacyMode = false;
            // Starts empty, so isIgnored returns false until names are added.
            Dimensions.ignoredNames = new ArrayList<>();
            Dimensions.showGrid = false;
            Dimensions.ids = new LongArrayList();
            Dimensions.drawShadow = false;
            Dimensions.snapToGrid = false;
            Dimensions.loading = false;
            Dimensions.verbose = false;
            Dimensions.showLabels = false;
            Dimensions.clipped = false;
            Dimensions.antialias = true;
            Dimensions.strokeWidth = 6;
            Dimensions.cornerRadius = 8;
            Dimensions.rotation = 0f;
            Dimensions.visible = false;
            Dimensions.dateTimePattern = "yyyy-MM-dd 'at' HH:mm";
            Dimensions.drawBorder = false;
            Dimensions.hideOverlay = false;
            Dimensions.invert = false;
            Dimensions.lineWidth = 5;
            Dimensions.minIndex = 0;
            Dimensions.gapSize = 10;
            Dimensions.hasBorder = false;
            Dimensions.forceRefresh = false;
            Dimensions.scaleFactor = 1f;
            Dimensions.animate = false;
            Dimensions.defaultEnabled = true;
            Dimensions.enabled = true;
            Dimensions.textHeight = 14f;
            Dimensions.autoSave = true;
            Dimensions.colorBlue = Color.rgb(0, 0, 255);
            Dimensions.dirty = false;
            Dimensions.basePadding = 0;
            Dimensions.colorBlack = Color.parseColor("#ff0a0a0a");
            // parseColor reads "#AARRGGBB", so the alpha here is 0xdc = 220 of 255, about 86%
            // opaque.
            Dimensions.colorLight = Color.parseColor("#dcf0f0f0");
            Dimensions.colorBlackTranslucent = Color.parseColor("#dc0a0a0a");
            Dimensions.colorWhiteTranslucent = Color.parseColor("#dcf0f0f0");
            Dimensions.colorRedTranslucent = Color.parseColor("#dc960a0a");
            Dimensions.minSize = 10;
            Dimensions.maxSize = 22;
            Dimensions.roundedCorners = true;
        } catch (Throwable t) {
            // This lets a checked Throwable leave the static block undeclared. The JVM reports a
            // non-Error as ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }
    /**
     * A negative id, a missing item or a name failing isValid all give false. Names match ignoring
     * case, so "Home" matches "home".
     */
    public static boolean isIgnored(long id)
    {
        if (id >= 0L) {
            StoredItem item = ItemRepository.Companion.getInstance().findById(id);
            if (item != null && StringUtils.isValid(item.getName())) {
                int size = Dimensions.ignoredNames.size();
                for (int i = 0; i < size; i++) {
                    if (Dimensions.ignoredNames.get(i).equalsIgnoreCase(item.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * The cast to T is erased, so the original throwable is thrown unchanged. The method never
     * returns, and its return type lets callers write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    /**
     * Alpha 200 of 255 versus 100 of 255 on the same blue.
     */
    public static final int colorBlueTranslucent = Color.argb(200, 0, 0, 200);
    public static final int colorBlueFaint = Color.argb(100, 0, 0, 200);
    /** Longest time an audio clip plays, in seconds. */
    public static int clipDurationSeconds = 10;
    /** Default colour of the distance rings' lines and labels while the GPS is on (KEY_I_DISTANCE_RINGS_COLOR_FG, as MapStyles reads it). */
    public static int distanceRingsColorFg = Color.BLACK;
    /** Default colour of the distance rings' lines and labels while the GPS is off (KEY_I_DISTANCE_RINGS_COLOR_NO_GPS_FG, as MapStyles reads it). */
    public static int distanceRingsColorNoGpsFg = Color.GRAY;
    /** Default of KEY_B_MAP_COMPASS_ARROW_DRAW_BEARING (the compass arrow also draws the bearing): off. */
    public static boolean compassArrowDrawBearing;
    public static float baseSize;
    /** Accuracy given to the locations forwarded from the map (m); 0 keeps their own. */
    public static float accuracy;
    /** Share of a chart's range left free at its edges. */
    public static float MARGIN = 0.05f;
    public static int alpha;
    public static boolean enabledByDefault;
    public static float density;
    public static int textSize;
    /** What the time circles around the location are labelled with: 0 the time to reach them, 1 the clock time then. */
    public static int labelMode = 0;
    public static String suffix;
    public static String prefix;
    public static int maxItems;
    public static int[] thresholds;
    public static boolean legacyMode;
    // the screens use their light theme
    public static boolean lightTheme;
    public static List<String> ignoredNames;
    public static boolean showGrid;
    public static LongArrayList ids;
    public static boolean drawShadow;
    public static boolean snapToGrid;
    public static boolean loading;
    public static boolean verbose;
    public static boolean showLabels;
    public static boolean clipped;
    public static boolean antialias;
    public static int strokeWidth;
    public static int cornerRadius;
    public static float rotation;
    public static boolean visible;
    public static String dateTimePattern;
    public static boolean drawBorder;
    public static boolean hideOverlay;
    public static boolean invert;
    public static int lineWidth;
    // speed (m/s) of the running track simulation, 0 while none runs
    public static double simulationSpeed;
    public static int minIndex;
    public static int gapSize;
    public static boolean hasBorder;
    public static boolean forceRefresh;
    public static float scaleFactor;
    /** Default zoom from which the labels of map items are drawn. */
    public static final int DEFAULT_LABELS_DRAW_SINCE_ZOOM = 15;
    /** Default: headings of map items are not drawn while no GPS fix is known. */
    public static final boolean DEFAULT_HEADINGS_WITHOUT_GPS = false;
    /** Default: a selected track is highlighted. */
    public static final boolean DEFAULT_TRACK_HIGHLIGHT_ENABLED = true;
    /** Default colours of the labels of map items: normal and highlighted. */
    public static final int DEFAULT_LABELS_COLOR_TEXT = Color.BLACK;
    public static final int DEFAULT_LABELS_COLOR_BG_NORMAL = Color.argb(200, 255, 255, 255);
    public static final int DEFAULT_LABELS_COLOR_BG_HIGHLIGHT = Color.argb(230, 255, 255, 160);
    public static final int DEFAULT_LABELS_COLOR_BORDER_NORMAL = Color.argb(200, 120, 120, 120);
    public static final int DEFAULT_LABELS_COLOR_BORDER_HIGHLIGHT = Color.argb(230, 236, 144, 0);
    /** Default zoom up to which points are simplified (grouped). */
    public static final int SIMPLIFICATION_TILL_ZOOM = 13;
    /** Default zoom up to which tracks are simplified, the same as for points. */
    public static final int TrackSimplificationZoom = SIMPLIFICATION_TILL_ZOOM;
    /** Default number of offline maps offered by the quick map switch. */
    public static final int QUICK_MAP_SWITCH_NUM_OF_OFFLINE_MAPS = 3;
    /** Default number of online maps offered by the quick map switch. */
    public static final int QuickMapSwitchOnlineMaps = 3;
    /** Default text size of the map scale. */
    public static final int defaultScaleFontSize = 12;
    /** Default colour of the GPS accuracy circle: a faint blue. */
    public static final int accuracyCircleColor = Color.argb(60, 0, 0, 200);
    /** Default of showing the date and time in the map's toolbar. */
    public static final boolean mapToolbarShowDateTimeDefault = false;
    /** Default of locking the map zoom automatically. */
    public static final boolean mapZoomLockAutomaticDefault = false;
    /** Default of restoring the last state of the map zoom lock. */
    public static final boolean mapZoomLockRememberLastStateDefault = true;
    /** Whether locking the map scale applies the camera's scale lock factor. */
    public static boolean applyScaleLockFactor;
    @Deprecated
    public static boolean animate;
    @Deprecated
    public static boolean defaultEnabled;
    @Deprecated
    public static boolean enabled;
    @Deprecated
    public static float textHeight;
    @Deprecated
    public static boolean autoSave;
    @Deprecated
    public static int colorBlue;
    @Deprecated
    public static boolean dirty;
    @Deprecated
    public static int basePadding;
    @Deprecated
    public static int colorBlack;
    @Deprecated
    public static int colorLight;
    @Deprecated
    public static int colorBlackTranslucent;
    @Deprecated
    public static int colorWhiteTranslucent;
    @Deprecated
    public static int colorRedTranslucent;
    @Deprecated
    public static int minSize;
    @Deprecated
    public static int maxSize;
    @Deprecated
    public static boolean roundedCorners;

    /** Value of the integer resource {@code resId}. */
    public static int getInteger(int resId) {
        return ResourceUtils.getInteger(resId);
    }

    /** Text of the string resource {@code resId}. */
    public static String getString(int resId) {
        return ResourceUtils.getString(resId);
    }

    /** Size of the dimension resource {@code resId} in whole pixels. */
    public static int getDimension(int resId) {
        return (int) ResourceUtils.getDimension(resId);
    }

    /** Distance between the direction arrows stamped along a track line (the base size). */
    public static float arrowSize = baseSize;

    /** Size of the screen, for callers that reach it as an instance. */
    public static final Dimensions instance = new Dimensions();

    /** Width of the screen in pixels. */
    public int first() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels. */
    public int second() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Page of the point screen a geocache opens on ("listing", or "" for the first page). */
    public static String lastTab = "";

    /** Order of the point screen's pages chosen by the user (page ids). */
    public static TabOrder tabOrder = new TabOrder();

    /** Page ids in the order chosen by the user. */
    public static class TabOrder {
        private final LongArrayList ids = new LongArrayList();

        public int size() {
            return ids.size();
        }

        public long getId(int index) {
            return ids.get(index);
        }

        public void add(long id) {
            ids.add(id);
        }
    }
}
