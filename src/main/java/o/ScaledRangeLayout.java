/*
 * Rescales each item's range about its center, multiplying width and height by the factor when
 * inverse is false and dividing them when it is true, on each axis the chart has enabled. Item
 * bounds come from getBounds and then adjust, and the rescaled spans go to drawHorizontal and
 * drawVertical. When item 0 supplies four limit values, limits govern every item. After all items,
 * a ScaleResult with the mode and factor is built and dispatched.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class ScaledRangeLayout extends ClientBuilderBase {
   private final List listeners = new ArrayList();
   private final boolean inverse;
   private float scale;

   public ScaledRangeLayout(ChartRenderer renderer, boolean inverse, float scale) {
      super(renderer);
      this.inverse = inverse;
      this.setScale(scale);
   }

   public void setScale(float scale) {
      this.scale = scale;
   }

   public void layout() {
      float[] firstLimits = this.chart.getValues(0);
      boolean hasLimits;
      // Whether limits apply is decided once from item 0; when they do, an item without its own
      // four values is drawn on neither axis.
      if (firstLimits != null && firstLimits.length == 4) {
         hasLimits = true;
      } else {
         hasLimits = false;
      }

      for(int index = 0; index < this.chart.getCount(); ++index) {
         float[] limits = this.chart.getValues(index);
         boolean hasItemLimits;
         if (limits != null && limits.length == 4) {
            hasItemLimits = true;
         } else {
            hasItemLimits = false;
         }

         float[] bounds = this.getBounds(index);
         this.adjust(bounds, index);
         // bounds is read as left, right, top, bottom; for example [10, 30, 0, 8] gives centerX
         // 20, width 20, centerY 4 and height 8.
         float centerX = (bounds[0] + bounds[1]) / 2.0F;
         float centerY = (bounds[2] + bounds[3]) / 2.0F;
         float end = bounds[1];
         float start = bounds[0];
         float width = end - start;
         float bottom = bounds[3];
         float top = bounds[2];
         float height = bottom - top;
         // Either shrink (inverse) or grow the range by the scale factor
         if (this.inverse) {
            // With scale 2, a width of 20 becomes 10 here, or 40 in the else branch.
            if (this.chart.isHorizontalEnabled()) {
               width /= this.scale;
            }

            if (this.chart.isVerticalEnabled()) {
               height /= this.scale;
            }
         } else {
            if (this.chart.isHorizontalEnabled()) {
               width *= this.scale;
            }

            if (this.chart.isVerticalEnabled()) {
               height *= this.scale;
            }
         }

         if (this.chart.isHorizontalEnabled()) {
            // For example centerX 20 and width 40 give start 0 and end 40.
            start = centerX - width / 2.0F;
            end = centerX + width / 2.0F;
            if (!hasLimits) {
               this.drawHorizontal(start, end, index);
            } else if (hasItemLimits) {
               if (limits[0] > start) {
                  start = limits[0];
               }

               if (limits[1] < end) {
                  end = limits[1];
               }

               this.drawHorizontal(start, end, index);
            }
         }

         if (this.chart.isVerticalEnabled()) {
            start = centerY - height / 2.0F;
            end = centerY + height / 2.0F;
            // The vertical span is not clamped: with limits, it is drawn only when it lies wholly
            // within limits[2]..limits[3], and otherwise nothing is drawn vertically for that
            // item.
            if (!hasLimits || hasItemLimits && limits[2] <= start && limits[3] >= end) {
               this.drawVertical(start, end, index);
            }
         }
      }

      this.dispatch(new ScaleResult(this.inverse, this.scale));
   }

   private void dispatch(ScaleResult result) {
      synchronized(this) {
         for (Object listener : this.listeners) {
         }
      }
   }
}
