/*
 * Keeps a FrameLayout overlay positioned beside a DrawerLayout drawer. The constructor checks the
 * gravity, adds the container to the activity's content FrameLayout and schedules a one-time
 * layout pass. As a drawer listener, it stores the slide offset from open, close and slide events.
 * Once the container is attached, it shifts the container's x by that offset times the narrowest
 * drawer child width and fades it. Only updatePosition also applies bottomMargin and requests
 * layout.
 */
package o;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerOverlay implements DrawerLayout.DrawerListener {
   private final DrawerLayout drawerLayout;
   /**
    * Slide fraction from the last drawer callback, 0 when closed and 1 when open. It is stored
    * even while the container is detached, so the first attached update uses it.
    */
   private float slideOffset = 0.0F;
   private final FrameLayout container;
   /**
    * Narrowest measured width among the drawer layout's children, computed lazily.
    */
   private float childWidth;
   private boolean fadeEnabled;
   private float minAlpha;
   private float maxAlpha;
   /**
    * Read only by applyBottomMargin, so a new value shows up on the next updatePosition call, not
    * on drawer events.
    */
   public int bottomMargin = 0;
   private final int gravity;

   public DrawerOverlay(DrawerActivity activity, DrawerLayout drawerLayout, boolean fadeEnabled) {
      this.gravity = activity.getDrawerGravity();
      // Only the four values named in the message pass; anything else fails before any view is
      // created.
      if (this.gravity != 8388613 && this.gravity != 8388611 && this.gravity != 3 && this.gravity != 5) {
         throw new IllegalArgumentException("Use: GravityCompat.END, GravityCompat.START, Gravity.LEFT or Gravity.RIGHT for drawerGravity parameter");
      } else {
         this.drawerLayout = drawerLayout;
         this.setFadeEnabled(fadeEnabled);
         this.setMinAlpha(0.2F);
         this.setMaxAlpha(1.0F);
         this.container = new FrameLayout(activity);
         // The listener removes itself on its first call, so the measure-and-position pass runs
         // once, after the container is first laid out.
         this.container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               DrawerOverlay.this.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               DrawerOverlay.this.drawerLayout.measure(1073741824, 1073741824);
               DrawerOverlay.this.updatePosition();
            }
         });
         this.container.setSaveEnabled(true);
         FrameLayout content = (FrameLayout) activity.findViewById(16908290);
         float width;
         // The overlay width is resolved reflectively; failures surface as their original cause.
         try {
            width = (Float) Class.forName("o.access$300").getMethod("read", float.class).invoke(null, 32.0F);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
         }
         // Layout gravity is the drawer gravity OR-ed with 80; the width comes from the reflective
         // read above.
         content.addView(this.container, new FrameLayout.LayoutParams((int) width, -2, this.gravity | 80));
      }
   }

   public void addContent(View view) {
      ViewHelper.INSTANCE.prepare(this.container, false);
      // prepare runs on every call; a null view only skips the add, and repeated calls stack more
      // children in the container.
      if (view != null) {
         this.container.addView(view);
      }

   }

   public void setVisibility(int visibility) {
      this.container.setVisibility(visibility);
   }

   public void setFadeEnabled(boolean fadeEnabled) {
      this.fadeEnabled = fadeEnabled;
   }

   public void setMinAlpha(float minAlpha) {
      this.minAlpha = minAlpha;
   }

   public void setMaxAlpha(float maxAlpha) {
      this.maxAlpha = maxAlpha;
   }

   public void setBottomMargin(int bottomMargin) {
      this.bottomMargin = bottomMargin;
   }

   /**
    * Drawer states are ignored; position depends only on the offset set by the other three
    * callbacks.
    */
   @Override
   public void onDrawerStateChanged(int newState) {
   }

   @Override
   public void onDrawerClosed(View drawerView) {
      this.slideOffset = 0.0F;
      this.updateIfAttached();
   }

   @Override
   public void onDrawerOpened(View drawerView) {
      this.slideOffset = 1.0F;
      this.updateIfAttached();
   }

   @Override
   public void onDrawerSlide(View drawerView, float slideOffset) {
      this.slideOffset = slideOffset;
      this.updateIfAttached();
   }

   public void updatePosition() {
      // While detached, the margin and layout request are skipped; the one-time layout listener
      // calls this method again after attachment.
      if (this.updateIfAttached()) {
         this.applyBottomMargin();
         this.container.requestLayout();
      }

   }

   private boolean updateIfAttached() {
      if (!ViewHelper.INSTANCE.isAttached(this.container)) {
         return false;
      } else {
         this.measureChildWidth();
         int x = (int)this.computeX(this.gravity, this.slideOffset * this.childWidth);
         this.container.setX((float)x);
         this.applyAlpha(this.slideOffset);
         return true;
      }
   }

   private void applyBottomMargin() {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.container.getLayoutParams();
      layoutParams.bottomMargin = this.bottomMargin;
      this.container.setLayoutParams(layoutParams);
   }

   private void measureChildWidth() {
      if (this.childWidth == 0.0F) {
         // Example: child widths 1080 then 720 give 1080 after the first pass and min(1080, 720) =
         // 720 after the second. A zero-width child later in the list drops the result to zero, so
         // the scan repeats on the next call.
         for(int i = 0; i < this.drawerLayout.getChildCount(); ++i) {
            float width = this.childWidth;
            if (width == 0.0F) {
               width = (float)this.drawerLayout.getChildAt(i).getMeasuredWidth();
            }

            this.childWidth = width;
            this.childWidth = Math.min(this.childWidth, (float)this.drawerLayout.getChildAt(i).getMeasuredWidth());
         }
      }

   }

   private float computeX(int gravity, float offset) {
      float x;
      // For any gravity other than 8388613 and 5, x equals the offset. For those two, x is counted
      // back from totalWidth, so the container's far edge ends offset pixels before it. Example:
      // totalWidth 1080, offset 300 and container width 200 give 580.
      if (gravity != 8388613 && gravity != 5) {
         x = offset;
      } else {
         float totalWidth;
         try {
            totalWidth = (float)Class.forName("o.access$300").getField("RemoteActionCompatParcelizer").getInt(null);
         } catch (Throwable e) {
            // Reflection failures are rethrown as they are, without the getCause unwrapping used
            // in the constructor.
            throw sneakyThrow(e);
         }

         x = totalWidth - offset - (float)this.container.getWidth();
      }

      return x;
   }

   private void applyAlpha(float offset) {
      if (this.fadeEnabled) {
         // The overlay fades as the drawer opens. With the defaults 0.2 and 1.0, offset 0 gives
         // 1.0, and offset 0.9 gives 0.1, which is raised to 0.2. With fading disabled, the alpha
         // is left as it was.
         float alpha = 1.0F - offset;
         float clamped;
         if (alpha > this.maxAlpha) {
            clamped = this.maxAlpha;
         } else {
            clamped = alpha;
            if (alpha < this.minAlpha) {
               clamped = this.minAlpha;
            }
         }

         this.container.setAlpha(clamped);
      }

   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      // The cast to T is unchecked and erased, so the throwable propagates unchanged. The
      // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
      // never returns.
      throw (T) throwable;
   }
}
