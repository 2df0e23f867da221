/*
 * Pairs per-vertex arrays of size entries with an owner Mesh2, whose coordinate arrays and
 * vertexCount it searches and appends to. matrixA, matrixB and ones are allocated lazily and
 * released in clear.
 */
package o;

import java.io.Serializable;

final class VertexBuffer implements Serializable {

  float[] xs;

  float[] ys;

  float[][] matrixA;

  float[][] matrixB;

  float[] ones;

  int size;

  private Mesh2 owner;


  VertexBuffer(int size, Mesh2 owner) {
    this.owner = owner;
    this.size = size;

    xs = new float[size];
    ys = new float[size];
  }


  /**
   * Allocates one row per layer beyond the first, only once.
   */
  void allocate() {
    if (matrixA == null) {
      matrixA = new float[GlobalSettings.maxLayers - 1][size];
      matrixB = new float[GlobalSettings.maxLayers - 1][size];
    }
  }


  void ensureOnes() {
    if (ones == null) {
      ones = new float[size];
      for (int i = 0; i < size; i++) {
        ones[i] = 1;
      }
    }
  }


  /**
   * Searches backward from the newest vertex for an exact float match and returns -1 when there is
   * none.
   */
  int indexOf(float x, float y, float z) {
    int last = owner.vertexCount - 1;
    final float[] xCoords = owner.xCoords;
    final float[] yCoords = owner.yCoords;
    final float[] zCoords = owner.zCoords;

    for (int i = last; i >= 0; i--) {
      if (xCoords[i] == x && yCoords[i] == y && zCoords[i] == z) {
        return i;
      }
    }

    return -1;
  }


  /**
   * Appends without bounds checks, so the owner's arrays must have room for one more vertex.
   */
  int add(float x, float y, float z) {
    final int index = owner.vertexCount;
    owner.xCoords[index] = x;
    owner.yCoords[index] = y;
    owner.zCoords[index] = z;
    owner.vertexCount++;
    return index;
  }


  void setOwner(Mesh2 uc) {
    this.owner = uc;
  }


  void clear() {
    xs = null;
    ys = null;

    matrixA = null;
    matrixB = null;
    ones = null;
  }

}
