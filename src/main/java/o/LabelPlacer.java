/*
 * Prunes map labels and marker images that fall outside the range 0 to bound, collide with each
 * other or repeat a text, then gives each surviving point label a final position. place runs a
 * fixed sequence: sort the three lists, prune area labels and point labels, prune markers, detach
 * labels from dropped markers, drop markers covered by area labels, then greedily resolve
 * point-label conflicts. A LabelPipeline receives the lists at several stages through prepare,
 * clip, processMarkers, finish, remove and complete. Candidate positions are ranked by two
 * priority queues. The scratch fields currentLabel, currentMarker and currentCandidate are shared
 * by every method, so one instance must not run place concurrently.
 */
package o;

import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

class LabelPlacer
{
  private final int padding = 2;

  private final int margin = 2;

  private final int sides = 4;

  private final int markerMargin = 2;

  /**
   * Built with the same bound as this placer, and called between the pruning stages of place.
   */
  private final LabelPipeline pipeline;

  /**
   * Reused across calls and cleared at the start of removeOverlappingLabels; it holds the texts of
   * labels already kept in that pass.
   */
  private final ArrayList<String> seenTexts = new ArrayList<String>();

  /**
   * Upper limit for both x and y; markers are tested on both axes, labels only on x.
   */
  private final int bound;
  /**
   * Scratch slots overwritten by nearly every method, so their values mean nothing between calls.
   */
  o.Marker currentMarker;
  o.Label currentLabel;
  LabelPlacer.Candidate currentCandidate;

  LabelPlacer(int bound)
  {
    this.bound = bound;
    this.pipeline = new LabelPipeline(bound);
  }

  /**
   * Sorting comes first because every pruning pass lets earlier list entries win over later ones.
   * unlinkMarkers must follow prepareMarkers, so that labels do not keep references to markers
   * that were just removed. The returned list is a new subset of labels, not the list that was
   * passed in.
   */
  List<o.Label> place(List<o.Label> labels, List<o.Marker> markers, List<o.Label> areaLabels, LayoutConfig layout)
  {
    this.pipeline.prepare(layout);
    Collections.sort(labels);
    Collections.sort(markers);
    Collections.sort(areaLabels);

    prepareLabels(areaLabels);

    finishLabels(labels);

    prepareMarkers(markers);

    unlinkMarkers(labels, markers);

    removeMarkersNearLabels(markers, areaLabels);

    this.pipeline.finish(labels, areaLabels, markers);

    // Skipping empty input matters because resolveConflicts sizes its queues from the label count,
    // and a PriorityQueue with capacity 0 throws IllegalArgumentException.
    if (!labels.isEmpty()) {
      labels = resolveConflicts(labels, markers, areaLabels);
    }
    this.pipeline.complete(labels, markers, areaLabels);

    return labels;
  }

  /**
   * Area labels are centred, clipped to the horizontal range, then de-duplicated, and only a
   * non-empty result goes to the pipeline.
   */
  private void prepareLabels(List<o.Label> labels)
  {
    centerLabelsX(labels);

    removeLabelsOutside(labels);

    removeOverlappingLabels(labels);

    if (!labels.isEmpty()) {
      this.pipeline.clip(labels);
    }
  }

  /**
   * Greedy pass: each kept label removes every later label with the same text, even a fixed one,
   * and every later non-fixed label that touches its box padded by 2.
   */
  private void removeOverlappingLabels(List<o.Label> labels)
  {
    this.seenTexts.clear();
    // l and r both track the live list size; r shrinks on removals and l catches up after each
    // outer step.
    int i = 0; int l = labels.size(); int r = labels.size();
    while (i < l) {
      this.currentLabel = ((o.Label)labels.get(i));
      // Here y is the top edge and y + height the bottom, padded by 2 on every side.
      float x1 = this.currentLabel.x - 2.0F;
      float y1 = this.currentLabel.y - 2.0F;
      float x2 = this.currentLabel.x + this.currentLabel.bounds.width() + 2.0F;
      float y2 = this.currentLabel.y + this.currentLabel.bounds.height() + 2.0F;

      this.seenTexts.add(this.currentLabel.text);

      int j = i + 1;
      while (j < r)
      {
        if (j != i) {
          this.currentLabel = ((o.Label)labels.get(j));

          // Drop duplicate texts and non-fixed labels that overlap the current one
          if (this.seenTexts.contains(this.currentLabel.text))
          {
            // Stepping j and r back keeps j on the element that shifted into the freed slot.
            labels.remove(j);
            j--;
            r--;
          }
          else if (!this.currentLabel.fixed)
          {
            float cx1 = this.currentLabel.x;
            float cy1 = this.currentLabel.y;
            float cx2 = this.currentLabel.x + this.currentLabel.bounds.width();
            float cy2 = this.currentLabel.y + this.currentLabel.bounds.height();
            if (intersects(x1, y1, x2, y2, cx1, cy1, cx2, cy2))
            {
              labels.remove(j);
              j--;
              r--;
            }
          }
        }
        j++;
      }
      i++; l = r;
    }
  }

