/*
 * Mutable static settings shared by the whole program, read and written directly with no locking
 * or checks. CameraPose reads extentScale, keepAspect, zoom and ignoreZoom when sizing the view,
 * and its swapGlobals temporarily replaces zoom and farPlane with one camera's own values.
 */
package o;

public final class GlobalSettings {
   public static float epsilon = 0.06F;
   public static float farPlane = 1000.0F;
   /**
    * Overwritten by CameraPose.swapGlobals while a camera with a custom zoom is swapped in, so
    * readers may see that camera's value.
    */
   public static float zoom = 1.0F;
   public static float maxZoom = 6.0F;
   public static int stepSize = 2;
   static float cullDistance = 50.0F;
   public static int segments = 8;
   public static int timeoutMs = 8000;
   public static int counterB = 0;
   public static int counter = 0;
   public static boolean smoothing = true;
   public static int maxNodes = 64;
   public static int maxLines = 50;
   public static int maxVertices = 512;
   public static int bufferLimit = 65536;
   public static boolean enableY = false;
   public static boolean enableZ = false;
   public static int lineThickness = 1;
   public static float nearClip = 0.1F;
   public static int historySize = 480;
   public static float offsetX = 0.0F;
   public static float gridSize = 0.0F;
   public static boolean offsetEnabled = false;
   public static boolean hasMarker = false;
   static boolean flagE = true;
   public static boolean abbreviateNumbers = true;
   /**
    * Copied into each new CameraPose as its extent, so later changes reach only cameras built
    * afterwards.
    */
   public static float extentScale = 1.25F;
   static boolean flagA = false;
   static boolean flagB = false;
   public static boolean wireframe = false;
   public static boolean trackCamera = false;
   public static boolean snapToGrid = true;
   public static int maxCount = 150;
   static float defaultRange = -1.0F;
   public static boolean flagD = true;
   public static float defaultSize = 40.0F;
   public static boolean enableX = false;
   public static boolean debugOverlay = false;
   public static boolean drawLabels = true;
   public static boolean drawAxes = false;
   public static boolean flagF = false;
   public static boolean useDepth = false;
   static int sampleCount = 1;
   public static boolean antialias = false;
   public static boolean vsync = true;
   /**
    * True by default, so CameraPose leaves its half extents undivided by zoom and getZoom returns
    * 1.
    */
   public static boolean ignoreZoom = true;
   public static boolean animate = true;
   /**
    * Makes CameraPose derive the half height from the half width times the screen's
    * height-to-width ratio.
    */
   public static boolean keepAspect = true;
   /** Padding around the drawn surface, as a part of its size (none). */
   public static float paddingX = 0.0F;
   public static float paddingY = 0.0F;
   public static boolean showGrid = false;
   /**
    * Set by BaseGlRenderer once a GL surface has been created.
    */
   public static boolean glSurfaceCreated = false;
}
