/*
 * Collects the leaf nodes of an octree that hold items and are reached by a query given as two
 * points, either through a matrix-based classification that fills the nodes and flags arrays
 * (countHits) or through an intersection test that fills a buffer (hitTest). Both walks start at
 * root, recurse depth-first and share the one-element counter array as the next write index, so
 * leaves are stored in traversal order starting at 0. The nodes, flags and capacity fields must
 * already be sized for the largest possible number of leaves. The counter and result arrays are
 * reused, so a result has to be read before the next query.
 */
package o;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public final class HitTester implements Serializable {
    private float scale;
    private int resultCount = 0;
    private OctreeNode[] nodes = null;
    private boolean[] flags = null;
    private Mesh mesh = null;
    private OctreeNode[] threadNodes = null;
    private ArrayList<OctreeNode> nodeList = null;
    private HashSet<Integer> indexSet = new HashSet<>();
    /**
     * One element, so every recursive call reads and advances the same write index.
     */
    private int[] counter = new int[1];
    /**
     * Holds the boxed hit count and the buffer, and each hitTest call overwrites it.
     */
    private java.lang.Object[] result = new java.lang.Object[2];
    int capacity = 0;
    int cursor = 0;
    int[] indices = null;
    int writeCount = 0;
    int ownerId = -1;
    int generation = 0;
    boolean enabled = true;
    boolean visible = true;
    OctreeNode root = null;

    /**
     * Built only on the first call and then cached, so later changes under root do not appear in
     * the list.
     */
    public ArrayList<OctreeNode> getNodeList() {
        if (this.nodeList == null) {
            this.nodeList = new ArrayList<>();
            this.collectNodes(this.root);
        }

        return this.nodeList;
    }

    /**
     * Pre-order: a node with items is added before its children, including inner nodes that have
     * items.
     */
    private void collectNodes(OctreeNode node) {
        if (node.getItemCount() > 0) {
            this.nodeList.add(node);
        }

        for(int i = 0; i < node.getChildCount(); ++i) {
            this.collectNodes(node.getChildren()[i]);
        }

    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Returns how many leaves were written to nodes and flags from index 0; flags[i] is true when
     * that leaf came from a whole-subtree match.
     */
    int countHits(Matrix4 matrix, float x1, float y1, float x2, float y2) {
        this.counter[0] = 0;
        this.resultCount = 0;
        this.hitWalk(this.root, matrix, x1, y1, this.counter, x2, y2);
        this.resultCount = this.counter[0];
        return this.resultCount;
    }

    java.lang.Object[] hitTest(float x1, float y1, float x2, float y2) {
        this.counter[0] = 0;
        return this.hitTestNode(this.root, x1, y1, x2, y2, this.counter, null);
    }

    OctreeNode[] getNodes() {
        return this.nodes;
    }

    /**
     * Only the outermost call, where found is null, chooses a buffer, and recursive calls pass it
     * down so all leaves land in one array. If the root is empty or fails intersects, the buffer
     * stays null and the count is 0.
     */
    private java.lang.Object[] hitTestNode(OctreeNode node, float x1, float y1, float x2, float y2, int[] hits, OctreeNode[] found) {
        OctreeNode[] buffer;
        if ((node.getChildCount() != 0 || node.getItemCount() != 0) && node.intersects(x1, y1, x2, y2)) {
            Thread owner = ThreadOwner.thread;
            if (owner == null) {
                ThreadOwner.setThread(Thread.currentThread());
                owner = ThreadOwner.thread;
            }

            if (found == null) {
                Thread current = Thread.currentThread();
                // The result buffer is cached and reused only on the owning thread
                if (owner == null || current != owner || owner == current && this.threadNodes == null) {
                    buffer = new OctreeNode[this.capacity];
                    if (owner != null && owner == current) {
                        this.threadNodes = buffer;
                    }
                } else {
                    // On the owning thread the same cached array comes back on every call, so a
                    // new query overwrites the previous hits.
                    if ((buffer = this.threadNodes) == null) {
                        buffer = found;
                    }
                }
            } else {
                buffer = found;
            }

            // Only item-bearing leaves are recorded; inner nodes just recurse, even when they hold
            // items themselves.
            if (node.getItemCount() != 0 && node.getChildCount() == 0) {
                int index = hits[0];
                buffer[index] = node;
                hits[0] = index + 1;
            } else if (node.getChildCount() != 0) {
                int childCount = node.getChildCount();
                OctreeNode[] children = node.getChildren();

                for(int i = 0; i < childCount; ++i) {
                    this.hitTestNode(children[i], x1, y1, x2, y2, hits, buffer);
                }
            }
        } else {
            buffer = found;
        }

        // Nested calls also write result, but the outermost call writes last. For example, two hit
        // leaves give {2, buffer} with buffer[0] and buffer[1] set.
        this.result[0] = BoxedIntCache.box(hits[0]);
        this.result[1] = buffer;
        return this.result;
    }

    /**
     * Takes every item-bearing leaf under node without testing it and marks it true in flags. A
     * leaf with no items has no children to loop over, so nothing is stored.
     */
    private void storeLeaves(OctreeNode node, int[] hits) {
        if (node.getItemCount() != 0 && node.getChildCount() == 0) {
            this.nodes[hits[0]] = node;
            this.flags[hits[0]] = true;
            hits[0]++;
        } else {
            OctreeNode[] children = node.getChildren();
            int childCount = node.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                this.storeLeaves(children[i], hits);
            }

        }
    }

    private void hitWalk(OctreeNode node, Matrix4 matrix, float x1, float y1, int[] hits, float x2, float y2) {
        boolean whole = false;
        boolean hit;
        int childCount = node.getChildCount();
        if (childCount != 0 || node.getItemCount() != 0) {
            int state = node.classify(matrix, x1, y1, x2, y2);
            // 999: the whole subtree matches, so all its leaves are stored at once
            if (state == 999) {
                whole = true;
                if (childCount != 0) {
                    this.storeLeaves(node, hits);
                    hit = false;
                } else {
                    hit = true;
                }
            } else {
                // Any state other than 1 or 999 prunes this node and its subtree.
                hit = state == 1;
            }
        } else {
            hit = false;
        }

        // A 999 leaf reaches here with whole set, so its flag is true, while a leaf hit with state
        // 1 is stored with false.
        if (hit && node.getItemCount() != 0 && childCount == 0) {
            this.nodes[hits[0]] = node;
            this.flags[hits[0]] = whole;
            hits[0]++;
        } else {
            if (hit && childCount != 0) {
                OctreeNode[] children = node.getChildren();

                for(int i = 0; i < childCount; ++i) {
                    this.hitWalk(children[i], matrix, x1, y1, hits, x2, y2);
                }
            }

        }
    }
}
