/*
 * Holds a series of frames and turns a 0-to-1 progress value into a frame shape written into a
 * mesh's target. Sub-sequence s covers frames minValues[s] up to but not including maxValues[s].
 * interpolate maps alpha to a fractional frame there, then either blend mixes two neighbouring
 * frames' positions and tangents linearly or snapTo copies one frame. A wrapMode of 1 clamps frame
 * indices to the range; other values wrap past the end back to the start.
 */
package o;

import java.io.Serializable;

public final class SplineSequence implements Serializable {
   int[] maxValues;
   int[] minValues;
   int interpolation;
   int wrapMode;
   int count;
   int subSequenceCount;
   boolean pendingEdge;
   boolean dirty;
   boolean enabled;
   Mesh2[] points;
   /**
    * This is the frame snapTo copied last; because it is transient, it returns to 0 after
    * deserialization.
    */
   private transient int lastIndex;

   void applyTransform(Matrix4 matrix, float x, float y, float z, float w) {
      for (int i = 0; i < this.count; i++) {
         Mesh2 point = this.points[i];
         if (point != null) {
            point.transform(matrix, x, y, z, w);
         }
      }
   }

   void transform(Matrix4 t, Matrix4 mat) {
      for (int i = 0; i < this.count; i++) {
         Mesh2 point = this.points[i];
         if (point != null) {
            point.transform(t, mat);
         }
      }
   }

   /**
    * Interpolation 0 uses blend and 4 uses snapTo; any other mode, or a subIndex above
    * subSequenceCount, only logs.
    */
   void interpolate(Mesh mesh, int subIndex, float alpha) {
      this.dirty = false;
      // keep the first blend away from the exact ends of the range
      if (this.pendingEdge && mesh.clampEdges) {
         if (alpha == 0.0F) {
            alpha = 1.0E-4F;
         } else if (alpha == 1.0F) {
            alpha = 0.99999F;
         }

         this.pendingEdge = false;
      }

      if (subIndex <= this.subSequenceCount) {
         if (alpha > 1.0F) {
            alpha = 1.0F;
         } else if (alpha < 0.0F) {
            alpha = 0.0F;
         }

         int max = this.maxValues[subIndex];
         int min = this.minValues[subIndex];
         // With min 0, max 10 and wrapMode 1, alpha 0.5 gives 4.5, which blends frames 4 and 5
         // equally. With wrapMode 0, alpha 0.95 gives 9.5, and blend wraps the next frame to 0,
         // which mixes the last frame into the first.
         float position = (max - min - this.wrapMode) * alpha + min;
         if (this.wrapMode == 1) {
            if (position >= max) {
               position = max - 1;
            } else if (position < min) {
               position = min;
            }
         }

         // The cast drops the fraction, and the fraction becomes blend's alpha.
         int index = (int)position;
         float indexPosition = (float)index;
         switch (this.interpolation) {
            case 0:
               this.blend(mesh, index, position - indexPosition, min, max);
               break;
            case 1:
            case 2:
            case 3:
            default:
               SceneLog.log("Unsupported interpolation mode used!", 0);
               break;
            case 4:
               this.snapTo(mesh, index, min, max);
         }
      } else {
         SceneLog.log("Sub-sequence number " + subIndex + " doesn't exist!", 0);
      }
   }

   /**
    * Only the first target.count entries are written, so each frame's arrays need at least that
    * many. The mesh is marked dirty on every call.
    */
   void blend(Mesh mesh, int index, float alpha, int min, int max) {
      float inverse = 1.0F - alpha;
      int next = index + 1;
      if (this.wrapMode == 1) {
         if (next >= max) {
            next = max - 1;
         } else if (next < min) {
            next = min;
         }

         if (index >= max) {
            index = max - 1;
         } else if (index < min) {
            index = min;
         }
      } else {
         if (next >= max) {
            next = min;
         } else if (next < min) {
            next = max - 1;
         }

         if (index >= max) {
            index = min;
         } else if (index < min) {
            index = max - 1;
         }
      }

      Mesh2 target = mesh.target;
      int targetCount = target.count;
      float[] xs = target.xs;
      float[] ys = target.ys;
      float[] zs = target.zs;
      float[] tanXs = target.tanXs;
      float[] tanYs = target.tanYs;
      float[] tanZs = target.tanZs;
      float[] fromXs = this.points[index].xs;
      float[] fromYs = this.points[index].ys;
      float[] fromZs = this.points[index].zs;
      float[] fromTanXs = this.points[index].tanXs;
      float[] fromTanYs = this.points[index].tanYs;
      float[] fromTanZs = this.points[index].tanZs;
      float[] toXs = this.points[next].xs;
      float[] toYs = this.points[next].ys;
      float[] toZs = this.points[next].zs;
      float[] toTanXs = this.points[next].tanXs;
      float[] toTanYs = this.points[next].tanYs;
      float[] toTanZs = this.points[next].tanZs;

      for (int i = 0; i < targetCount; i++) {
         xs[i] = fromXs[i] * inverse + toXs[i] * alpha;
         ys[i] = fromYs[i] * inverse + toYs[i] * alpha;
         zs[i] = fromZs[i] * inverse + toZs[i] * alpha;
         tanXs[i] = fromTanXs[i] * inverse + toTanXs[i] * alpha;
         tanYs[i] = fromTanYs[i] * inverse + toTanYs[i] * alpha;
         tanZs[i] = fromTanZs[i] * inverse + toTanZs[i] * alpha;
      }

      mesh.dirty = true;
   }

   /**
    * Applies the same clamp-or-wrap rule as blend to one index.
    */
   void snapTo(Mesh mesh, int index, int min, int max) {
      if (this.wrapMode == 1) {
         if (index >= max) {
            index = max - 1;
         } else if (index < min) {
            index = min;
         }
      } else if (index >= max) {
         index = min;
      } else if (index < min) {
         index = max - 1;
      }

      Mesh2 target = mesh.target;
      int targetCount = target.count;
      float[] xs = target.xs;
      float[] ys = target.ys;
      float[] zs = target.zs;
      float[] tanXs = target.tanXs;
      float[] tanYs = target.tanYs;
      float[] tanZs = target.tanZs;
      float[] fromXs = this.points[index].xs;
      float[] fromYs = this.points[index].ys;
      float[] fromZs = this.points[index].zs;
      float[] fromTanXs = this.points[index].tanXs;
      float[] fromTanYs = this.points[index].tanYs;
      float[] fromTanZs = this.points[index].tanZs;

      for (int i = 0; i < targetCount; i++) {
         xs[i] = fromXs[i];
         ys[i] = fromYs[i];
         zs[i] = fromZs[i];
         tanXs[i] = fromTanXs[i];
         tanYs[i] = fromTanYs[i];
         tanZs[i] = fromTanZs[i];
      }

      // Snapping to the same frame again leaves mesh.dirty alone; since lastIndex starts at 0, a
      // first snap to frame 0 does too.
      if (index != this.lastIndex) {
         mesh.dirty = true;
         this.lastIndex = index;
      }
   }
}
