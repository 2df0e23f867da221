/*
 * Collects options for FileBrowserActivity, writes them into Intent extras and rebuilds them from
 * such an Intent through the secondary constructor. Source ids are filtered through
 * CustomBrowserFactory.isSourceSupported when the object is built. The optional onConfigure lambda
 * runs after all property initializers, so its assignments override the defaults. The start
 * methods turn the request into an Intent and launch it for a result under requestCode.
 * loadFromSettings replaces the sources and local root after construction.
 */
package o

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Helper to configure the customBrowser and start the activity.
 */
class FileBrowserStartRequest @JvmOverloads constructor(
    private val requestCode: Int,
    allowedSourcesInput: IntArray,
    onConfigure: (FileBrowserStartRequest.() -> Unit)? = null
) {
    /**
     * Base Uri from which the path should start
     */
    var baseUri: String = ""

    /**
     * List of supported formats
     */
    var supportedFormats: Array<String>? = null

    /**
     * Is an directory selection allowed?
     */
    var canSelectDir = false

    /**
     * Are file selection allowed?
     */
    var canSelectFile = true

    /**
     * Allow to select multiple entities
     */
    var allowMultiSelect = false

    /**
     * Name of the file to prefill for remote
     */
    var remoteFilePrefill: String? = null

    /**
     * Key to re-use LastPath
     */
    var specialKey: String? = ""

    /**
     * Files that are accepted automatically
     */
    var autoAcceptAcoFiles: Array<String>? = null

    /**
     * Local root for the source
     */
    var sourceLocalRoot: String = ""
        /**
         * Only code inside this class can change it, namely loadFromSettings and the Intent
         * constructor.
         */
        private set

    /**
     * Allowed sources, limited to the supported ones
     */
    var allowedSources: IntArray = allowedSourcesInput.filter {
        // Unsupported ids are dropped, so if 5 is unsupported, input [0, 5] becomes [0]; the
        // result can be empty.
        CustomBrowserFactory.isSourceSupported(it)
    }.toIntArray()
        private set

    init {
        // Runs after the initializers above, so the lambda sees the filtered sources and its own
        // values win over the defaults.
        onConfigure?.invoke(this)
    }

    /**
     * Reads a request back from an [Intent]
     */
    constructor(intent: Intent) : this(
        requestCode = intent.getIntExtra("requestCode", 0),
        allowedSourcesInput = intent.getIntArrayExtra("allowedSources") ?: intArrayOf(0)
    ) {
        // A missing allowedSources extra falls back to [0] before filtering, and baseUri,
        // supportedFormats and autoAcceptAcoFiles keep their defaults when absent.
        if (intent.hasExtra("baseUri"))
            // A present but null string also keeps the default through the elvis.
            baseUri = intent.getStringExtra("baseUri") ?: baseUri
        if (intent.hasExtra("supportedFormats"))
            supportedFormats = intent.getStringArrayExtra("supportedFormats")
        canSelectDir = intent.getBooleanExtra("canSelectDir", false)
        canSelectFile = intent.getBooleanExtra("canSelectFile", true)
        allowMultiSelect = intent.getBooleanExtra("allowMultiSelect", false)
        remoteFilePrefill = intent.getStringExtra("remoteFilePrefill")
        // Assigned without a guard, so an absent extra turns the "" default into null.
        specialKey = intent.getStringExtra("specialKey")
        if (intent.hasExtra("autoAcceptAcoFiles"))
            autoAcceptAcoFiles = intent.getStringArrayExtra("autoAcceptAcoFiles")
        sourceLocalRoot = intent.getStringExtra("sourceLocalRoot") ?: sourceLocalRoot
    }

    /**
     * Limits the request to source 0 and takes the local root from [settings]
     */
    fun loadFromSettings(settings: SourceSettings) {
        // Set directly, bypassing the isSourceSupported filter applied at construction.
        allowedSources = intArrayOf(
            0,
        )
        sourceLocalRoot = SourceSettingsResolver.read(settings).localRoot()
    }

    /**
     * Start the file browser by [activity]
     */
    fun start(activity: BaseActivity) {
        activity.startActivityForResult(toIntent(activity),
            requestCode)
    }

    fun start(frag: Fragment) {
        // requireContext throws if the fragment is not attached to a context.
        frag.startActivityForResult(toIntent(frag.requireContext()),
            requestCode)
    }

    fun toIntent(context: Context): Intent {
        val intent = Intent(context, FileBrowserActivity::class.java)
        val request = this
        intent.apply {
            putExtra("requestCode", request.requestCode)
            // Blank values are left out, so a reader keeps its "" default.
            if (!request.baseUri.isBlank()) {
                putExtra("baseUri", request.baseUri)
            }
            // Always written, so an Intent built here never triggers the [0] fallback when read
            // back.
            putExtra("allowedSources", request.allowedSources)
            request.supportedFormats?.let {
                putExtra("supportedFormats", it)
            }
            putExtra("canSelectDir", request.canSelectDir)
            putExtra("canSelectFile", request.canSelectFile)
            putExtra("allowMultiSelect", request.allowMultiSelect)
            request.remoteFilePrefill?.let {
                putExtra("remoteFilePrefill", request.remoteFilePrefill)
            }
            putExtra("specialKey", request.specialKey)
            request.autoAcceptAcoFiles?.let {
                putExtra("autoAcceptAcoFiles", request.autoAcceptAcoFiles)
            }
            // Always written; the reader keeps its default only if the stored value is null.
            putExtra("sourceLocalRoot", request.sourceLocalRoot)
        }

        return intent
    }

    fun withSpecialKey(base: String): String {
        // Appends specialKey only when it is non-null and non-empty: base "last" with key "A"
        // gives "lastA", with null or "" just "last".
        return base + if (this.specialKey?.isNotEmpty() == true) specialKey else ""
    }

    /**
     * Labels differ from the property names, and null arrays print as "null".
     */
    override fun toString(): String {
        return buildString {
            append("FileBrowserStartRequest [allowedSources: ")
            append(allowedSources.joinToString())
            append(", ")
            append("baseUri: ")
            append(baseUri)
            append(", ")
            append("supportedFormats: ")
            append(supportedFormats?.joinToString())
            append(", ")
            append("canSelectDirectory: ")
            append(canSelectDir)
            append(", ")
            append("canSelectFiles: ")
            append(canSelectFile)
            append(", ")
            append("allowMultiFileSelect: ")
            append(allowMultiSelect)
            append(", ")
            append("remotePreFill: ")
            append(remoteFilePrefill)
            append(", ")
            append("specialLastPathKey: ")
            append(specialKey)
            append(", ")
            append("autoAcceptCoFiles: ")
            append(autoAcceptAcoFiles?.joinToString())
            append(", ")
            append("sourceLocalRoot: ")
            append(sourceLocalRoot)
            append(']')
        }
    }

    companion object {
        const val MAX_SOURCES = 8
    }
}
