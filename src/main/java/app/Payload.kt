package app

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Packet of the app's server protocol: its [header] (the app and user that ask), its [target]
 * (the device) and its data. Written as the header's bytes, the target's bytes and the data, each
 * preceded by its length.
 */
class Payload {

    var header: HeaderBuilder? = null

    var target: DeviceInfo? = null

    /** Data of the packet (the body of a server's answer once [load]ed). */
    var data: ByteArray = ByteArray(0)
        private set

    fun getAsBytes(): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use { dos ->
            for (part in listOf(header?.toByteArray(), target?.toByteArray(), data)) {
                val bytes = part ?: ByteArray(0)
                dos.writeInt(bytes.size)
                dos.write(bytes)
            }
        }
        return out.toByteArray()
    }

    /** Takes [bytes] as the packet's data. */
    fun load(bytes: ByteArray) {
        data = bytes
    }
}

/**
 * Header of a [Payload]: the values appended in order (ids, numbers, names of the app and of the
 * user signed in), written as they come.
 */
class HeaderBuilder {

    private val bytes = ByteArrayOutputStream()
    private val out = DataOutputStream(bytes)

    fun appendId(id: Int) = out.writeInt(id)

    fun appendId(id: String) = out.writeUTF(id)

    fun appendInt(value: Int) = out.writeInt(value)

    fun setPackageName(name: String) = out.writeUTF(name)

    fun setVersionName(name: String) = out.writeUTF(name)

    fun setLoginTime(time: Long) = out.writeLong(time)

    fun setUserName(name: String) = out.writeUTF(name)

    /** Appends [value] (a resolved credential of the user). */
    fun append(value: String) = out.writeUTF(value)

    fun toByteArray(): ByteArray {
        out.flush()
        return bytes.toByteArray()
    }
}

/** Version of the server protocol the app speaks. */
enum class ProtocolVersionType(private val id: Int) {
    V1(1);

    fun id(): Int = id

    companion object {
        /** The version in use. */
        fun get(): ProtocolVersionType = V1
    }
}
