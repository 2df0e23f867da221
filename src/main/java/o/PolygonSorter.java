/*
 * Holds meshes in parallel arrays of mesh, id, group, depth and depth level, and sorts them by
 * ascending depth, with each swap moving all five arrays together. Entries come from add with a z
 * offset and a sampler. On large ranges sort runs a bucket pass and then an insertion pass; on
 * small ones it runs a quicksort. A separate synchronized pending list queues meshes for
 * flushPending.
 */
package o;

import java.io.Serializable;
import java.util.ArrayList;

final class PolygonSorter implements Serializable {

  int capacity;

  Mesh[] meshes;

  int[] ids;

  int[] groups;

  /**
   * Index of the last filled slot, -1 when empty; the arrays hold capacity + 1 slots.
   */
  int count;

  long lastSortedFrame = -1;

  private int[] counts;

  private int pivot;

  /**
   * Counts rejected adds; only the first one logs.
   */
  private int limitWarnings = 0;

  float[] depths;

  int[] depthLevels;

  private int maxDepth = 0;

  /**
   * Guarded by this object's monitor; add(Mesh) skips a mesh already present as judged by
   * contains.
   */
  private ArrayList<Mesh> pending = new ArrayList<Mesh>();


  PolygonSorter(int capacity) {
    meshes = new Mesh[capacity + 1];
    ids = new int[capacity + 1];
    groups = new int[capacity + 1];
    depths = new float[capacity + 1];
    depthLevels = new int[capacity + 1];
    this.capacity = capacity;
    this.count = -1;

    counts = new int[30];
  }


  void add(Mesh mesh) {
    synchronized (this) {
      if (!pending.contains(mesh)) {
        pending.add(mesh);
      }
    }
  }


  public int getCapacity() {
    return capacity;
  }


  void reset() {
    this.count = -1;
    this.maxDepth = 0;
  }


  void clear() {
    reset();
    for (int i = 0; i < this.capacity; i++) {
      this.meshes[i] = null;
    }
  }


  /**
   * Depth is zOffset plus sortOffset; an inverted mesh stores 1000000 minus that, so depth 10
   * becomes 999990 and sorts after depth 20's 999980. The depth level is the sampler's level count
   * minus one. Past capacity the entry is dropped.
   */
  void add(Mesh mesh, float zOffset, int group, Sampler sampler) {
    if (count < capacity) {
      int id = sampler.getId();
      int depthLevel = sampler.getLevelCount() - 1;
      count++;
      if (depthLevel > maxDepth) {
        maxDepth = depthLevel;
      }
      depthLevels[count] = depthLevel;

      meshes[count] = mesh;
      ids[count] = id;
      float depth = zOffset + mesh.sortOffset;
      if (mesh.invertedSort) {
        depths[count] = 1000000.0f - depth;
      } else {
        depths[count] = depth;
      }
      groups[count] = group;
    } else {
      if (limitWarnings == 0) {
        SceneLog.log(
            "You've exceeded the configured instance limit for "
                + "the visibility list. Consider adjusting Config.maxPolysVisible!",
            1);
      }
      limitWarnings++;
    }
  }


  /**
   * Refreshes the sub-meshes of each pending mesh flagged needsRefresh, clears the flag, then
   * empties the list.
   */
  void flushPending() {
    synchronized (this) {
      int listSize = pending.size();
      for (int i = 0; i < listSize; i++) {
        Mesh mesh = pending.get(i);
        if (mesh.needsRefresh) {
          int subSize = mesh.subMeshes.size();
          for (int sm = 0; sm < subSize; sm++) {
            mesh.subMeshes.get(sm).refresh();
          }
          mesh.needsRefresh = false;
        }
      }

      pending.clear();
    }
  }


  /**
   * right is inclusive, while the bucket and insertion passes take an exclusive end. The bucket
   * pass only groups depths into buckets, so insertionSort then orders the entries.
   */
  void sort(int left, int right) {
    if (right - left >= GlobalSettings.bucketSortThreshold) {
      bucketSort(left, right + 1);
      insertionSort(left, right + 1);
    } else {
      quickSort(left, right);
    }
  }

  /**
   * Stops when findPivot finds no two distinct depths; both partition halves are non-empty, so
   * each call shrinks the range.
   */
  private void quickSort(int left, int right) {
    findPivot(left, right);

    if (pivot != -1) {
      int i = partition(left, right, depths[pivot]);

      quickSort(left, i - 1);
      quickSort(i, right);
    }
  }

  /**
   * Moves depths below pivotDepth to the front, swapping all five arrays, and returns the first
   * index of the rest; e.g. [5, 3, 8] with pivot 5 becomes [3, 5, 8] and returns 1.
   */
  private int partition(int left, int right, float pivotDepth) {
    while (left <= right) {
      if (depths[left] < pivotDepth) {
        left++;
        continue;
      }

      if (!(depths[right] >= pivotDepth)) {
        float tempDepth = depths[left];
        depths[left] = depths[right];
        depths[right] = tempDepth;

        Mesh tempMesh = meshes[left];
        meshes[left] = meshes[right];
        meshes[right] = tempMesh;

        int tempId = ids[left];
        ids[left] = ids[right];
        ids[right] = tempId;

        int tempGroup = groups[left];
        groups[left] = groups[right];
        groups[right] = tempGroup;

        int tempDepthLevel = depthLevels[left];
        depthLevels[left] = depthLevels[right];
        depthLevels[right] = tempDepthLevel;

        left++;
      }
      right--;
    }
    return left;
  }

