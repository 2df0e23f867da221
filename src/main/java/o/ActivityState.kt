/*
 * Holds the state of an activity as mutable fields, stores and restores it through a versioned
 * binary format, and can turn it into a Snapshot. writeObject always writes every field up to
 * version 6 in one fixed order. readObject reads the same order back and uses the version number
 * to skip trailing fields that older data lacks. Each nullable Location2 is stored as a presence
 * boolean, followed by the object itself when the boolean is true.
 */
package o

import java.io.IOException

class ActivityState : SerializableBase() {

    companion object { }

    var zoom: Float = 0f
    var mode: Int = 0
    var flags: Int = 0
    var kind: Int = 0
    var startDistance: Double = 0.0
    var lat: Double = 0.0
    var lon: Double = 0.0
    var startLocation: Location2? = null
    var startDuration: Long = 0
    var endDistance: Double = 0.0
    var tilt: Float = 0f
    var endLocation: Location2? = null
    var noteDistance: Double = 0.0
    var noteTime: Long = 0
    var elapsed: Long = 0
    var bearing: Float = 0f
    var time: Long = 0
    var speed: Float = 0f
    var location: Location2? = null
    var distance: Double = 0.0
    var hidden: Boolean = false
    var locked: Boolean = false
    var pinned: Boolean = false
    var muted: Boolean = false
    var visible: Boolean = false
    var endDuration: Long = 0
    var next: Location2? = null
    var pitch: Float = 0f
    var reference: Location2? = null
    var enabled: Boolean = false
    var panX: Float = 0f
    var previous: Location2? = null
    var panY: Float = 0f
    var scaleX: Float = 0f
    var scaleY: Float = 0f
    var rotation: Float = 0f
    var offsetX: Float = 0f
    var offsetY: Float = 0f
    var elevation: Float = 0f
    var alpha: Float = 0f
    var summary: RideSummary? = null
    /**
     * Never null, unlike the other locations; readObject keeps the current value when the stream
     * holds no origin.
     */
    var origin: Location2 = Location2()
    /**
     * index, state and token start at -1, so a freshly built object has a state that toSnapshot
     * rejects.
     */
    var index: Int = -1
    var title: String = ""
    var state = -1
    var token: Long = -1L
    var label: String = ""
    /**
     * Defaults to true and keeps that value when reading version 0 data, because that data has no
     * isActive flag.
     */
    var isActive: Boolean = true
    var startName: String = ""
    var startDirection: TurnDirection =
            TurnDirection.UNDEFINED
    var startInstruction: String = "";
    var endName: String = ""
    var endDirection: TurnDirection =
            TurnDirection.UNDEFINED
    var endInstruction: String = ""
    var noteText: String = ""
    var notes: String = ""
    var tag: String = ""

    /**
     * Must match the last block that writeObject writes. A new trailing field needs a higher
     * number here and a matching gated read in readObject.
     */
    override fun getVersion(): Int = 6

    /**
     * Returns null unless state is 2 or 3. In those states, location must be non-null or the
     * location!! below throws a NullPointerException.
     */
    fun toSnapshot(): Snapshot? {
        if (state != 2 && state != 3) {
            return null
        }
        // A start point exists only when startLocation is set; otherwise startName and the other
        // start fields are dropped. The end point works the same way.
        val startPoint = startLocation?.let {
            Snapshot.Point(
                    startName,
                    it,
                    startDirection,
                    startDistance,
                    startDuration,
                    startInstruction)
        }
        val endPoint = endLocation?.let {
            Snapshot.Point(
                    endName,
                    it,
                    endDirection,
                    endDistance,
                    endDuration,
                    endInstruction)
        }
        // isBlank treats whitespace as empty, so noteText "  " produces no note even if
        // noteDistance and noteTime are set.
        val note = if (noteText.isBlank())
                   null
                       else
                           Snapshot.Note(noteText, noteDistance, noteTime)

        val snap =
                Snapshot(
                        state,
                        token,
                        label,
                        location!!,
                        distance,
                        speed,
                        bearing,
                        time,
                        isActive,
                        lat,
                        lon,
                        elapsed,
                        startPoint,
                        endPoint,
                        note)

        return snap;
    }

