/*
 * Ties a mesh in a layout to a set of corner vectors, and on each update projects them through the
 * camera pose and a projection matrix, hands four of them to a corner geometry and refreshes the
 * mesh. When drawCorners is set, update also rewrites the texture coordinates of the mesh's first
 * two polygon stages from the pixel rectangle left, top, right, bottom. A sentinel extraIndex
 * turns off a fifth corner F. dispose detaches the mesh from its layout once, under a lock, after
 * which update does nothing; finalize calls dispose too.
 */
package o;

import java.io.Serializable;

public class ConstraintSolverState implements Serializable {
    private boolean extraEnabled;
    private int extraIndex;
    private int extraLevel;
    private Matrix4 extraMatrix;
    private Matrix4 projection;
    private int splitIndex;
    private int splitLevel;
    private int cascadeIndex;
    private int cascadeLevel;
    private LayoutOwner layout;
    private Mesh mesh;
    private CornerArray corners;
    private float scale;

    private Vector3 anchor;
    private Vector3 cornerE;
    private Vector3 cornerF;
    private Vector3 cornerB;
    private Vector3 cornerC;
    private Vector3 cornerD;

    private float zOffset;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private boolean drawCorners;
    private boolean disposed;


    /**
     * Removes the mesh from the layout and releases the references, once.
     */
    public void dispose() {
        synchronized (this) {
            // The flag makes repeated calls, including the one from finalize, do nothing, and
            // update checks the same flag before using the fields cleared here.
            if (!disposed) {
                disposed = true;
                layout.removeMesh(mesh);
                mesh.setAttachment((java.lang.Object) null);
                layout = null;
                mesh = null;
                corners = null;
            }
        }
    }

    /**
     * Projects the corners and updates the mesh.
     *
     */
    public void update(GlSprite glSprite) {
        if (!disposed && mesh.isActive()) {
            if (drawCorners) {
                //remap the texture coordinates
                PolygonMapper polygonMapper = mesh.polygonMapper();
                int texIndex = polygonMapper.textureIndex(0);
                Texture texture = TextureCache.getInstance().get(texIndex);

                // Dividing pixel edges by the texture size gives normalized coordinates: left 32
                // on a 128-wide texture gives 0.25.
                float uvLeft = left / texture.width();
                float uvTop = top / texture.height();
                float uvRight = right / texture.width();
                float uvBottom = bottom / texture.height();

                // Taken as three u,v pairs after the texture index, the first stage uses top-left,
                // bottom-left and top-right, and the second uses bottom-left, bottom-right and
                // top-right, so the two triangles cover the rectangle split along one diagonal.
                polygonMapper.setStages(0,
                        new TextureStages(texIndex, uvLeft, uvTop, uvLeft, uvBottom, uvRight, uvTop));
                polygonMapper.setStages(1,
                        new TextureStages(texIndex, uvLeft, uvBottom, uvRight, uvBottom, uvRight, uvTop));
            }

            CameraPose pose = layout.cameraPose();

            // -999999999 marks an unused corner F
            boolean drawCorderOfF = extraIndex != -999999999;
            // Each corner pairs one index with one level: E uses the cascade index and level, B
            // the cascade index with the split level, C the split index and level, and D the split
            // index with the cascade level, so the four span the box between the two pairs; they
            // are later passed to setCorners in the order E, B, D, C.
            Vector3 wordE = ShadowProjectionUtil.project(pose, glSprite, cascadeIndex, cascadeLevel, zOffset, cornerE);
            Vector3 wordB = ShadowProjectionUtil.project(pose, glSprite, cascadeIndex, splitLevel, zOffset, cornerB);
            Vector3 wordC = ShadowProjectionUtil.project(pose, glSprite, splitIndex, splitLevel, zOffset, cornerC);
            Vector3 wordD = ShadowProjectionUtil.project(pose, glSprite, splitIndex, cascadeLevel, zOffset, cornerD);
            Vector3 wordF = null;

            if (drawCorderOfF) {
                wordF = ShadowProjectionUtil.project(pose, glSprite, extraIndex, extraLevel, zOffset, cornerF);
            }
            //Calculate the first conversion matrix
            Matrix4 preMatrix = layout.cameraPose().matrix();
            // The anchor goes through the pose transform and then the pose matrix, and the result
            // is added to every projected corner before the combined matrix is applied.
            Vector3 referVector = layout.cameraPose().transform(anchor);
            referVector.multiply(preMatrix);
            //Coordinate transformation
            wordE.add(referVector);
            wordB.add(referVector);
            wordC.add(referVector);
            wordD.add(referVector);
            //Calculation matrix
            Matrix4 matrix = preMatrix.multiply(projection);
            //Projection
            wordE.multiply(matrix);
            wordB.multiply(matrix);
            wordC.multiply(matrix);
            wordD.multiply(matrix);
            if (drawCorderOfF) {
                //Coordinate transformation
                wordF.add(referVector);
                //Projection
                wordF.multiply(matrix);
            }
            //Set the corner coordinates
            corners.setCorners(wordE, wordB, wordD, wordC);
            mesh.transform().update();
            if (extraEnabled) {
                // A null extraMatrix resets the extra transform, so no earlier matrix stays
                // applied.
                if (extraMatrix == null) {
                    mesh.extraTransform().reset();
                } else {
                    mesh.extraTransform().set(this.extraMatrix);
                }
                //Position: the centre of the four corners, or corner F
                Vector3 vec1;
                // Without corner F the position is the mean of the four projected corners: their
                // sum scaled by 0.25.
                if (!drawCorderOfF) {
                    vec1 = this.cornerE;
                    vec1.set(wordE);
                    vec1.add(wordB);
                    vec1.add(wordD);
                    vec1.add(wordC);
                    vec1.scale(0.25f);
                } else {
                    vec1 = this.cornerE;
                    vec1.set(wordF);
                }
                //Set the position
                mesh.setPosition(vec1);
                mesh.setTransform(matrix.values(), this.scale);
            }
            mesh.refresh();
        }
    }

    /**
     * update copies the four vectors stored by setCorners, slot for slot, into the array returned
     * by corners().
     */
    static class CornerArray extends MeshGeometry {
        private Vector3[] items;

        @Override
        public void update() {
            Vector3[] corners = this.corners();
            for (int i = 0; i < 4; i++) {
                corners[i] = items[i];
            }
        }

        public void setCorners(Vector3 corner0, Vector3 corner1, Vector3 corner2, Vector3 corner3) {
            items[0] = corner0;
            items[1] = corner1;
            items[2] = corner2;
            items[3] = corner3;
        }
    }

    @Override
    protected void finalize() {
        // Collection takes the same guarded path, so it does nothing when dispose already ran.
        dispose();
    }
}
