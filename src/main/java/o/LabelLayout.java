/*
 * Lays out short text labels on a canvas, dropping any that would overlap a label already
 * accepted. Callers queue labels through the addLabel and addCentroidLabel methods. Each one turns
 * a point, box or polygon into an anchor and placement, and place reads the text from the
 * listener, measures it and stores a padded box in a sorted set. draw then walks that set in
 * order: pinned labels first, then lower priority values. It keeps each label whose box misses
 * every kept box, and paints the kept ones.
 */
package o;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class LabelLayout {
  private final Paint mTextPaint = new Paint();
  private final Paint mBoxPaint = new Paint();
  /**
   * Ordered by Label.compareWith; a label comparing equal to one already present (same pinned
   * flag, priority, text and clamped x, y) is dropped.
   */
  private final SortedSet<Label> mSortedLabels = new TreeSet<LabelLayout.Label>();
  /**
   * Texts seen so far; only the first label carrying a given text gets pinned, so repeats sort
   * after it.
   */
  private final SortedSet<String> mTexts = new TreeSet<String>();
  private final ArrayList<Label> mLabels = new ArrayList<LabelLayout.Label>();
  /**
   * Scratch rectangle reused by every place call; Label copies it, so later calls cannot disturb
   * stored labels.
   */
  private final Rect mBounds = new Rect();
  private final Canvas mCanvas;
  private final int mTextColor;
  private final int mOutlineColor;
  private final int mBoxColor;
  private final int mMarginX;

  // Box color for labels whose text starts with a control character.
  public static final int BACKGROUND_COLOR = Color.argb(220, 160, 255, 255);

  public LabelLayout(Canvas canvas, float textPixelSize, int marginX, int textColor,
      int outlineColor, int boxColor) {
    mCanvas = canvas;
    mMarginX = marginX;
    mTextColor = textColor;
    mOutlineColor = outlineColor;
    mBoxColor = boxColor;
    mTextPaint.setAntiAlias(true);
    mTextPaint.setTextSize(textPixelSize);
    mBoxPaint.setStyle(Style.FILL_AND_STROKE);
  }

  public void addLabel(int x, int y, int width, int height, Listener listener, int priority) {
    if (width != 0 && height != 0) {
      // For a sized item the label starts past its right half: x=100, width=20 gives 113 here,
      // then 117 after place adds 4.
      x += (width / 2);
      x += 3;
      place(x, y, listener, Placement.MIDDLE_LEFT, priority, mTextColor);
    } else {
      place(x, y, listener, Placement.MIDDLE_CENTER, priority, mTextColor);
    }
  }

  // Labels the middle segment of a polyline: steep segments get the label to the
  // right, others get it below.
  public void addLabel(int[] xPoints, int[] yPoints, int numPoints, Listener listener,
      int priority) {

    // numPoints=4 picks segment 2-3; numPoints=2 gives index 1, the last point, so it drops to
    // segment 0-1; numPoints=1 gives -1 and the first point is used.
    int index = numPoints / 2;
    if (index == (numPoints - 1)) {
      index -= 1;
    }
    int x;
    int y;
    Placement placement;
    int dx;
    int dy;
    if (index >= 0) {
      int startX = xPoints[index];
      int startY = yPoints[index];
      int nextX = xPoints[index + 1];
      int nextY = yPoints[index + 1];
      x = (startX + nextX) / 2;
      y = (startY + nextY) / 2;

      if (Math.abs(startX - nextX) < Math.abs(startY - nextY)) {
        dx = 3;
        dy = 0;
        placement = Placement.MIDDLE_LEFT;
      } else {
        dx = 0;
        dy = 3;
        placement = Placement.TOP_CENTER;
      }
    } else {
      x = xPoints[0];
      y = yPoints[0];
      dx = 3;
      dy = 0;
      placement = Placement.MIDDLE_LEFT;
    }

    x += dx;
    y += dy;

    place(x, y, listener, placement, priority, mOutlineColor);
  }

  public void addCentroidLabel(int[] xPoints, int[] yPoints, int numPoints, Listener listener,
      int priority) {
    // Fractions of the centroid are cut off by the int casts.
    DoublePair centroid = Dimens.centroid(xPoints, yPoints, numPoints);
    int x = (int) centroid.getFirst();
    int y = (int) centroid.getSecond();
    place(x, y, listener, Placement.MIDDLE_CENTER, priority, mBoxColor);
  }

  public void draw() {
    // Greedy pass: labels earlier in sort order claim space first, so a later overlapping label is
    // never drawn.
    for (Label label : mSortedLabels) {
      addIfNotOverlapping(label);
    }
    for (int i = 0; i < mLabels.size(); i++) {
      mLabels.get(i).draw(mCanvas);
    }
  }

  private void addIfNotOverlapping(Label label) {
    for (int i = 0; i < mLabels.size(); i++) {
      Label placed = mLabels.get(i);
      // RectF.intersects counts only a real overlap, so boxes that merely share an edge both stay.
      if (placed.mRect.intersects(label.mRect.left, label.mRect.top, label.mRect.right,
          label.mRect.bottom)) {
        return;
      }
    }
    mLabels.add(label);
  }

  private void place(int x, int y, Listener listener, Placement placement, int priority, int color) {
    try {
      String text = listener.read();
      // Null or empty text yields no label.
      if (text == null || text.length() <= 0) {
        return;
      }
      // A leading character below code 10 is a marker: it is stripped and the label is centred on
      // the box background color.
      if ((int) text.charAt(0) < 10) {
        text = text.substring(1);
        placement = Placement.MIDDLE_CENTER;
        color = BACKGROUND_COLOR;
      }
      // Bounds are relative to the text baseline, so top is negative.
      mTextPaint.getTextBounds(text, 0, text.length() , mBounds);
      switch (placement) {
        case MIDDLE_CENTER:
          // Example: bounds (0,-10,40,2) at 100,50 move the baseline to 80,54 so the text centres
          // on the point; the padded box becomes (75,42,125,58).
          x -= mBounds.centerX();
          y -= mBounds.centerY();
          break;
        case MIDDLE_LEFT:
          x += 4;
          y -= mBounds.centerY();
          break;
        case TOP_CENTER:
          x -= mBounds.centerX();
          y += 2;
          y += 2;
          // The whole text sits 4 pixels below the anchor.
          y += mBounds.height();
          break;
        default:
          break;
      }
      // Pads the measured text 5 pixels left and right and 2 above and below to form the drawn
      // box.
      mBounds.set(mBounds.left + x - 5, mBounds.top + y - 2, mBounds.right + x + 5,
          mBounds.bottom + y + 2);
      boolean styled = mTexts.add(text);
      mSortedLabels.add(new Label(text, mBounds, x, y, priority, styled, placement, color));
    } catch (IOException e) {
      // A failed read skips this label.
      e.printStackTrace();
    }
  }

  enum Placement {
    MIDDLE_LEFT, TOP_CENTER, MIDDLE_CENTER
  }

  class Label implements Comparable<Label> {
    private final String mText;
    private final RectF mRect;
    private final int mColor;
    private int mX;
    private int mY;
    private final Placement mPlacement;
    private final boolean mPinned;
    private final int mPriority;

    public Label(String text, Rect bounds, int x, int y, int priority, boolean pinned,
        Placement placement, int color) {
      mPinned = pinned;
      mPriority = priority;
      mText = text;
      mColor = color;
      mRect = new RectF();
      mX = x;
      mY = y;
      mRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
      // shift the box and text back inside the 512x512 area
      if (mRect.left < 0) {
        mX -= mRect.left;
        mRect.offset(-mRect.left, 0);
      } else if (mRect.right > 511) {
        mX += (512 - mRect.right);
        mRect.offset(512 - mRect.right, 0);
      }
      if (mRect.top < 0) {
        mY -= mRect.top;
        mRect.offset(0, -mRect.top);
      } else if (mRect.bottom > 511) {
        mY += (512 - mRect.bottom);
        mRect.offset(0, 512 - mRect.bottom);
      }
      mPlacement = placement;
    }

    public void draw(Canvas canvas) {
      // The box paint is shared, so its color is set anew for each label.
      mBoxPaint.setColor(mColor);
      canvas.drawRoundRect(mRect, 3, 3, mBoxPaint);
      canvas.drawText(mText, mX, mY, LabelLayout.this.mTextPaint);
    }

    @Override
    public int compareTo(Label another) {
      return compareWith(another);
    }

    public int compareWith(Label b) {
      // first compare pinned
      if (mPinned != b.mPinned) {
        return mPinned ? -1 : 1;
      }
      // next is priority
      if (mPriority != b.mPriority) {
        // Lower priority values sort first and so win space in draw.
        return mPriority - b.mPriority;
      }
      // next is text
      int c = mText.compareTo(b.mText);
      if (c != 0) {
        return c;
      }
      // now compare by coordinates
      if (mX != b.mX) {
        return mX - b.mX;
      }
      return mY - b.mY;
    }
  }

}
