/*
 * Positions a guide widget along one axis within its parent's layout. apply() makes this run's
 * start anchor a dependent of the parent's start or end anchor for the guide's orientation, and
 * makes the widget's own start and end anchors dependents of that start. update() then resolves
 * the start from the first target's value scaled by the guide's percent, and applyToWidget()
 * writes the result as X or Y. apply() must run before update(), since update() reads the first
 * target.
 */
package o;

class TreeLayoutNode extends LayoutRun {

    TreeLayoutNode(LayoutWidget node) {
        super(node);
        // The widget's own runs are cleared here; apply() later links them back as dependents of
        // this run's start.
        node.horizontalRun.clear();
        node.verticalRun.clear();
        orientation =  ((LayoutGuide)node).getOrientation();
    }

    @Override
    void clear() {
        start.clear();
    }

    @Override
    void reset() {
        // Both anchors lose their resolved flag so the next pass recomputes them, while clear()
        // only touches the start anchor.
        start.resolved = false;
        end.resolved = false;

    }

    /**
     * Two-way link: side is listed as a dependent of start, and start as a target of side.
     */
    private void connect(LayoutAnchor side) {
        start.dependents.add(side);
        side.targets.add(this.start);
    }

    @Override
    public void update(LayoutDependency tree) {
        if (!start.ready) return ;
        if (!start.resolved) {
            LayoutAnchor side = start.targets.get(0);
            LayoutGuide node = (LayoutGuide) widget;
            // Adding 0.5 before the int cast rounds non-negative values, e.g. a target at 401 with
            // percent 0.25 gives 100.25 + 0.5 = 100.75, so 100.
            int position = (int) (side.value * node.getPercent() + 0.5f);
            start.resolve(
                    position);
        }
    }

    @Override
    void apply() {
        LayoutGuide node = (LayoutGuide) widget;
        int leftOffset = node.getBeginOffset();
        int rightOffset = node.getEndOffset();
        node.getPercent();

        // Orientation 1 uses the parent's horizontal run, matching the X write in applyToWidget().
        if (node.getOrientation() == 1) {
            if (leftOffset != -1) {
                this.start.targets.add(
                        node.parent.horizontalRun.start);
                node.parent.horizontalRun.start.dependents.add(this.start);
                this.start.margin = leftOffset;

            } else if (rightOffset != -1) {
                this.start.targets.add(
                        node.parent.horizontalRun.end);
                node.parent.horizontalRun.end.dependents.add(
                        this.start);
                // The end offset is stored negated, so the margin counts back from the parent's
                // end.
                this.start.margin = -rightOffset;

            } else {
                // With neither offset set (both -1), the start is marked delegated and targets the
                // parent's end.
                this.start.delegated = true;
                this.start.targets.add(
                        node.parent.horizontalRun.end);
                node.parent.horizontalRun.end.dependents.add(
                        this.start);
            }
            connect( node.horizontalRun.start);
            connect( node.horizontalRun.end);

        } else {
            if (leftOffset != -1) {
                this.start.targets.add(
                        node.parent.verticalRun.start);
                node.parent.verticalRun.start.dependents.add(this.start);
                this.start.margin = leftOffset;

            } else if (rightOffset != -1) {
                this.start.targets.add(
                        node.parent.verticalRun.end);
                node.parent.verticalRun.end.dependents.add(
                        this.start);
                this.start.margin = -rightOffset;

            } else {
                this.start.delegated = true;
                this.start.targets.add(
                        node.parent.verticalRun.end);
                node.parent.verticalRun.end.dependents.add(
                        this.start);
            }
            connect(node.verticalRun.start);
            connect(node.verticalRun.end);
        }
    }

    @Override
    boolean canWrapContent() {
        return false;
    }

    @Override
    public void applyToWidget() {
        if ( ((LayoutGuide)widget).getOrientation() == 1) {
            widget.setX(start.value);
        } else {
            widget.setY(start.value);
        }
    }
}
