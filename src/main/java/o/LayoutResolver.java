/*
 * Splits a container's children into independent layout groups by following anchor connections,
 * then sizes a WRAP_CONTENT container from its largest group. solveChains gives up early unless
 * every child has a usable dimension and none is a Feature. It sorts children into axis,
 * referencing and unconnected lists, feeds each into addToGroup per orientation (0 horizontal, 1
 * vertical), merges a child's two groups when its axes are linked, and measures the groups.
 * addToGroup stores group ids on widgets and recurses through anchor dependents, so an id other
 * than -1 also marks a widget as already placed.
 */
package o;

import java.util.ArrayList;

public class LayoutResolver
{
  /**
   * A dimension fits when the child is FIXED or WRAP_CONTENT, or is MATCH_PARENT while the parent
   * is not WRAP_CONTENT; the result is true when either width or height fits. E.g. a MATCH_PARENT
   * width inside a WRAP_CONTENT parent, with a height that is none of FIXED, WRAP_CONTENT or
   * MATCH_PARENT, gives false.
   */
  public static boolean hasWrapDimension(Widget.SizeBehavior parentWidth, Widget.SizeBehavior parentHeight, Widget.SizeBehavior wrapWidth, Widget.SizeBehavior wrapHeight)
  {
    boolean widthFits;
    if ((wrapWidth != Widget.SizeBehavior.FIXED) && (wrapWidth != Widget.SizeBehavior.WRAP_CONTENT) && ((wrapWidth != Widget.SizeBehavior.MATCH_PARENT) || (parentWidth == Widget.SizeBehavior.WRAP_CONTENT))) {
      widthFits = false;
    } else {
      widthFits = true;
    }
    boolean heightFits;
    if ((wrapHeight != Widget.SizeBehavior.FIXED) && (wrapHeight != Widget.SizeBehavior.WRAP_CONTENT) && ((wrapHeight != Widget.SizeBehavior.MATCH_PARENT) || (parentHeight == Widget.SizeBehavior.WRAP_CONTENT))) {
      heightFits = false;
    } else {
      heightFits = true;
    }
    return (widthFits) || (heightFits);
  }
  
