/*
 * Holds named child map layers as one group. names and children are parallel lists kept at
 * matching indexes, and ids collects the distinct layer indexes of the children, so the group can
 * answer whether it draws on a given layer. Adding, getting and removing by name run under lock,
 * and removal by item also searches nested groups. Moving, visibility, layer index, snapping and
 * feature queries pass down to each child, and the group's bounds are the union of its children's
 * bounds; it draws nothing itself.
 */
package o;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class OverlayGroup extends MapItemLayer {

  private final List<String>      names    = new ArrayList<String>();
  private final List<MapItemLayer> children = new ArrayList<MapItemLayer>();
  /**
   * Distinct layer indexes of the children; addChild only adds to it and removals leave it
   * unchanged until refresh rebuilds it.
   */
  private final IntArrayList       ids      = new IntArrayList();
  final private Object lock = new Object();

  public void addChild(String name, MapItemLayer child) {
    synchronized (lock) {
      // A name already present replaces the child at its index, so adding "a" twice leaves size()
      // at 1 and both lists aligned.
      int idx = names.indexOf(name);
      child.setName(name);
      child.setParent(this);
      if (idx >= 0) {
        names.set(idx, name);
        children.set(idx, child);
      } else {
        names.add(name);
        children.add(child);
      }
      if (!ids.contains(child.getLayerIndex())) {
        ids.add(child.getLayerIndex());
      }
    }
  }

  public boolean hasId(Integer id) {
    return ids.contains(id.intValue());
  }

  protected void rebuildIds() {
    ids.clear();
    for (MapItemLayer child : children) {
      if (!ids.contains(child.getLayerIndex())) {
        ids.add(child.getLayerIndex());
      }
    }
  }

  public MapItemLayer getChild(String name) {
    synchronized (lock) {
      int idx = names.indexOf(name);

      if (idx < 0) {
        return null;
      }
      return children.get(idx);
    }
  }

  public MapItemLayer removeChild(String name) {
    synchronized (lock) {
      int idx = names.indexOf(name);

      if (idx < 0) {
        return null;
      }
      names.remove(idx);
      // Removing the same index from both lists keeps them aligned.
      MapItemLayer result = children.remove(idx);
      // The removed child is detached and unparented here; ids and bounds wait for refresh.
      result.setAttached(false);
      result.setParent(null);
      return result;
    }
  }

  public boolean removeChild(MapItemLayer item) {
    synchronized (lock) {
      // Depth-first: a direct match is removed by its name, otherwise each nested group is asked
      // in turn; the nested removeChild(String) call takes the same lock again, which Java
      // monitors allow.
      for (int i = 0, size = children.size(); i < size; i++) {
        MapItemLayer child = children.get(i);
        if (child == item) {
          removeChild(names.get(i));
          return true;
        } else if (child instanceof OverlayGroup) {
          if (((OverlayGroup) child).removeChild(item)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  public List<MapItemLayer> getChildren(boolean safeCopy) {
    // Without a copy the live list is returned, so later adds and removals show through it.
    if (!safeCopy) {
      return children;
    }
    return new ArrayList<MapItemLayer>(children);
  }

  public int size() {
    return names.size();
  }

  /** Removes the item from this group or a group within it, as {@link #removeChild(MapItemLayer)}. */
  public boolean removeItem(MapItemLayer item) {
    return removeChild(item);
  }

  /** The group's items, as {@link #getChildren(boolean)}. */
  public List<MapItemLayer> getItems(boolean safeCopy) {
    return getChildren(safeCopy);
  }

  /** Some item of the group draws with the given map layer, as {@link #hasId(Integer)}. */
  public boolean matchesId(int id) {
    return hasId(id);
  }

  /** Takes in a change of its items: their layer ids and its bounds. */
  public void refresh() {
    synchronized (lock) {
      rebuildIds();
      updateBounds();
    }
  }

  @Override
  protected void onMove(float distX, float distY, boolean needUpdate) {
  }

  public void setLayerIndexRecursive(int layerIndex) {
    setLayerIndex(layerIndex);
    // Nested groups recurse, so every layer below this group gets the same index.
    for (MapItemLayer i : children) {
      if (i instanceof OverlayGroup) {
        ((OverlayGroup)i).setLayerIndexRecursive(layerIndex);
      } else {
        i.setLayerIndex(layerIndex);
      }
    }
  }

  @Override
  protected void queryFeatures(List<FeatureQuery.Result> result, RectF localViewport, DrawState drawState) {
    for (MapItemLayer child : children) {
      child.drawItems((List) result, localViewport, (RedrawCause) drawState);
    }
  }

  @Override
  public void draw(Canvas canvas, app.CameraCoordinateTransform transform) {

  }

  @Override
  protected void drawViewport(Canvas canvas, int width, int height) {
  }

  @Override
  public void setVisible(boolean visible) {
    for (MapItemLayer child : children) {
      child.setVisible(visible);
    }
  }

  @Override
  public void move(float distX, float distY, boolean needUpdate) {
    // Moves the group itself, then each child by the same distance, then its translation point if
    // it has one.
    translate(distX, distY);
    for (MapItemLayer child : children) {
      child.move(distX, distY, needUpdate);
    }
    if (getTranslation() != null) {
      getTranslation().offset(distX, distY);
    }
  }


  @Override
  protected boolean onAttached() {
    for (MapItemLayer child : children) {
      child.startListening();
    }
    // Bounds are recomputed after the children start listening.
    updateBounds();
    return true;
  }

  @Override
  public void flushCache() {
    synchronized (lock) {
      super.flushCache();
      for (MapItemLayer child : children) {
        child.setAttached(false);
        child.flushCache();
      }
      // Lists are cleared only after each child is detached and flushed; ids is left as it was.
      names.clear();
      children.clear();
    }
  }

  @Override
  public void updateBounds() {
    // Starts from a box built with 0 and widens it by each child's bounds; with no children it
    // stays as built.
    BoundingBox bbox = new BoundingBox(0);
    for (MapItemLayer child : children) {
      bbox.include(child.getBounds());
    }
    setBounds(bbox);
  }

  @Override
  public void snap(SnapTracker snap) {
    // Before initialization no child receives the snap.
    if (!isInitialized()) {
      return;
    }

    for (MapItemLayer child : children) {
      child.snap(snap);
    }
  }

  /** The group's items, as {@link #getChildren(boolean)}. */
  public List<MapItemLayer> children(boolean safeCopy) {
    return getChildren(safeCopy);
  }
}
