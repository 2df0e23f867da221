/*
 * Carries a balloon's text, colours, font, content, layout and snippet strings plus an id and an
 * order. These are stored and read back in one fixed field order through ObjectWriter and
 * ObjectReader.
 */
package o

class BalloonStyle : SerializableBase() {
    var id = 0L
    var order = 0L

    var text = ""
    var bgColor = ""
    var textColor = ""
    var font = ""
    var extraText = ""

    var content = ""
    var layout = ""
    var snippet = ""

    override fun getVersion(): Int = 1

    override fun readObject(i: Int, r: ObjectReader) {
        text = r.readString()
        bgColor = r.readString()
        textColor = r.readString()
        font = r.readString()
        id = r.readLong()
        content = r.readString()
        layout = r.readString()
        snippet = r.readString()
        // Version 0 data stops after snippet, so order and extraText keep their defaults of 0 and
        // empty. writeObject always adds them, which matches version 1.
        if (i > 0) {
            order = r.readLong()
            extraText = r.readString()
        }
    }

    override fun writeObject(w: ObjectWriter) {
        w.writeString(text)
        w.writeString(bgColor)
        w.writeString(textColor)
        w.writeString(font)
        w.writeLong(id)
        w.writeString(content)
        w.writeString(layout)
        w.writeString(snippet)
        w.writeLong(order)
        w.writeString(extraText)
    }
}
