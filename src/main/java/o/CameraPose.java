/*
 * Keeps a camera's position and orientation matrix, and turns the global view settings into half
 * extents and pixel scales for a screen. setScreenSize reads the extent together with keepAspect,
 * zoom and ignoreZoom from GlobalSettings. The movement methods change x, y and z directly, while
 * the rotation and scale calls change only the matrix. setCustom enables swapGlobals, whose calls
 * must be paired: false first to install the camera's values, then true to restore the saved ones.
 */
package o;

import java.io.Serializable;

public class CameraPose implements Serializable {
   /**
    * A value of -1 means no custom zoom is set; setCustom always replaces it with at least 0.1,
    * which turns on swapGlobals.
    */
   float customZoom;
   float customFar;
   float scaleX;
   float scaleY;
   float halfWidth;
   float halfHeight;
   protected float x;
   protected float y;
   protected float z;
   protected Matrix4 matrix;
   protected Matrix4 otherMatrix;
   private int state;
   private float[] tempArray;
   private Matrix4 tempMatrix;
   private Matrix4 tempMatrix2;
   /**
    * The global zoom and far plane, captured at construction and again by each swapGlobals(false),
    * are put back by swapGlobals(true).
    */
   private float savedZoom;
   private float savedFar;
   private float spare;

   /**
    * These are fractions of a value's magnitude used by applyNegative and applyPositive; both
    * start at 0, which leaves values unchanged.
    */
   float negativeScale;
   float positiveScale;
   private float extent;
   private float baseExtent;
   /**
    * A value of -1 means unset; any other value fixes the half height to half of it and bypasses
    * the aspect-based height.
    */
   private float fixedExtent;
   private float pivotX;
   private float pivotY;

   public CameraPose() {
      this.matrix = new Matrix4();
      this.otherMatrix = null;
      this.state = 0;
      this.tempArray = new float[16];
      this.tempMatrix = new Matrix4();
      this.tempMatrix2 = new Matrix4();
      this.negativeScale = 0.0F;
      this.positiveScale = 0.0F;
      this.customZoom = -1.0F;
      this.customFar = -1.0F;
      this.savedZoom = GlobalSettings.zoom;
      this.savedFar = GlobalSettings.farPlane;
      this.extent = GlobalSettings.extentScale;
      this.baseExtent = GlobalSettings.extentScale;
      this.fixedExtent = -1.0F;
      this.spare = -1.0F;
      this.scaleX = 1.0F;
      this.scaleY = 1.0F;
      this.halfWidth = 1.0F;
      this.halfHeight = 1.0F;
      this.pivotX = 0.5F;
      this.pivotY = 1.5F;
   }

   /**
    * With extent 1.25, keepAspect on and an 800x600 screen: halfWidth is 0.625 and halfHeight is
    * 0.625*600/800 = 0.46875, so scaleX = 800/1.25 = 640 and scaleY = 600/0.9375 = 640.
    */
   void setScreenSize(int screenWidth, int screenHeight) {
      float width = this.extent / 2.0F;
      if (GlobalSettings.keepAspect && this.fixedExtent == -1.0F) {
         this.halfWidth = width;
         this.halfHeight = width * ((float)screenHeight / screenWidth);
      } else {
         this.halfHeight = width;
         this.halfWidth = width;
         if (this.fixedExtent != -1.0F) {
            this.halfHeight = this.fixedExtent / 2.0F;
         }
      }

      // The scales are taken before the zoom division below, so zoom changes the halves but not
      // scaleX or scaleY.
      this.scaleX = screenWidth / (this.halfWidth * 2.0F);
      this.scaleY = screenHeight / (this.halfHeight * 2.0F);
      if (!GlobalSettings.ignoreZoom) {
         this.halfWidth /= GlobalSettings.zoom;
         this.halfHeight /= GlobalSettings.zoom;
      }
   }

   public Vector3 getPosition() {
      return Vector3.of(this.x, this.y, this.z);
   }

