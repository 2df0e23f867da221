package o

/** Charset the XML data files are written in. */
object EncodingSettings {

    fun getCharsetName(): String = Charsets.UTF_8.name()
}