  private void finishLabels(List<o.Label> labels)
  {
    removeLabelsOutside(labels);
  }

  /**
   * Shifts x from centre to left edge; for example, x 100 with width 40 becomes 80.
   */
  private void centerLabelsX(List<o.Label> labels)
  {
    int i = 0; for (int s = labels.size(); i < s; i++) {
      o.Label label = (o.Label)labels.get(i);
      label.x -= label.bounds.width() / 2.0F;
    }
  }

  private void removeLabelsOutside(List<o.Label> labels)
  {
    for (int i = labels.size() - 1; i >= 0; i--) {
      this.currentLabel = ((o.Label)labels.get(i));
      boolean inside;
      // Only the horizontal span is checked, placed by the text alignment. For example, a LEFT
      // label at x -30 with width 20 ends at -10 < 0 and is removed. Walking backwards keeps the
      // unvisited indices valid after a removal.
      if (this.currentLabel.paint.getTextAlign() == Paint.Align.LEFT)
        inside = (!(this.currentLabel.x > this.bound)) && (!(this.currentLabel.x + this.currentLabel.bounds.width() < 0.0F));
      else {
        inside = this.currentLabel.paint.getTextAlign() == Paint.Align.CENTER ? (!(this.currentLabel.x - this.currentLabel.bounds.width() / 2.0F > this.bound)) && (!(this.currentLabel.x + this.currentLabel.bounds.width() / 2.0F < 0.0F)) : this.currentLabel.paint.getTextAlign() != Paint.Align.RIGHT || ((!(this.currentLabel.x - this.currentLabel.bounds.width() > this.bound)) && (!(this.currentLabel.x < 0.0F)));
      }
      if (!inside)
        labels.remove(i);
    }
  }

  private void prepareMarkers(List<o.Marker> markers)
  {
    removeMarkersOutside(markers);

    removeOverlappingMarkers(markers);

    this.pipeline.processMarkers(markers);
  }

  /**
   * A marker is removed only when its image box lies wholly right of or below bound, or wholly
   * left of or above 0.
   */
  private void removeMarkersOutside(List<o.Marker> markers)
  {
    for (int i = markers.size() - 1; i >= 0; i--) {
      this.currentMarker = ((o.Marker)markers.get(i));

      if (this.currentMarker.x > this.bound) {
        markers.remove(i); } else {
        if (this.currentMarker.y > this.bound) {
          markers.remove(i); } else {
          if (this.currentMarker.x + this.currentMarker.image.getWidth() < 0.0F) {
            markers.remove(i); } else {
            if (this.currentMarker.y + this.currentMarker.image.getHeight() < 0.0F)
              markers.remove(i);
          }
        }
      }
    }
  }

  /**
   * Same greedy scheme as for labels, without the text check: earlier markers win, and fixed
   * markers are never removed.
   */
  private void removeOverlappingMarkers(List<o.Marker> markers)
  {
    int i = 0; int l = markers.size(); int r = markers.size();
    while (i < l) {
      this.currentMarker = ((o.Marker)markers.get(i));
      float x1 = this.currentMarker.x - 2.0F;
      float y1 = this.currentMarker.y - 2.0F;
      float x2 = this.currentMarker.x + this.currentMarker.image.getWidth() + 2.0F;
      float y2 = this.currentMarker.y + this.currentMarker.image.getHeight() + 2.0F;

      int j = i + 1;
      while (j < r) {
        if ((j != i) && 
          (!(this.currentMarker = (o.Marker)markers.get(j)).fixed))
        {
          float cx1 = this.currentMarker.x;
          float cy1 = this.currentMarker.y;
          float cx2 = this.currentMarker.x + this.currentMarker.image.getWidth();
          float cy2 = this.currentMarker.y + this.currentMarker.image.getHeight();
          if (intersects(x1, y1, x2, y2, cx1, cy1, cx2, cy2)) {
            markers.remove(j);
            j--;
            r--;
          }
        }
        j++;
      }
      i++; l = r;
    }
  }