    /**
     * Each call consumes the next value in the stream, so this order must stay step for step the
     * same as writeObject; one swapped read shifts every later field.
     */
    override fun readObject(version: Int, reader: ObjectReader) {
        // three leading flags are read and ignored
        reader.readBoolean()
        reader.readBoolean()
        reader.readBoolean()
        enabled = reader.readBoolean()
        locked = reader.readBoolean()
        // A false presence flag yields null, and the elvis operator then keeps the current origin,
        // so origin stays non-null.
        origin = readNullableLocation2(reader) ?: origin;
        kind = reader.readInt()
        mode = reader.readInt()
        zoom = reader.readFloat()
        panX = reader.readFloat()
        // The interleaving of panX, offsetY, panY and offsetX is shared with writeObject and must
        // change in both places together.
        offsetY = reader.readFloat()
        panY = reader.readFloat()
        offsetX = reader.readFloat()
        elevation = reader.readFloat()
        scaleX = reader.readFloat()
        alpha = reader.readFloat()
        scaleY = reader.readFloat()
        pinned = reader.readBoolean()
        pitch = reader.readFloat()
        reference = readNullableLocation2(reader)
        previous = readNullableLocation2(reader)
        next = readNullableLocation2(reader)
        index = reader.readInt()
        visible = reader.readBoolean()
        muted = reader.readBoolean()
        title = reader.readString()
        // Presence flag for the summary. When it is false, summary is not cleared and keeps
        // whatever value it already had.
        if (reader.readBoolean()) {
            val summary = RideSummary()
            this.summary = summary
            summary.read(reader)
        }
        state = reader.readInt()
        label = reader.readString()
        location = readNullableLocation2(reader)
        distance = reader.readDouble()
        speed = reader.readFloat()
        bearing = reader.readFloat()
        time = reader.readLong()
        lat = reader.readDouble()
        lon = reader.readDouble()
        elapsed = reader.readLong()
        startName = reader.readString()
        startLocation = readNullableLocation2(reader)
        startDistance = reader.readDouble()
        startDuration = reader.readLong()
        // The direction is stored as its numeric id and mapped back here; writeObject writes
        // startDirection.id.
        startDirection = TurnDirection.fromId(reader.readInt())
        endName = reader.readString()
        endLocation = readNullableLocation2(reader)
        endDistance = reader.readDouble()
        endDuration = reader.readLong()
        endDirection = TurnDirection.fromId(reader.readInt())
        flags = reader.readInt()
        tilt = reader.readFloat()
        // The version gates are cumulative. For example, version 3 data reads isActive, notes, tag
        // and token, while hidden, both instructions and the three note fields keep their current
        // values.
        if (version > 0) {
            isActive = reader.readBoolean()
        }
        if (version >= 2) {
            notes = reader.readString()
            tag = reader.readString()
        }
        if (version >= 3) {
            token = reader.readLong()
        }
        if (version >= 4) {
            hidden = reader.readBoolean()
        }
        if ( version >= 5 ) {
            startInstruction = reader.readString();
            endInstruction = reader.readString();
        }
        if (version >= 6) {
            noteText = reader.readString()
            noteDistance = reader.readDouble()
            noteTime = reader.readLong()
        }
    }

    override fun writeObject(writer: ObjectWriter) {
        // Three constant false values fill the three leading slots that readObject reads and
        // discards.
        writer.writeBoolean(false)
        writer.writeBoolean(false)
        writer.writeBoolean(false)
        writer.writeBoolean(enabled)
        writer.writeBoolean(locked)
        writeNullableLocation2(writer, origin)
        writer.writeInt(kind)
        writer.writeInt(mode)
        writer.writeFloat(zoom)
        writer.writeFloat(panX)
        writer.writeFloat(offsetY)
        writer.writeFloat(panY)
        writer.writeFloat(offsetX)
        writer.writeFloat(elevation)
        writer.writeFloat(scaleX)
        writer.writeFloat(alpha)
        writer.writeFloat(scaleY)
        writer.writeBoolean(pinned)
        writer.writeFloat(pitch)
        writeNullableLocation2(writer, reference)
        writeNullableLocation2(writer, previous)
        writeNullableLocation2(writer, next)
        writer.writeInt(index)
        writer.writeBoolean(visible)
        writer.writeBoolean(muted)
        writer.writeString(title)
        // Writes true followed by the summary, or only false when summary is null, matching the
        // flag check in readObject.
        summary?.let {
            writer.writeBoolean(true)
            writer.writeStorable(it)
        } ?: writer.writeBoolean(false)
        writer.writeInt(state)
        writer.writeString(label)
        writeNullableLocation2(writer, location)
        writer.writeDouble(distance)
        writer.writeFloat(speed)
        writer.writeFloat(bearing)
        writer.writeLong(time)
        writer.writeDouble(lat)
        writer.writeDouble(lon)
        writer.writeLong(elapsed)
        writer.writeString(startName)
        writeNullableLocation2(writer, startLocation)
        writer.writeDouble(startDistance)
        writer.writeLong(startDuration)
        writer.writeInt(startDirection.id)
        writer.writeString(endName)
        writeNullableLocation2(writer, endLocation)
        writer.writeDouble(endDistance)
        writer.writeLong(endDuration)
        writer.writeInt(endDirection.id)
        writer.writeInt(flags)
        writer.writeFloat(tilt)
        // Everything from here on is written unconditionally. The output is therefore always
        // version 6 data and must be read with version 6 so these fields are consumed.
        writer.writeBoolean(isActive)
        writer.writeString(notes)
        writer.writeString(tag)
        writer.writeLong(token)
        writer.writeBoolean(hidden)
        writer.writeString(startInstruction);
        writer.writeString(endInstruction);
        writer.writeString(noteText)
        writer.writeDouble(noteDistance)
        writer.writeLong(noteTime)
    }

    /**
     * Reads the presence boolean and then, only if it is true, a stored Location2. Instantiation,
     * access and I/O failures are all rethrown as a new IOException that carries only the original
     * message.
     */
    private fun readNullableLocation2(reader: ObjectReader): Location2? {
        if (reader.readBoolean()) {
            try {
                return reader.readStorable(Location2::class.java)
            } catch (e: InstantiationException) {
                throw IOException(e.message)
            } catch (e: IllegalAccessException) {
                throw IOException(e.message)
            } catch (e: IOException) {
                throw IOException(e.message)
            }
        }
        return null
    }

    /**
     * Writes false for null, otherwise true followed by the stored object. This is the layout
     * readNullableLocation2 expects.
     */
    private fun writeNullableLocation2(writer: ObjectWriter, object_: Location2?) {
        if (object_ == null) {
            writer.writeBoolean(false)
        } else {
            writer.writeBoolean(true)
            writer.writeStorable(object_)
        }
    }
}
