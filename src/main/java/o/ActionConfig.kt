/*
 * An actionable message item that saves itself to a byte stream and restores itself by version, so
 * older streams still load. readObject reads fields in the same order writeObject writes them.
 * Fields added in later versions are read only when the stored version is high enough; otherwise
 * their defaults remain. Construction sets INFO severity without persisting it, then runs the
 * optional init block.
 */
package o

import com.dradenia.locus.core.R

class ActionConfig(init: (ActionConfig.() -> Unit)? = null) : MessageItem() {

    var action: String = ""

    var summary: String = AppUtils.getString(R.string.read_more)
        private set
    var description: String = ""
        private set
    var tag: String = AppInfo.getDefaultTag()
    var enabled: Boolean = false
        private set
    var level: Int = 3

    init {
        // Severity is set before the init block runs, so the block can change it.
        setSeverity(MessageItem.Severity.INFO, persist = false)
        init?.invoke(this)
    }

    fun setActionCode(code: Int) {
        // For example, code 7 gives "action:7".
        action = "action:$code"
    }

    override fun readObject(version: Int, reader: ByteReader) {

        title = reader.readString()
        id = reader.readLong()
        text = reader.readString()
        icon = reader.readString()
        extras = MessageItem.parseExtras(reader.readString())
        action = reader.readString()
        description = reader.readString()
        tag = reader.readString()

        // A version 0 stream stops after tag, so level stays 3.
        if (version > 0) {
            level = reader.readInt()
        }
        if (version >= 2) {
            // This int is read and discarded; writeObject writes the constant 5 in this slot.
            reader.readInt()
        }
        if (version >= 3) {
            timestamp = reader.readLong()
            state = IntParser.parseEnum(MessageItem.State::class.java, reader.readString(), state)
        }
        if (version >= 4) {
            source = reader.readString()
            enabled = reader.readBoolean()
        }
        if (version >= 5) {
            summary = reader.readString()
        }
    }

    override fun writeObject(writer: ByteWriter) {
        writer.writeString(title)
        writer.writeLong(id)

        writer.writeString(text)
        writer.writeString(icon)
        writer.writeString(AppUtils.encode(extras))
        writer.writeString(action)
        writer.writeString(description)
        writer.writeString(tag)
        writer.writeInt(level)

        writer.writeInt(5)
        writer.writeLong(timestamp)
        writer.writeString(state.name)
        writer.writeString(source)
        writer.writeBoolean(enabled)
        writer.writeString(summary)
    }

    override fun isActionable() = true

    override fun getVersion() = 5

    companion object

}
