/*
 * Reads and writes a location as MGRS text in one field, encoding through MgrsCodec and decoding
 * the field's current text.
 */
package o

import o.Coordinates.Point

class MgrsInputFormat : CoordinateTextFormat() {

    override fun setLocation(lon: Double, lat: Double, notifyListener: Boolean) {
        val mgrs = MgrsCodec.encode(Point(lon, lat), 5, false)
        updateText(editText(), mgrs, 4)

        if (notifyListener) {
            ElementPath.refresh(editText())
        }
    }

    override fun getLocation()=
        MgrsCodec.decode(editText().text.toString())
}