   /**
    * Writes into the caller's vector instead of going through Vector3.of.
    */
   public Vector3 getPosition(Vector3 out) {
      out.set(this.x, this.y, this.z);
      return out;
   }

   public float getExtent() {
      return this.extent;
   }

   public float getFixedExtent() {
      return this.fixedExtent;
   }

   public void setPosition(Vector3 vec) {
      this.x = vec.x;
      this.y = vec.y;
      this.z = vec.z;
   }

   /**
    * Copying first leaves in unchanged; the result is mapped through the matrix and then negated.
    */
   public void transformDirection(Vector3 in, Vector3 out) {
      out.set(in);
      out.transform(this.matrix);
      out.scale(-1.0F);
   }

   /**
    * Traced mapping: index 0 moves along column 3 negatively, 1 and 2 along column 2 (plus,
    * minus), 3 and 4 along column 1, and 5 along column 0 positively.
    */
   public void moveCorner(int cornerIndex, float amount) {
      // odd indices move along the positive direction, even ones along the negative
      float step = (cornerIndex & 1) == 1 ? 1.0F : -1.0F;
      step *= amount;
      int next = cornerIndex + 1;
      int pair = next / 2;
      int column = 2 - (pair - 1);
      this.x = this.x + this.matrix.val[0][column] * step;
      this.y = this.y + this.matrix.val[1][column] * step;
      this.z = this.z + this.matrix.val[2][column] * step;
   }

   public void scale(float factor) {
      this.matrix.scale(factor);
   }

   public void translate(float amount) {
      this.matrix.translate(amount, amount, amount);
   }

   public void rotate(float angle) {
      this.matrix.rotateZ(angle);
   }

   /** Turns the camera up or down, about its x axis. */
   public void rotatePitch(float angle) {
      this.matrix.rotateX(angle);
   }

   /** Turns the camera left or right, about its y axis. */
   public void rotateYaw(float angle) {
      this.matrix.rotateY(angle);
   }

   /** Turns the camera to face [target] from where it stands, with [up] as its up direction. */
   public void lookAt(Vector3 target, Vector3 up) {
      // Passes the normalized direction from the camera toward target, not target itself.
      this.matrix.lookAt(target.minus(getPosition()).normalize(), up, false);
   }

   public Matrix4 getMatrix() {
      return this.matrix;
   }

   public void setCustom(float zoom, float far) {
      this.customZoom = java.lang.Math.max(zoom, 0.1F);
      this.customFar = java.lang.Math.max(far, 1.0F);
   }

   /** Width of the view at distance 1 from the camera: twice the tangent of half its field of view. */
   public float getFieldOfView() {
      return this.halfWidth * 2.0F;
   }

   /**
    * Returns 1 whenever ignoreZoom is set, else the custom zoom once setCustom has run, else the
    * global zoom.
    */
   public float getZoom() {
      if (GlobalSettings.ignoreZoom) {
         return 1.0F;
      } else {
         return this.customZoom > 0.0F ? this.customZoom : GlobalSettings.zoom;
      }
   }

   /**
    * Two calls with false in a row would save the custom values over the originals.
    */
   void swapGlobals(boolean reset) {
      if (this.customZoom != -1.0F) {
         if (reset) {
            GlobalSettings.zoom = this.savedZoom;
            GlobalSettings.farPlane = this.savedFar;
         } else {
            this.savedZoom = GlobalSettings.zoom;
            this.savedFar = GlobalSettings.farPlane;
            GlobalSettings.zoom = this.customZoom;
            GlobalSettings.farPlane = this.customFar;
         }
      }
   }

   /**
    * With negativeScale 0.1, 10 becomes 9 and -10 becomes -11.
    */
   float applyNegative(float value) {
      return value - this.negativeScale * java.lang.Math.abs(value);
   }

   /**
    * With positiveScale 0.1, 10 becomes 11 and -10 becomes -9.
    */
   float applyPositive(float value) {
      return value + this.positiveScale * java.lang.Math.abs(value);
   }
}