  public static boolean solveChains(WidgetContainer container, MeasurePass.Measurer measurer)
  {
    ArrayList<Widget> children = container.getChildren();
    int count = children.size();
    // Precondition pass: one child with no fitting dimension, or one Feature child, makes grouping
    // inapplicable, so nothing is counted or measured.
    for (int i = 0; i < count; i++)
    {
      Widget child = children.get(i);
      if (!hasWrapDimension(container.getHorizontalBehavior(), container.getVerticalBehavior(), child.getHorizontalBehavior(), child.getVerticalBehavior())) {
        return false;
      }
      if (child instanceof Feature) {
        return false;
      }
    }
    // metrics is optional; the counter advances only once grouping actually starts.
    if (container.metrics != null) {
      container.metrics.groupingPasses += 1L;
    }
    // Lists are created lazily, so null means the category is empty and its loop below is skipped.
    ArrayList axisWidgetsForHorizontal = null;
    ArrayList axisWidgetsForVertical = null;
    ArrayList horizontalReferencing = null;
    ArrayList verticalReferencing = null;
    ArrayList horizontalFree = null;
    ArrayList verticalFree = null;
    for (int i = 0; i < count; i++)
    {
      Widget child = children.get(i);
      if (!hasWrapDimension(container.getHorizontalBehavior(), container.getVerticalBehavior(), child.getHorizontalBehavior(), child.getVerticalBehavior())) {
        WidgetContainer.measureChild(0, child, measurer, container.measureRequest, MeasurePass.Mode.DEFAULT);
      }
      boolean isAxisWidget = child instanceof AxisWidget;
      if (isAxisWidget)
      {
        AxisWidget axisWidget = (AxisWidget)child;
        // Axis 0 goes to the vertical list and axis 1 to the horizontal list; any other axis value
        // joins neither.
        if (axisWidget.getAxis() == 0)
        {
          if (axisWidgetsForVertical == null) {
            axisWidgetsForVertical = new ArrayList<>();
          }
          axisWidgetsForVertical.add(axisWidget);
        }
        if (axisWidget.getAxis() == 1)
        {
          if (axisWidgetsForHorizontal == null) {
            axisWidgetsForHorizontal = new ArrayList<>();
          }
          axisWidgetsForHorizontal.add(axisWidget);
        }
      }
      if (child instanceof ReferencingWidget)
      {
        // An axis-specific referencing widget joins only the list for its reference axis, while a
        // plain ReferencingWidget joins both.
        if (child instanceof AxisReferencingWidget)
        {
          AxisReferencingWidget referencing = (AxisReferencingWidget)child;
          if (referencing.getReferenceAxis() == 0)
          {
            if (horizontalReferencing == null) {
              horizontalReferencing = new ArrayList<>();
            }
            horizontalReferencing.add(referencing);
          }
          if (referencing.getReferenceAxis() == 1)
          {
            if (verticalReferencing == null) {
              verticalReferencing = new ArrayList<>();
            }
            verticalReferencing.add(referencing);
          }
        }
        else
        {
          ReferencingWidget referencing = (ReferencingWidget)child;
          if (horizontalReferencing == null) {
            horizontalReferencing = new ArrayList<>();
          }
          horizontalReferencing.add(referencing);
          if (verticalReferencing == null) {
            verticalReferencing = new ArrayList<>();
          }
          verticalReferencing.add(referencing);
        }
      }
      // Children with no horizontal anchor connected are kept so they still end up in some
      // horizontal group; axis widgets and axis referencing widgets are left out because they are
      // seeded separately.
      if ((child.leftAnchor.target == null) && (child.rightAnchor.target == null) && (!isAxisWidget) && (!(child instanceof AxisReferencingWidget)))
      {
        if (horizontalFree == null) {
          horizontalFree = new ArrayList<>();
        }
        horizontalFree.add(child);
      }
      // The vertical test also requires the baseline anchor to be unconnected.
      if ((child.topAnchor.target == null) && (child.bottomAnchor.target == null) && (child.baselineAnchor.target == null) && (!isAxisWidget) && (!(child instanceof AxisReferencingWidget)))
      {
        if (verticalFree == null) {
          verticalFree = new ArrayList<>();
        }
        verticalFree.add(child);
      }
    }
    // Order matters: axis and referencing widgets seed groups first, then widgets attached to the
    // container's edges, then unconnected ones. A widget that already holds a group id joins that
    // group instead of starting a new one.
    ArrayList<LayoutGroup> groups = new ArrayList<>();
    if (axisWidgetsForHorizontal != null)
    {
      for (AxisWidget axisWidget : (ArrayList<AxisWidget>)axisWidgetsForHorizontal) {
        addToGroup(axisWidget, 0, groups, null);
      }
    }
    if (horizontalReferencing != null)
    {
      for (ReferencingWidget referencing : (ArrayList<ReferencingWidget>)horizontalReferencing)
      {
        LayoutGroup group = addToGroup(referencing, 0, groups, null);
        // Once the referencing widget's group exists, its referenced widgets are pulled into it,
        // and then finish is given the whole group list.
        referencing.addReferencedWidgets(groups, 0, group);
        group.finish(groups);
      }
    }
    Anchor left = container.getAnchor(Anchor.Side.LEFT);
    if (left.getDependents() != null)
    {
      for (Anchor dependent : left.getDependents()) {
        addToGroup(dependent.owner, 0, groups, null);
      }
    }
    Anchor right = container.getAnchor(Anchor.Side.RIGHT);
    if (right.getDependents() != null)
    {
      for (Anchor dependent : right.getDependents()) {
        addToGroup(dependent.owner, 0, groups, null);
      }
    }
    // The container's single CENTER anchor is walked in both passes, here for orientation 0 and
    // again for orientation 1.
    Anchor horizontalCenter = container.getAnchor(Anchor.Side.CENTER);
    if (horizontalCenter.getDependents() != null)
    {
      for (Anchor dependent : horizontalCenter.getDependents()) {
        addToGroup(dependent.owner, 0, groups, null);
      }
    }
    if (horizontalFree != null)
    {
      for (Widget widget : (ArrayList<Widget>)horizontalFree) {
        addToGroup(widget, 0, groups, null);
      }
    }
    if (axisWidgetsForVertical != null)
    {
      for (AxisWidget axisWidget : (ArrayList<AxisWidget>)axisWidgetsForVertical) {
        addToGroup(axisWidget, 1, groups, null);
      }
    }
    if (verticalReferencing != null)
    {
      for (ReferencingWidget referencing : (ArrayList<ReferencingWidget>)verticalReferencing)
      {
        LayoutGroup group = addToGroup(referencing, 1, groups, null);
        referencing.addReferencedWidgets(groups, 1, group);
        group.finish(groups);
      }
    }
    Anchor top = container.getAnchor(Anchor.Side.TOP);
    if (top.getDependents() != null)
    {
      for (Anchor dependent : top.getDependents()) {
        addToGroup(dependent.owner, 1, groups, null);
      }
    }
    Anchor baseline = container.getAnchor(Anchor.Side.BASELINE);
    if (baseline.getDependents() != null)
    {
      for (Anchor dependent : baseline.getDependents()) {
        addToGroup(dependent.owner, 1, groups, null);
      }
    }
    Anchor bottom = container.getAnchor(Anchor.Side.BOTTOM);
    if (bottom.getDependents() != null)
    {
      for (Anchor dependent : bottom.getDependents()) {
        addToGroup(dependent.owner, 1, groups, null);
      }
    }
    Anchor verticalCenter = container.getAnchor(Anchor.Side.CENTER);
    if (verticalCenter.getDependents() != null)
    {
      for (Anchor dependent : verticalCenter.getDependents()) {
        addToGroup(dependent.owner, 1, groups, null);
      }
    }
    if (verticalFree != null)
    {
      for (Widget widget : (ArrayList<Widget>)verticalFree) {
        addToGroup(widget, 1, groups, null);
      }
    }
    // A child with linked axes must share one group across both orientations. Its horizontal group
    // is folded into its vertical group, which is marked orientation 2 so both measuring passes
    // consider it, and the horizontal group is dropped.
    for (int i = 0; i < count; i++)
    {
      Widget child = children.get(i);
      if (child.hasLinkedAxes())
      {
        LayoutGroup horizontalGroup = findGroupById(groups, child.horizontalGroupId);
        LayoutGroup verticalGroup = findGroupById(groups, child.verticalGroupId);
        if ((horizontalGroup != null) && (verticalGroup != null))
        {
          horizontalGroup.moveTo(0, verticalGroup);
          verticalGroup.setOrientation(2);
          groups.remove(horizontalGroup);
        }
      }
    }
    // With no group or a single group there is nothing to split, so false is returned.
    if (groups.size() <= 1) {
      return false;
    }
    LayoutGroup horizontalPick;
    // Only a WRAP_CONTENT width is derived. Each group that is not purely vertical (orientation 0
    // or 2) is cleared and measured horizontally, and the largest wins by strict comparison. E.g.
    // sizes 120, 80, 120 pick the first 120 group and fix the width at 120; if every size is 0,
    // nothing is picked and the width stays WRAP_CONTENT.
    if (container.getHorizontalBehavior() == Widget.SizeBehavior.WRAP_CONTENT)
    {
      horizontalPick = null;
      int best = 0;
      for (LayoutGroup group : groups)
      {
        if (group.getOrientation() != 1)
        {
          group.setSelected(false);
          int size = group.measureSize(container.getSolver(), 0);
          if (size > best)
          {
            horizontalPick = group;
            best = size;
          }
        }
      }
      if (horizontalPick != null)
      {
        container.setHorizontalBehavior(Widget.SizeBehavior.FIXED);
        container.setWidth(best);
        horizontalPick.setSelected(true);
      }
      else
      {
        horizontalPick = null;
      }
    }
    else
    {
      horizontalPick = null;
    }
    LayoutGroup verticalPick;
    // Vertical counterpart: groups of orientation 1 or 2 compete for the height, measured with
    // orientation 1.
    if (container.getVerticalBehavior() == Widget.SizeBehavior.WRAP_CONTENT)
    {
      verticalPick = null;
      int best = 0;
      for (LayoutGroup group : groups)
      {
        if (group.getOrientation() != 0)
        {
          group.setSelected(false);
          int size = group.measureSize(container.getSolver(), 1);
          if (size > best)
          {
            verticalPick = group;
            best = size;
          }
        }
      }
      if (verticalPick != null)
      {
        container.setVerticalBehavior(Widget.SizeBehavior.FIXED);
        container.setHeight(best);
        verticalPick.setSelected(true);
      }
      else
      {
        verticalPick = null;
      }
    }
    else
    {
      verticalPick = null;
    }
    // True when at least one dimension was fixed from a group's measured size.
    return (horizontalPick != null) || (verticalPick != null);
  }
  