  /**
   * Relies on the markers list's contains, so a label keeps its marker only if an equal marker
   * survived pruning.
   */
  private void unlinkMarkers(List<o.Label> labels, List<o.Marker> markers)
  {
    for (int i = 0; i < labels.size(); i++) {
      o.Label label = (o.Label)labels.get(i);
      if (!markers.contains(label.marker))
        label.marker = null;
    }
  }

  private void removeMarkersNearLabels(List<o.Marker> markers, List<o.Label> labels)
  {
    int i = 0; for (int s = labels.size(); i < s; i++) {
      this.currentLabel = ((o.Label)labels.get(i));

      float x1 = this.currentLabel.x - 2.0F;
      // For area labels, y is treated as the baseline, so the box spans y - height to y, padded by
      // 2.
      float y1 = this.currentLabel.y - this.currentLabel.bounds.height() - 2.0F;
      float x2 = this.currentLabel.x + this.currentLabel.bounds.width() + 2.0F;
      float y2 = this.currentLabel.y + 2.0F;

      for (int j = markers.size() - 1; j >= 0; j--) {
        this.currentMarker = ((o.Marker)markers.get(j));

        if (!this.currentMarker.fixed)
        {
          float cx1 = this.currentMarker.x;
          float cy1 = this.currentMarker.y;
          float cx2 = cx1 + this.currentMarker.image.getWidth();
          float cy2 = cy1 + this.currentMarker.image.getHeight();
          if (intersects(x1, y1, x2, y2, cx1, cy1, cx2, cy2))
            markers.remove(j);
        }
      }
    }
  }

