package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import androidx.activity.result.contract.ActivityResultContract
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import common.DataEntry
import java.io.File

/**
 * Activity-result contracts that launch a picker for a single file or a directory and return the
 * picked entry.
 */
object IntentHelper {

    /**
     * Query broadcast receivers able to handle requested action.
     *
     * @param action requested action
     * @return list of resolved receivers
     */
    fun queryReceivers(action: String): List<ResolveInfo> {
        return AppState.context.packageManager.queryBroadcastReceivers(Intent(action), 0)
    }

    class SelectFilesContract : ActivityResultContract<SelectFilesParams, DataEntry?>() {

        /**
         * The path key and base URI are set only when non-null, so the builder keeps its own
         * defaults otherwise.
         */
        override fun createIntent(context: Context, params: SelectFilesParams): Intent {
            val builder = FileBrowser.Params(0, params.sources)
            builder.setSupportedFormats(params.supportedFiles)
            builder.setAllowMultiSelect(params.allowMultiFileSelect)
            if (params.baseUri != null) {
                builder.setBaseDir(File(params.baseUri))
            }
            if (params.specialLastPathKey != null) {
                builder.setSpecialKey(params.specialLastPathKey)
            }
            return builder.toIntent(context)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): DataEntry? {
            return parseUri(resultCode, intent)
        }

        /**
         * Returns null unless the result code is RESULT_OK and the parser reports success. Only
         * the first URI is returned, even when multi-select is enabled.
         */
        fun parseUri(resultCode: Int, intent: Intent?): DataEntry? {
            if (resultCode == Activity.RESULT_OK) {
                val resultParser = FileBrowser.PickResult(resultCode, intent)
                if (resultParser.isValid) {
                    // An empty URI result here throws instead of returning null.
                    return resultParser.entries[0]
                }
            }
            return null
        }
    }

    class SelectDirectoryContract : ActivityResultContract<SelectDirectoryParams, DataEntry?>() {

        override fun createIntent(context: Context, params: SelectDirectoryParams): Intent {
            val builder = FileBrowser.Params(0, params.sources)
            // Directory mode with file selection off, so only folders can be chosen.
            builder.setCanSelectDir(true)
            builder.setCanSelectFile(false)
            if (params.specialLastPathKey != null) {
                builder.setSpecialKey(params.specialLastPathKey)
            }
            if (params.baseUri != null) {
                builder.setBaseDir(File(params.baseUri))
            }
            return builder.toIntent(context)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): DataEntry? {
            return parseUri(resultCode, intent)
        }

        /**
         * Same rules as the file contract: null unless OK, otherwise the first URI only.
         */
        fun parseUri(resultCode: Int, intent: Intent?): DataEntry? {
            if (resultCode == Activity.RESULT_OK) {
                val resultParser = FileBrowser.PickResult(resultCode, intent)
                if (resultParser.isValid) {
                    return resultParser.entries[0]
                }
            }
            return null
        }
    }

    /**
     * Sources default to the picker's defaults; supportedFiles has no default and must be given.
     */
    class SelectFilesParams(
        val sources: IntArray = FileBrowser.tabOrder,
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
