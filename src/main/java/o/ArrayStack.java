/*
 * Keeps meshes in a backing array that grows by 100 slots whenever push finds it full, and removal
 * shifts later elements left so the first size slots stay packed in insertion order.
 */
package o;

import java.io.Serializable;

/** A growable array of meshes. */
final class ArrayStack implements Serializable {
  private Mesh[] items;
  private int size = 0;
  private int growSize = 100;

  ArrayStack() {
    items = new Mesh[growSize];
  }

  int size() {
    return size;
  }

  void push(Mesh go) {
    if (size >= items.length) {
      // Grow the array
      Mesh[] temp = new Mesh[growSize + items.length];
      System.arraycopy(items, 0, temp, 0, items.length);
      items = temp;
    }

    items[size] = go;
    size++;
  }

  Mesh[] toArray() {
    // Returns the backing array itself, so its length is the capacity and not the count.
    return items;
  }

  Mesh get(int i) {
    return items[i];
  }

  void removeAt(int index) {
    // For size 5 and index 1, the elements at 2 to 4 move down to 1 to 3.
    int numMoved = size - index - 1;
    if (index + 1 < size) {
      System.arraycopy(items, index + 1, items, index, numMoved);
    }
    size = size - 1;
    items[size] = null;
  }

  boolean contains(Mesh go) {
    int nodeCount = size();
    for (int i = 0; i < nodeCount; i++) {
      if (items[i].equals(go)) {
        return true;
      }
    }
    return false;
  }

  // @return True if the mesh was found and removed, otherwise false
  boolean remove(Mesh go) {
    int nodeCount = size();
    for (int i = 0; i < nodeCount; i++) {
      if (items[i].equals(go)) {
        removeAt(i);
        return true;
      }
    }
    return false;
  }
}