  /**
   * Returns the accepted labels themselves, each moved to its chosen candidate's place.
   */
  private List<o.Label> resolveConflicts(List<o.Label> labels, List<o.Marker> markers, List<o.Label> areaLabels)
  {
    List selected = new ArrayList();

    // Four slots per label: label i owns slots 4i to 4i+3, and unused slots stay null.
    LabelPlacer.Candidate[] candidates = new LabelPlacer.Candidate[4 * labels.size()];

    // For n labels this is 8n + 2(n / 10); for example, 25 labels give 200 + 4 = 204.
    PriorityQueue topList = new PriorityQueue(4 * (4 * labels.size() >> 1) + (labels.size() / 10 << 1), TopOrder.INSTANCE);

    PriorityQueue bottomList = new PriorityQueue(4 * (4 * labels.size() >> 1) + (labels.size() / 10 << 1), BottomOrder.INSTANCE);

    for (int i = 0, s = labels.size(); i < s; i++) {
      o.Label label = (o.Label)labels.get(i);
      if (label != null) {
        if (label.marker != null) {
          // Four candidate positions around the marker: above, below, left and right
          int index = i * 4;

          // Candidate y is the text baseline. Take a label at (100,100), text 40x10 and a marker
          // 20x20: above gives (80,86), below (80,124), left (46,105) and right (114,104.9).
          candidates[index] = new LabelPlacer.Candidate(label.x - label.bounds.width() / 2.0F, label.y - label.marker.image.getHeight() / 2.0F - 4.0F, i, label.bounds.width(), label.bounds.height(), label);

          candidates[(index + 1)] = new LabelPlacer.Candidate(label.x - label.bounds.width() / 2.0F, label.y + label.marker.image.getHeight() / 2.0F + label.bounds.height() + 4.0F, i, label.bounds.width(), label.bounds.height(), label);

          candidates[(index + 2)] = new LabelPlacer.Candidate(label.x - label.marker.image.getWidth() / 2.0F - label.bounds.width() - 4.0F, label.y + label.bounds.height() / 2.0F, i, label.bounds.width(), label.bounds.height(), label);

          // The extra -0.1 puts the right candidate just above the left one, so TopOrder ranks it
          // first when priorities tie.
          candidates[(index + 3)] = new LabelPlacer.Candidate(label.x + label.marker.image.getWidth() / 2.0F + 4.0F, label.y + label.bounds.height() / 2.0F - 0.1F, i, label.bounds.width(), label.bounds.height(), label);
        }
        else
        {
          // A label without a marker gets a single candidate at its left edge, found from its
          // alignment.
          Paint.Align align = label.paint.getTextAlign();
          float px = label.x;
          if (align == Paint.Align.CENTER) {
            px -= label.bounds.width() / 2.0F;
          } else if (align == Paint.Align.RIGHT) {
            px -= label.bounds.width();
          }
          candidates[(i * 4)] = new LabelPlacer.Candidate(px, label.y, i, label.bounds.width(), label.bounds.height(), label);

          candidates[(i * 4 + 1)] = null;
          candidates[(i * 4 + 2)] = null;
          candidates[(i * 4 + 3)] = null;
        }
      }
    }
    // Must run before the queues are filled, because it nulls slots and only non-null candidates
    // are queued.
    removeCandidatesOverlapping(candidates, markers, areaLabels);

    for (int i = 0, s = candidates.length; i < s; i++) {
      LabelPlacer.Candidate candidate = candidates[i];
      if (candidate != null) {
        topList.add(candidate);
        bottomList.add(candidate);
      }
    }

    // Greedily accept the best remaining candidate and drop the candidates colliding with it
    Object current = new LinkedList();
    while (topList.size() != 0) {
      this.currentCandidate = ((LabelPlacer.Candidate)topList.remove());
      this.currentLabel = ((o.Label)labels.get(this.currentCandidate.labelIndex));

      // The label moves to the accepted candidate's left edge and baseline, kept in its own text
      // alignment; a label without a marker stays where it was.
      Paint.Align align = this.currentLabel.paint.getTextAlign();
      this.currentLabel.x = this.currentCandidate.x + (align == Paint.Align.CENTER ? this.currentCandidate.width / 2.0F : align == Paint.Align.RIGHT ? this.currentCandidate.width : 0.0F);
      this.currentLabel.y = this.currentCandidate.y;
      selected.add(this.currentCandidate.label);

      if (topList.size() == 0)
        break;
      // Removes the accepted label's other candidates; null slots are simply not found.
      topList.remove(candidates[(this.currentCandidate.labelIndex << 2)]);
      topList.remove(candidates[((this.currentCandidate.labelIndex << 2) + 1)]);
      topList.remove(candidates[((this.currentCandidate.labelIndex << 2) + 2)]);
      topList.remove(candidates[((this.currentCandidate.labelIndex << 2) + 3)]);

      bottomList.remove(candidates[(this.currentCandidate.labelIndex << 2)]);
      bottomList.remove(candidates[((this.currentCandidate.labelIndex << 2) + 1)]);
      bottomList.remove(candidates[((this.currentCandidate.labelIndex << 2) + 2)]);
      bottomList.remove(candidates[((this.currentCandidate.labelIndex << 2) + 3)]);

      ((List)current).clear();
      // Pulls from the head of bottomList, in BottomOrder, only while the head starts left of the
      // accepted candidate's right edge.
      while ((bottomList.size() != 0) && (((LabelPlacer.Candidate)bottomList.peek()).x < this.currentCandidate.x + this.currentCandidate.width)) {
        ((List)current).add(bottomList.remove());
      }

      int i = 0; for (int s = ((List)current).size(); i < s; i++) {
        LabelPlacer.Candidate candidate = (LabelPlacer.Candidate)((List)current).get(i);
        // A pulled candidate collides if its left edge is not past the accepted right edge and its
        // baseline is within its own height of the accepted baseline. For example, with accepted y
        // 86 and height 10, y from 76 to 96 collides.
        if ((candidate.x <= this.currentCandidate.x + this.currentCandidate.width) && (candidate.y >= this.currentCandidate.y - candidate.height) && (candidate.y <= this.currentCandidate.y + candidate.height))
        {
          topList.remove(candidate);

          ((List)current).remove(i);
          i--; s--;
        }

      }

      // Candidates that did not collide go back into bottomList; the colliding ones stay out of
      // both queues.
      bottomList.addAll((java.util.Collection)current);
    }

    return selected;
  }

