package o

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Activity-result contracts that launch a picker for a single file or a directory and return the
 * picked entry.
 */
object IntentHelper {

    class SelectFilesContract : onCreate<SelectFilesParams, PickedFile?>() {

        /**
         * The path key and base URI are set only when non-null, so the builder keeps its own
         * defaults otherwise.
         */
        override fun `MediaBrowserCompat$CustomActionResultReceiver`(context: Context, params: SelectFilesParams): Intent {
            val builder = IntentBuilder(0, params.sources)
            builder.setSupportedFiles(params.supportedFiles)
            builder.setMultiple(params.allowMultiFileSelect)
            if (params.baseUri != null) {
                builder.setBaseUri(params.baseUri)
            }
            if (params.specialLastPathKey != null) {
                builder.setSpecialPath(params.specialLastPathKey)
            }
            return builder.build(context)
        }

        override fun RemoteActionCompatParcelizer(resultCode: Int, intent: Intent?): PickedFile? {
            return parseUri(resultCode, intent)
        }

        /**
         * Returns null unless the result code is RESULT_OK and the parser reports success. Only
         * the first URI is returned, even when multi-select is enabled.
         */
        fun parseUri(resultCode: Int, intent: Intent?): PickedFile? {
            if (resultCode == Activity.RESULT_OK) {
                val resultParser = FilePicker.ResultParser(resultCode, intent)
                if (resultParser.isOk) {
                    // An empty URI result here throws instead of returning null.
                    return resultParser.uris()[0]
                }
            }
            return null
        }
    }

    class SelectDirectoryContract : onCreate<SelectDirectoryParams, PickedFile?>() {

        override fun `MediaBrowserCompat$CustomActionResultReceiver`(context: Context, params: SelectDirectoryParams): Intent {
            val builder = IntentBuilder(0, params.sources)
            // Directory mode with file selection off, so only folders can be chosen.
            builder.setDirectoryMode(true)
            builder.setFilesSelectable(false)
            if (params.specialLastPathKey != null) {
                builder.setSpecialPath(params.specialLastPathKey)
            }
            if (params.baseUri != null) {
                builder.setBaseUri(params.baseUri)
            }
            return builder.build(context)
        }

        override fun RemoteActionCompatParcelizer(resultCode: Int, intent: Intent?): PickedFile? {
            return parseUri(resultCode, intent)
        }

        /**
         * Same rules as the file contract: null unless OK, otherwise the first URI only.
         */
        fun parseUri(resultCode: Int, intent: Intent?): PickedFile? {
            if (resultCode == Activity.RESULT_OK) {
                val resultParser = FilePicker.ResultParser(resultCode, intent)
                if (resultParser.isOk) {
                    return resultParser.uris()[0]
                }
            }
            return null
        }
    }

    /**
     * Sources default to the picker's defaults; supportedFiles has no default and must be given.
     */
    class SelectFilesParams(
        val sources: IntArray = FilePicker.Defaults.sources(),
        val supportedFiles: Array<String>,
        val allowMultiFileSelect: Boolean = false,
        val specialLastPathKey: String? = null,
        val baseUri: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectFilesParams) return false
            if (sources != other.sources) return false
            if (supportedFiles != other.supportedFiles) return false
            if (allowMultiFileSelect != other.allowMultiFileSelect) return false
            if (specialLastPathKey != other.specialLastPathKey) return false
            if (baseUri != other.baseUri) return false
            return true
        }

        /**
         * Array fields hash by content, and a null string contributes 0.
         */
        override fun hashCode(): Int {
            var h = sources.contentHashCode()
            h = 31 * h + supportedFiles.contentHashCode()
            h = 31 * h + (if (allowMultiFileSelect) 1 else 0)
            h = 31 * h + (specialLastPathKey?.hashCode() ?: 0)
            h = 31 * h + (baseUri?.hashCode() ?: 0)
            return h
        }

        override fun toString(): String {
            var s =
                "SelectFilesParams(sources=${sources.contentToString()}, supportedFiles=${supportedFiles.contentToString()}, allowMultiFileSelect=$allowMultiFileSelect, specialLastPathKey=$specialLastPathKey, baseUri="
            return "$s$baseUri)"
        }
    }

    /**
     * Unlike SelectFilesParams, sources has no default here.
     */
    class SelectDirectoryParams(
        val sources: IntArray,
        val specialLastPathKey: String? = null,
        val baseUri: String? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SelectDirectoryParams) return false
            if (sources != other.sources) return false
            if (specialLastPathKey != other.specialLastPathKey) return false
            if (baseUri != other.baseUri) return false
            return true
        }

        override fun hashCode(): Int {
            var h = sources.contentHashCode()
            h = 31 * h + (specialLastPathKey?.hashCode() ?: 0)
            h = 31 * h + (baseUri?.hashCode() ?: 0)
            return h
        }

        override fun toString(): String {
            var s = "SelectDirectoryParams(sources=${sources.contentToString()}, specialLastPathKey="
            return "${s}${specialLastPathKey}, baseUri=${baseUri})"
        }
    }
}
