/*
 * Builds meshes for a flat quad and for spheres or ellipsoids, adding each triangle with its three
 * vertices and their u, v texture coordinates.
 */
package o;

public class Shapes {

  /**
   * Centres the quad on the origin in the z = 0 plane; each corner gets texture coordinates of 0
   * or 1.
   */
  public static Mesh createQuad(float width, float height) {
    Mesh mP = new Mesh(2);

    width = width / 2f;
    height = height / 2f;

    Vector3 v0 = new Vector3(-width, -height, 0);
    Vector3 v1 = new Vector3(width, -height, 0);
    Vector3 v2 = new Vector3(-width, height, 0);
    Vector3 v3 = new Vector3(width, height, 0);

    mP.addTriangle(v0, 0, 0, v2, 0, 1, v1, 1, 0);
    mP.addTriangle(v1, 1, 0, v2, 0, 1, v3, 1, 1);

    mP.build(true);

    return mP;
  }


  /**
   * The radius is doubled into a diameter vector, because buildSphere halves each axis.
   */
  public static Mesh createSphere(float radius, int segments) {
    return createSphere(
        new Vector3(radius * 2, radius * 2, radius * 2), segments);
  }


  public static Mesh createSphere(Vector3 radius, int segments) {
    return buildSphere(radius, segments, 2, 1);
  }


  /**
   * Ring r lies at polar angle pi * r / (rings - 1), going from the -y pole to the +y pole, with
   * at least 3 rings; e.g. 8 segments give 5 rings and a mesh created with 80. Each axis of radius
   * acts as a diameter.
   */
  public static Mesh buildSphere(Vector3 radius, int segments, float uFactor, float vFactor) {

    int rings = java.lang.Math.max(segments / 2 + 1, 3);
    int size = (segments << 1) * rings;

    Vector3[][] vectors = new Vector3[segments][rings];
    Mesh ub = new Mesh(size);

    for (int r = 0; r < rings; r++) {
      float b = radius.y;
      float vv = (float) (java.lang.Math.PI * r / (rings - 1));
      float vRp = (float) java.lang.Math.cos(vv);
      float vR = (float) java.lang.Math.sin(vv);
      for (int seg = 0; seg < segments; seg++) {
        float k = radius.x;
        float angle = (float) (2f * java.lang.Math.PI * seg / (segments));

        float hRp = (float) java.lang.Math.cos(angle);
        float l = radius.z;

        float hR = (float) java.lang.Math.sin(angle);

        Vector3 v1 = new Vector3(0.5f * k * hRp * vR, -0.5f * b * vRp, 0.5f
            * l * hR * vR);
        vectors[seg][r] = v1;
      }
    }

    float tV = vFactor / (rings - 1);
    float v = 0;

    // Rings 0 and rings - 1 are poles whose vertices coincide. The first band therefore skips its
    // upper-left triangle and the last band skips its lower-right one. (seg + 1) % segments closes
    // the seam, while u there still reaches uFactor.
    for (int r = 0; r < rings - 1; r++) {
      for (int seg = 0; seg < segments; seg++) {
        float tU = uFactor * (seg) / segments;

        float tU2 = uFactor * (seg + 1) / segments;
        int r1 = r + 1;

        if (r > 0) {
          ub.addTriangle(vectors[seg][r], tU, v, vectors[seg][r1], tU, v
          + tV, vectors[(seg + 1) % segments][r], tU2, v);
        }

        if (r + 2 < rings) {
          ub.addTriangle(vectors[(seg + 1) % segments][r], tU2, v, vectors[seg][r1], tU, v + tV,
              vectors[(seg + 1) % segments][r1], tU2, v + tV);
        }
      }

      v += tV;
    }

    return ub;
  }
}