  /**
   * A candidate is nulled only when it touches a marker or area label box, padded by 2, whose
   * priority is strictly higher than the candidate label's; on equal priority it stays.
   */
  private void removeCandidatesOverlapping(LabelPlacer.Candidate[] candidates, List<o.Marker> markers, List<o.Label> labels)
  {
    int i = 0; for (int s = markers.size(); i < s; i++) {
      this.currentMarker = ((o.Marker)markers.get(i));
      float x1 = this.currentMarker.x - 2.0F;
      float y1 = this.currentMarker.y - 2.0F;
      float x2 = this.currentMarker.x + this.currentMarker.image.getWidth() + 2.0F;
      float y2 = this.currentMarker.y + this.currentMarker.image.getHeight() + 2.0F;
      for (int j = 0; j < candidates.length; j++) {
        if (candidates[j] != null)
        {
          boolean intersects = intersects(x1, y1, x2, y2, candidates[j].x, candidates[j].y - candidates[j].height, candidates[j].x + candidates[j].width, candidates[j].y);

          if ((intersects) && (candidates[j].label.priority < this.currentMarker.priority))
            candidates[j] = null;
        }
      }
    }
    i = 0; for (int s = labels.size(); i < s; i++) {
      o.Label label = (o.Label)labels.get(i);
      float x1 = label.x - 2.0F;
      float y1 = label.y - label.bounds.height() - 2.0F;
      float x2 = label.x + label.bounds.width() + 2.0F;
      float y2 = label.y + 2.0F;
      for (int j = 0; j < candidates.length; j++) {
        if (candidates[j] != null)
        {
          boolean intersects = intersects(x1, y1, x2, y2, candidates[j].x, candidates[j].y - candidates[j].height, candidates[j].x + candidates[j].width, candidates[j].y);

          if ((intersects) && (candidates[j].label.priority < label.priority))
            candidates[j] = null;
        }
      }
    }
    // The pipeline gets the array after both passes, and may null further slots before the queues
    // are built.
    this.pipeline.remove(candidates);
  }

  /**
   * The test uses strict comparisons, so boxes that only share an edge do not intersect. For
   * example, 0..10 against 10..20 on x fails 10 < 10.
   */
  private static boolean intersects(float x1, float y1, float x2, float y2, float third, float fourth, float x11, float y11)
  {
    return (x1 < x11) && (third < x2) && (y1 < y11) && (fourth < y2);
  }

  /**
   * x is the left edge and y the baseline, so the box spans y - height to y; labelIndex points
   * into the label list and to slot labelIndex * 4.
   */
  static class Candidate
  {
    final float x;
    final float y;
    final int labelIndex;
    final float width;
    final float height;
    final o.Label label;

    private Candidate(float x, float y, int labelIndex, float width, float height, o.Label label)
    {
      this.x = x;
      this.y = y;
      this.labelIndex = labelIndex;
      this.width = width;
      this.height = height;
      this.label = label;
    }
  }

  /**
   * Higher label priority sorts first, then the smaller baseline y.
   */
  static final class TopOrder
    implements Comparator<LabelPlacer.Candidate>, Serializable
  {
    static final TopOrder INSTANCE = new TopOrder();

    private TopOrder() {}

    @Override
    public int compare(LabelPlacer.Candidate lhs, LabelPlacer.Candidate rhs)
    {
      if (lhs.label.priority != rhs.label.priority) {
        if (lhs.label.priority < rhs.label.priority)
          return 1;
        if (lhs.label.priority > rhs.label.priority) {
          return -1;
        }
      }
      if (lhs.y < rhs.y) return -1;
      if (lhs.y > rhs.y) return 1;
      // Equal candidates compare as 0, so the queue may return them in any order.
      return 0;
    }
  }

  /**
   * Same priority rule as TopOrder, with ties broken by the top edge y - height instead of the
   * baseline.
   */
  static final class BottomOrder
    implements Comparator<LabelPlacer.Candidate>, Serializable
  {
    static final BottomOrder INSTANCE = new BottomOrder();

    private BottomOrder() {}

    @Override
    public int compare(LabelPlacer.Candidate lhs, LabelPlacer.Candidate rhs)
    {
      if (lhs.label.priority != rhs.label.priority) {
        if (lhs.label.priority < rhs.label.priority)
          return 1;
        if (lhs.label.priority > rhs.label.priority) {
          return -1;
        }
      }
      if (lhs.y - lhs.height < rhs.y - rhs.height) return -1;
      if (lhs.y - lhs.height > rhs.y - rhs.height) return 1;
      return 0;
    }
  }
}
