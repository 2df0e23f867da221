/*
 * Reads a key/value pair from a node's child tags and requires both to be non-blank. executeAsync
 * acts on two keys: setMapVector loads the named file as a map and sets it as the vector map, and
 * setMapVectorTheme applies the file as the map theme. Any other key does nothing and returns
 * empty text.
 */
package app

import o.AppContext

import com.dradenia.locus.core.R
import java.io.File

class SetEventToken : Token() {

    /**
     * Key of the parameter.
     */
    private var key: String = ""

    /**
     * Value of this key.
     */
    private var value: String = ""

    companion object Holder

    fun parseNode(node: Node) {
        node.readChildren(object : Node.Handler {
            override fun onStartTag(node: Node, key: String): Boolean {
                // Child tag names are compared ignoring case, and tags other than key and value
                // are not read.
                if (key.equals("key", true)) {
                    this@SetEventToken.key = node.readText()
                } else if (key.equals("value", true)) {
                    this@SetEventToken.value = node.readText()
                }

                return true
            }

            override fun onFinished(document: Boolean) {}

            override fun onEndTag(node: Node, name: String): Boolean {
                // Returns false only for the end tag whose name equals eventName(), ignoring case.
                return !name.equals(eventName(), true)
            }

        })
    }

    /**
     * A blank key or value fails. The warning is logged either way, and showErrors only decides
     * whether the user also sees a message.
     */
    override fun isCorrect(showErrors: Boolean): Boolean {
        // check valid values
        if (key.isBlank() || value.isBlank()) {
            Logger4.w("isCorrect($showErrors), invalid parameters, key:$key, value:$value")

            if (showErrors) {
                Notifier.showMessage("T:Invalid parameters for 'Set' event.")
            }

            // invalid parameters
            return false
        }

        return true
    }

    override fun writeTo(writer: NodeWriter) {
    }

    /**
     * Execute async process with token.
     *
     * @return error message, or empty text
     */
    override fun executeAsync(params: Token.ExecParams): String {
        when {
            StringHelper.isEqual(key, "setMapVector") -> {
                // A missing file returns an error message containing the raw value. A map that
                // fails to load returns empty text, so no error is reported.
                val file: File = resolveFile() ?: return TextRes.format(R.string.problem_with_file_X, value)
                val map = MapManager.loadMap(file) ?: return ""
                MapController.setVectorMap(AppContext.mapContent(), map)
            }
            StringHelper.isEqual(key, "setMapVectorTheme") -> {
                val file: File = resolveFile() ?: return TextRes.format(R.string.problem_with_file_X, value)
                MapThemeManager.instance.setTheme(file)
            }
        }

        return ""
    }

    /**
     * The value is tried first as given, relative to the working directory if it is not absolute,
     * and then under StorageRoot.dir. null is returned only after both attempts fail.
     */
    private fun resolveFile(): File? {
        var file = File(value)
        if (!file.exists()) {
            file = File(StorageRoot.dir, value)
        }
        if (!file.exists()) {
            Logger4.w("executeASync(), file '${file.absolutePath}' do not exists")
            return null
        }
        return file
    }

    fun eventName(): String {
        return "event"
    }
}
