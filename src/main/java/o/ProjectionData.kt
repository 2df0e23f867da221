/*
 * Holds the x, y and optional z coordinate arrays that projections read and overwrite in place;
 * size is fixed from x at construction.
 */
package o

import java.util.Arrays

class ProjectionData(_x:DoubleArray, _y:DoubleArray?, _z:DoubleArray?) {
    @JvmField
    var x:DoubleArray = _x
    @JvmField
    var y:DoubleArray? = _y
    @JvmField
    var z:DoubleArray? = _z
    val size:Int = _x.size

    fun allocateZ() {
        // A missing z becomes a static scratch array shared by all instances. It is grown only
        // when shorter than size and zeroed on every call, so it may be longer than size.
        if(z == null){
            if(scratch == null)
                scratch = DoubleArray(size)
            else if (scratch!!.size < size)
                scratch = DoubleArray(size)
            scratch!!.fill(0.0)
            z = scratch
        }
    }

    override fun toString(): String = "ProjectionData [x: ${Arrays.toString(x)}, y: ${Arrays.toString(y)}, z: ${Arrays.toString(z)}]"

    companion object {
        private var scratch : DoubleArray? = null
    }
}