  /**
   * Picks the larger of the first two distinct depths, so some element lies below it; [5, 5, 3]
   * gives left, and [5, 7, 3] gives index 1.
   */
  private void findPivot(int left, int right) {
    /*
     * find pivot item
     * pivot item is index -1 if all elements are equal
     */
    pivot = -1;
    float firstKey = this.depths[left];
    int i = left;
    while (pivot == -1 && i <= right) {
      if (this.depths[i] > firstKey) {
        pivot = i;
      } else {
        if (this.depths[i] < firstKey) {
          pivot = left;
        }
      }
      i++;
    }
  }


  /**
   * Depth d goes to bucket (int)((d - min) * scale), so min lands in bucket 0 and the maximum in
   * bucket np - 1; with min 0, max 29 and np 30, scale is 1 and 12.7 goes to bucket 12.
   */
  private void bucketSort(int first, int last) {
    // Find min and max
    float min = depths[0];
    int max = 0;
    for (int i = 1; i < last; i++) {
      if (depths[i] < min) {
        min = depths[i];
      }
      if (depths[i] > depths[max]) {
        max = i;
      }
    }
    // All depths are equal, and scale would divide by zero.
    if (min == depths[max]) {
      return;
    }

    // Initialize buckets
    int np = last / 20;
    if (np < 30) {
      np = 30;
    }
    if (np > counts.length) {
      counts = new int[np];
    }
    for (int i = 0; i < counts.length; i++) {
      counts[i] = 0;
    }

    // Hash function
    float scale = ((float) (np - 1)) / (depths[max] - min);

    // Histogram
    for (int i = 0; i < last; i++) {
      int j = (int) ((depths[i] - min) * scale);
      counts[j]++;
    }
    // counts[k] is now one past the last slot of bucket k.
    for (int i = 1; i < np; i++) {
      counts[i] += counts[i - 1];
    }

    // Permutation
    swap(max, 0);

    // With the maximum at index 0, the first cycle starts in bucket np - 1. Each cycle drops its
    // carried element into the top free slot of its bucket, decrements that count, and picks up
    // the element it displaced, until the cycle returns to j.
    int j = 0;
    int k = np - 1;
    int flash = 0;

    while (flash < last - 1) {
      while (j > (counts[k] - 1)) {
        j++;
        k = (int) ((depths[j] - min) * scale);
      }

      float v = depths[j];
      int m = ids[j];
      int d = depthLevels[j];
      int t = groups[j];
      Mesh ub = meshes[j];

      while (j != counts[k]) {
        k = (int) ((v - min) * scale);
        int lastElemIndex = counts[k] - 1;

        float temp = depths[lastElemIndex];
        depths[lastElemIndex] = v;
        v = temp;

        int mtemp = ids[lastElemIndex];
        ids[lastElemIndex] = m;
        m = mtemp;

        int dtemp = depthLevels[lastElemIndex];
        depthLevels[lastElemIndex] = d;
        d = dtemp;

        int ttemp = groups[lastElemIndex];
        groups[lastElemIndex] = t;
        t = ttemp;

        Mesh ubtemp = meshes[lastElemIndex];
        meshes[lastElemIndex] = ub;
        ub = ubtemp;

        counts[k]--;
        flash++;
      }
    }
  }


  /**
   * Walks backward, sinking each entry past following smaller depths while carrying its other four
   * fields; returns whether anything moved.
   */
  private boolean insertionSort(int left, int right) {
    boolean moved = false;

    for (int i = right - 3; i >= left; i--) {
      float keyDepth = this.depths[i + 1];
      float s = this.depths[i];

      if (keyDepth < s) {
        moved = true;

        Mesh meshBuffer = this.meshes[i];
        int idBuffer = this.ids[i];
        int dBuffer = this.depthLevels[i];
        int gBuffer = this.groups[i];

        int j = i;
        while (true) {
          keyDepth = this.depths[j + 1];

          if (!(keyDepth < s)) {
            this.depths[j] = s;
            this.meshes[j] = meshBuffer;
            this.ids[j] = idBuffer;
            this.depthLevels[j] = dBuffer;
            this.groups[j] = gBuffer;

            break;
          }

          this.depths[j] = keyDepth;
          this.meshes[j] = this.meshes[j + 1];
          this.ids[j] = this.ids[j + 1];
          this.depthLevels[j] = this.depthLevels[j + 1];
          this.groups[j] = this.groups[j + 1];
          j++;
        }
      }
    }

    return moved;
  }


  private void swap(int p, int l) {
    float keyDepth = depths[l];
    depths[l] = depths[p];
    depths[p] = keyDepth;

    Mesh kind = meshes[l];
    meshes[l] = meshes[p];
    meshes[p] = kind;

    int temp = ids[l];
    ids[l] = ids[p];
    ids[p] = temp;

    int depth = depthLevels[l];
    depthLevels[l] = depthLevels[p];
    depthLevels[p] = depth;

    int someGroup = groups[l];
    groups[l] = groups[p];
    groups[p] = someGroup;
  }

}
