/*
 * A folder node in the map-item tree whose children are folder or file nodes, once setChildren has
 * been called. Before that, hasChildren is false, and the child-walking methods need the list to
 * be set first. getAllFiles and getUnloadedFiles recurse through nested folders and split files by
 * whether a map object is found for their path. The folder also keeps a RecyclerView's first
 * visible row and pixel offset, so saveScrollState followed by restoreScrollState returns the list
 * to the same place.
 */
package o;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapItemFolder extends MapItemNode {

    private List<MapItemNode> children = null;

    private int scrollPosition;
    private int scrollOffset;

    public MapItemFolder(MapItemFolder parent, FileRef ref) {
        super(parent, ref);
    }

    @Override
    protected ItemInfo.Result loadInfo() {
        ItemInfo info = ItemInfo.Registry.find(getRef());
        // Unlike the file node, this uses any non-null registry result without a validity check.
        // The fallback also gets an empty description.
        if (info != null && info.getResult() != null) return info.getResult();
        ItemInfo.Result wrapper = new ItemInfo.Result();
        wrapper.getMetadata().setName(getRef().getName());
        wrapper.setDescription("");
        return wrapper;
    }

    public boolean hasChildren() {
        return children != null;
    }

    public List<MapItemNode> getChildren(boolean asSorted) {
        if (asSorted) {
            // folders first, then files, both by name
            Collections.sort(children, (first, second) -> {
                if (first instanceof MapItemFolder && second instanceof MapItemFolder) {
                    MapItemFolder folder0 = (MapItemFolder) first;
                    MapItemFolder folder1 = (MapItemFolder) second;
                    return folder0.getName().compareToIgnoreCase(folder1.getName());
                }
                if (first instanceof MapItemFolder) {
                    return -1;
                }
                if (second instanceof MapItemFolder) {
                    return 1;
                }
                // Every non-folder child is cast to MapItemFile, so the list must hold only these
                // two node types.
                MapItemFile item0 = (MapItemFile) first;
                MapItemFile item1 = (MapItemFile) second;
                return item0.getName().compareToIgnoreCase(item1.getName());
            });
        }
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public void setChildren(List<MapItemNode> children) {
        // The caller's list is copied into a fresh one. Passing null still yields an empty list,
        // and hasChildren then reports true.
        this.children = new ArrayList<>();
        if (children != null) {
            this.children.addAll(children);
        }
    }

    /**
     * Only files whose map object is found count, including files in every nested folder.
     */
    public int getFileCount() {
        return getAllFiles().size();
    }

    public List<MapItemFile> getAllFiles() {
        List<MapItemFile> arr = new ArrayList<>();
        for (MapItemNode node : children) {
            if (node instanceof MapItemFolder) {
                arr.addAll(((MapItemFolder) node).getAllFiles());
                continue;
            }
            if (node instanceof MapItemFile) {
                MapItemFile item = (MapItemFile) node;
                if (item.isMapObjectLoaded()) {
                    arr.add(item);
                }
            }
        }
        return arr;
    }

    public List<MapItemFile> getUnloadedFiles() {
        List<MapItemFile> arr = new ArrayList<>();
        for (MapItemNode node : getChildren(false)) {
            if (node instanceof MapItemFolder) {
                arr.addAll(((MapItemFolder) node).getUnloadedFiles());
                continue;
            }
            if (node instanceof MapItemFile) {
                MapItemFile item = (MapItemFile) node;
                if (!item.isMapObjectLoaded()) {
                    arr.add(item);
                }
            }
        }
        return arr;
    }

    public void saveScrollState(RecyclerView rv) {
        if (rv == null || rv.getLayoutManager() == null) return;
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // This is an adapter position, and it may be RecyclerView.NO_POSITION when no row is
        // visible.
        this.scrollPosition = lm.findFirstVisibleItemPosition();
        View startView = rv.getChildAt(0);
        // The offset is the first child's top measured from the top padding. For example, top 4
        // with padding 16 gives -12, meaning the row is partly scrolled out. With no child view,
        // the offset is 0.
        this.scrollOffset = startView != null
                ? (startView.getTop() - rv.getPaddingTop())
                : 0;
    }

    public void restoreScrollState(RecyclerView rv) {
        // Unlike saving, this has no null check: the layout manager must be a non-null
        // LinearLayoutManager.
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        lm.scrollToPositionWithOffset(scrollPosition, scrollOffset);
    }

}
