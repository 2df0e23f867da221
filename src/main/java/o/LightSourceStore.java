/*
 * Keeps each light's data in parallel arrays indexed by light id, all sized once by the
 * constructor. Ids are handed out in order, with count marking the first unused slot. Once count
 * reaches capacity, addLight reuses the first slot flagged in removed instead. isValid gates the
 * setters and getMinRange, rejecting negative ids, removed slots and ids at or past count.
 * updateViewPositions recomputes viewX, viewY and viewZ from the world positions and a CameraPose,
 * skipping inactive and removed lights.
 */
package o;

import java.io.Serializable;

class LightSourceStore implements Serializable {

    int version = 1;
    int count;
    int capacity;
    float[] posX;
    float[] posY;
    float[] posZ;
    float[] viewX;
    float[] viewY;
    float[] viewZ;
    float[] colorR;
    float[] colorG;
    float[] colorB;
    Matrix4[] viewMatrices;
    boolean[] active;
    float[] minRange;
    float[] maxRange;
    float[] mapIndex;
    boolean[] removed;
    private Matrix4 tempMatrix = new Matrix4();
    
    /**
     * Invalid ids read as 0.0, while valid ids that were never given a range read -2.0 from the
     * constructor's defaults.
     */
    float getMinRange(int id) {
        if (!isValid(id)) {
            return 0.0f;
        }
        return minRange[id];
    }

    LightSourceStore(int capacity) {
        this.capacity = capacity;
        count = 0;
        posX = new float[capacity];
        posY = new float[capacity];
        posZ = new float[capacity];
        viewX = new float[capacity];
        viewY = new float[capacity];
        viewZ = new float[capacity];
        colorR = new float[capacity];
        colorG = new float[capacity];
        colorB = new float[capacity];
        viewMatrices = new Matrix4[capacity];
        active = new boolean[capacity];
        minRange = new float[capacity];
        maxRange = new float[capacity];
        mapIndex = new float[capacity];
        removed = new boolean[capacity];

        // A -2.0 range and a -1.0 map index are the unset defaults, and addLight writes the same
        // values when it reuses a slot.
        for (int i = 0; i < this.capacity; i++) {
            minRange[i] = -2.0f;
            maxRange[i] = -2.0f;
            mapIndex[i] = -1.0f;
            removed[i] = false;
        }
    }

    int addLight(float x, float y, float z, float r, float g, float b) {
        int ret = count;
        // Only a full store searches for a removed slot. Example: capacity 4, count 4 and
        // removed[2] true give id 2, with count staying 4; with no removed slot ret stays 4,
        // nothing is written and 4 is returned.
        if (ret >= capacity) {
            for (int i = 0; i < capacity; i++) {
                if (removed[i]) {
                    ret = i;
                    removed[ret] = false;
                    minRange[ret] = -2.0f;
                    maxRange[ret] = -2.0f;
                    mapIndex[ret] = -1.0f;
                    break;
                }
            }
        }
        if (ret < capacity) {
            posX[ret] = x;
            posY[ret] = y;
            posZ[ret] = z;
            colorR[ret] = r;
            colorG[ret] = g;
            colorB[ret] = b;
            active[ret] = true;
            // Each slot's matrix is created once and reset to identity on reuse.
            if (viewMatrices[ret] == null) {
                viewMatrices[ret] = new Matrix4();
            } else {
                viewMatrices[ret].setIdentity();
            }

            Logger2.log("Adding Lightsource: " + ret, 2);

            // Only a fresh slot at the end moves count, since a reused slot lies below it.
            if (ret == count) {
                count++;
            }
        } else {
            Logger2.log("Maximum number of Lightsources reached...ignoring additional ones!", 1);
        }

        return ret;
    }

    void updateViewPositions(CameraPose tu) {
        Matrix4 mat = tu.viewMatrix;
        for (int i = 0; i < count; i++) {
            if (!active[i] || removed[i]) {
                continue;
            }

            // Translates by minus the eye position, then multiplies by the pose's view matrix.
            // Each position is applied as the row vector [x y z 1], so row 3 supplies the offset.
            tempMatrix.setIdentity();
            tempMatrix.translate(-tu.eyeX, -tu.eyeY, -tu.eyeZ);
            tempMatrix.mul(mat);

            float m00 = tempMatrix.val[0][0];
            float m01 = tempMatrix.val[0][1];
            float m02 = tempMatrix.val[0][2];
            float m10 = tempMatrix.val[1][0];
            float m11 = tempMatrix.val[1][1];
            float m12 = tempMatrix.val[1][2];
            float m20 = tempMatrix.val[2][0];
            float m21 = tempMatrix.val[2][1];
            float m22 = tempMatrix.val[2][2];
            float m30 = tempMatrix.val[3][0];
            float m31 = tempMatrix.val[3][1];
            float m32 = tempMatrix.val[3][2];
            float x = posX[i];
            float y = posY[i];
            float z = posZ[i];

            viewX[i] = m00 * x + m10 * y + m20 * z + m30;
            viewY[i] = m01 * x + m11 * y + m21 * z + m31;
            viewZ[i] = m02 * x + m12 * y + m22 * z + m32;
        }
    }

    void setColor(int id, float r, float g, float b) {
        if (isValid(id)) {
            this.colorR[id] = r;
            this.colorG[id] = g;
            this.colorB[id] = b;
        }
    }

    void setPosition(int id, float x, float y, float z) {
        if (isValid(id)) {
            this.posZ[id] = z;
            this.posX[id] = x;
            this.posY[id] = y;
        }
    }

    /**
     * Ids at or past count are logged as undefined, while removed slots below count fail without a
     * log.
     */
    private boolean isValid(int id) {
        if (id < 0) {
            return false;
        } else if (id < count && removed[id]) {
            return false;
        } else if (id < count) {
            return true;
        } else {
            Logger2.log("Tried to modify an undefined light source!", 1);
            return false;
        }
    }
}