  /**
   * Linear scan by id; returns null when no group in the list has that id.
   */
  private static LayoutGroup findGroupById(ArrayList<LayoutGroup> groups, int id)
  {
    int count = groups.size();
    int i = 0;
    while (i < count)
    {
      LayoutGroup group = groups.get(i);
      if (id == group.getId()) {
        return group;
      }
      i += 1;
    }
    return null;
  }
  
  /**
   * Places the widget in a group for the given orientation and returns that group; -1 means the
   * widget has no group yet in that orientation. If the widget belongs to a different group than
   * the one passed, the passed group is merged into it and removed from the list. If it already
   * belongs to the passed group, the method returns at once, which ends the recursion.
   */
  public static LayoutGroup addToGroup(Widget widget, int orientation, ArrayList<LayoutGroup> groups, LayoutGroup group)
  {
    int groupId;
    if (orientation == 0) {
      groupId = widget.horizontalGroupId;
    } else {
      groupId = widget.verticalGroupId;
    }
    if ((groupId != -1) && ((group == null) || (groupId != group.getId())))
    {
      for (int i = 0; i < groups.size(); i++)
      {
        LayoutGroup existing = groups.get(i);
        if (existing.getId() == groupId)
        {
          if (group != null)
          {
            group.moveTo(orientation, existing);
            groups.remove(group);
          }
          group = existing;
          break;
        }
      }
    }
    else if (groupId != -1)
    {
      return group;
    }
    // With no group given and none found by id, a referencing widget reuses the group of the
    // widgets it references; otherwise a fresh group of this orientation is created.
    if (group == null)
    {
      if ((widget instanceof ReferencingWidget))
      {
        int referencedId = ((ReferencingWidget)widget).findReferencedGroupId(orientation);
        if (referencedId != -1)
        {
          for (int i = 0; i < groups.size(); i++)
          {
            LayoutGroup existing = groups.get(i);
            if (existing.getId() == referencedId)
            {
              group = existing;
              break;
            }
          }
        }
      }
      if (group == null) {
        group = new LayoutGroup(orientation);
      }
      groups.add(group);
    }
    // Dependents are walked only when add returns true, so revisiting a widget already in the
    // group spreads no further.
    if (group.add(widget))
    {
      if ((widget instanceof AxisWidget))
      {
        AxisWidget axisWidget = (AxisWidget)widget;
        // An axis widget's own anchor links the other orientation: axis 0 walks with orientation 1
        // and vice versa, pulling those dependents into the same group.
        axisWidget.getAxisAnchor().addDependentsToGroup(axisWidget.getAxis() == 0 ? 1 : 0, groups, group);
      }
      if (orientation == 0)
      {
        // The id is stored before recursing, so a dependent chain that leads back here finds the
        // widget already grouped and returns early.
        widget.horizontalGroupId = group.getId();
        widget.leftAnchor.addDependentsToGroup(orientation, groups, group);
        widget.rightAnchor.addDependentsToGroup(orientation, groups, group);
      }
      else
      {
        widget.verticalGroupId = group.getId();
        widget.topAnchor.addDependentsToGroup(orientation, groups, group);
        widget.baselineAnchor.addDependentsToGroup(orientation, groups, group);
        widget.bottomAnchor.addDependentsToGroup(orientation, groups, group);
      }
      // The center anchor is followed in both orientations.
      widget.centerAnchor.addDependentsToGroup(orientation, groups, group);
    }
    return group;
  }
}
