/*
 * Helpers that turn SerializableBase objects into byte arrays and back, for Bundle and Intent
 * extras and for ProtoInput/ProtoOutput streams. Writing always goes through ObjectWriter and
 * reading from a stream through ObjectReader, while Intent extras use the object's own getAsBytes
 * and deserialize, with optional ByteCompressor. Int and long lists are stored in a
 * StringListStore as decimal strings.
 */
package o

import android.content.Intent
import android.os.Bundle

fun putObject(extras: Bundle, key: String, value: SerializableBase): Unit {
    val writer = ObjectWriter()
    writer.writeStorable(value)
    val array = writer.toByteArray()
    extras.putByteArray(key, array)
}

fun putObjectList(extras: Bundle, key: String, list: List<SerializableBase>): Unit {
    val writer = ObjectWriter()
    writer.writeObjectList(list)
    val array = writer.toByteArray()
    extras.putByteArray(key, array)
}

/**
 * Reads a header of a long offset, an ignored int and an int length, then seeks to the offset and
 * reads len + 8 bytes. The stream is left after those bytes, not after the header.
 */
fun <E : SerializableBase> readObject(input: ProtoInput, javaClass: Class<E>): E {
    val offset = input.readLong()
    input.readInt()
    val len = input.readInt()
    input.seek(offset)
    val bytes = input.readBytes(len + 8)
    val reader = ObjectReader(bytes)
    return reader.readObject(javaClass)
}

/**
 * Reads a count and then that many records in a row, so each header is read from wherever the
 * previous record's bytes ended.
 */
fun <E : SerializableBase> readObjectList(input: ProtoInput, javaClass: Class<E>): List<E> {
    val count = input.readInt()
    val out = ArrayList<E>()
    for (i in 0 until count) {
        out.add(readObject(input, javaClass))
    }
    return out
}

fun writeObject(output: ProtoOutput, value: SerializableBase): Unit {
    val writer = ObjectWriter()
    writer.writeStorable(value)
    output.writeBytes(writer.toByteArray())
}

fun writeObjectList(output: ProtoOutput, out: List<SerializableBase>): Unit {
    val writer = ObjectWriter()
    writer.writeObjectList(out)
    output.writeBytes(writer.toByteArray())
}

val Geometry.location2: Location2
    get() = Location2(
        this.getCoordinates().defaultViewModelProviderFactory,
        this.getCoordinates().defaultViewModelCreationExtras
    )

/**
 * With compressed set, a null result from getAsBytes throws at the !! call. The flag must match
 * the one later passed to getObjectExtra.
 */
fun Intent.putObjectExtra(key: String, value: SerializableBase, compressed: Boolean = false): Unit {
    var bytes = value.getAsBytes()
    if (compressed) {
        bytes = ByteCompressor.compress(bytes!!)
    }
    this.putExtra(key, bytes)
}

/**
 * A missing key returns null. T must have a no-argument constructor for newInstance.
 */
fun <T : SerializableBase> Intent.getObjectExtra(key: String, javaClass: Class<T>, compressed: Boolean = false): T? {
    val extras = this.getByteArrayExtra(key)
    return if (extras != null) {
        val bytes = if (compressed) ByteCompressor.decompress(extras) else extras
        val value = javaClass.newInstance()
        value.deserialize(bytes)
        value
    } else {
        null
    }
}

val ViewModelHost.Coordinates.location2: Location2
    get() = Location2(this.first, this.second)

fun StringListStore.getIntArrayList(key: String): IntArrayList {
    val list = this.getStringList(key)
    val out = IntArrayList()
    for (str in list) {
        out.add(NumberParser.parseInt(str))
    }
    return out
}

/**
 * Each value is stored as its decimal string, so [3, -1] becomes ["3", "-1"]. getIntArrayList
 * parses these back.
 */
fun StringListStore.setIntArrayList(key: String, list: IntArrayList): Unit {
    val out = ArrayList<String>()
    val count = list.size
    for (i in 0 until count) {
        out.add(list.get(i).toString())
    }
    this.putStringList(key, out)
}

fun StringListStore.getLongArrayList(key: String): LongArrayList {
    val list = this.getStringList(key)
    val out = LongArrayList()
    for (str in list) {
        out.add(NumberParser.parseLong(str))
    }
    return out
}

fun StringListStore.setLongArrayList(key: String, list: LongArrayList): Unit {
    val out = ArrayList<String>()
    val count = list.size
    for (i in 0 until count) {
        out.add(list.get(i).toString())
    }
    this.putStringList(key, out)
}
