package o

import android.content.Context
import android.text.SpannableStringBuilder
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.locus.core.R
import java.io.File
import app.Logger4

/**
 * Special representation for writing directories, that caches resolved directories,
 * changes display text, etc.
 *
 * @param type Type of storage access this directory requires
 */
class PrefSetDirectory(
        key: String,
        /**
         * Mode used during init of the folder.
         */
        val defaultType: Int,
        private val type: Type = Type.PRIVATE_DATA_ONLY,
        private val readOnly: Boolean = false,
        private val persist: Boolean = false
) : StringSetting(R.string._empty,
        R.string._empty,
        key,
        "") {


    // this object has used to synchronize all needed actions
    private val lock = Any()

    // using Memory Cache to control and speed up getting directory
    private val directories: MutableMap<String, StorageDirectory> = HashMap()

    /**
     * Drops every cached directory, sub-directories included, so the next access resolves them
     * again from the current value.
     */
    override fun reset() {
        super.reset()
        synchronized(lock) {
            directories.clear()
        }
    }

    fun defaultSummary(): CharSequence {
        return ResourceUtils.getString(R.string.pref_misc_set_dir_X, directoryName())
    }

    fun displayValue(isShort: Boolean): CharSequence {
        // get current dir state
        val text: CharSequence
        // First access resolves and caches the directory, and also registers it when persist is
        // set.
        val dir = directory

        // validate if we have valid dir
        if (dir.isValid()) {
            // we have working dir, validate if we also can write/modify
            if (DirectoryResolver.canWrite(this)) {
                // everything ok
                text = PrefValueFormatter.format(
                    isEnabled(), dir.path() ?: "", "")
            } else {
                // we don't have permission to preference folder
                text = SpannableStringBuilder()
                        .append(ResourceUtils.text(R.string.invalid_value))
                        .append(": ")
                        .append(TextStyles.format(resolveValue() as CharSequence?, false))
            }
        } else {
            // we have problem with given directory
            text = SpannableStringBuilder()
                    .append(ResourceUtils.text(R.string.problem_with_working_directory))
                    .append(": ")
                    .append(TextStyles.format(dir.path().toString(), false))
        }
        return text
    }

    fun addToLayoutPrivate(heightPreference: PrefLayoutHost, category: PreferenceGroup): Preference {
        // This preference always throws here; it cannot add itself to a layout.
        throw UnsupportedOperationException("addToLayoutPrivate() no longer supported for ${defaultSummary()}")
    }

    /**
     * Get directory name for the key of this preference.
     * @return directory name
     */
    fun directoryName(): String {
        // The name is derived from key() alone, so the default location does not depend on the
        // stored value.
        return DirectoryResolver.getDirectoryName(key())
    }

    /**
     * Is this directory marked as read only.
     *
     * @return `true` if read only
     */
    fun isReadOnly(): Boolean {
        return readOnly
    }

    /**
     * Return true if this preference require special permissions to read/write to the directory.
     *
     * @return {@code true} In case this requires permission
     */
    fun needsPermission() = when (type) {
        // Private app data never asks for a permission.
        Type.PRIVATE_DATA_ONLY -> false
        // Needs a permission only until storage manager access is granted.
        Type.REQUIRE_STORAGE_MANAGER -> !StorageAccess.hasManagerPermission()
        // Always reported as needing a permission, whatever has been granted.
        Type.UNLIMITED -> true
    }

    /**
     * Return instance of `StorageDirectory` for the key of this preference,
     * cached after first creation.
     *
     * @return directory
     */
    val directory: StorageDirectory
        get() {
            // Lookup, creation, registration and caching run under one lock, so concurrent callers
            // for one key get a single instance and register it once.
            synchronized(lock) {
                val dir = directories[key()]
                    ?: let {
                        // Code in this block that returns exits the getter, so a new directory
                        // skips the cached-path log below.
                        val dir = DirectoryResolver.create(AppCore.context() as Context, this)
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(logger, null), "getDirectory(), new generated: $dir")
                        }
                        // Only persistent preferences are registered; the local cache is filled
                        // either way.
                        if (persist) {
                            DirectoryRegistry.register(dir)
                        }
                        // The main directory is cached under key(); getSubDirectory stores entries
                        // in this same map, keyed by folder name.
                        directories[key()] = dir
                        return dir
                    }
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null), "getDirectory(), using cached: $dir")
                }
                return dir
            }
        }

    /**
     * Return instance of default directory for this preference, located in the root
     * directory of the app storage.
     *
     * @return default directory
     */
    val directoryDefault: File
        get() {
            // Logs at WARN on every call, so callers polling this will fill the log.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "getDirectoryDefault(), pref: $this, root: ${AppStorage.get().rootDir()}")
            }
            // Built from the storage root and directoryName(), without looking at the cached
            // directory.
            return File(AppStorage.get().rootDir(), directoryName())
        }

    /**
     * Test if this preference contains default directory system value.
     * @return `true` if resolved value is default
     */
    val isDefault: Boolean
        get() = (resolveValue() as CharSequence).isBlank()

    /**
     * Get sub-directory of this preference's directory, if possible.
     * @param key name of the folder
     * @return [StorageDirectory] instance or `null`
     */
    fun getSubDirectory(key: String): StorageDirectory? {
        // Calls to `directory` below take the same lock again; Kotlin's synchronized is reentrant,
        // so this does not deadlock.
        synchronized(lock) {
            var dir: StorageDirectory? = directories[key]
            if (dir == null) {
                dir = DirectoryResolver.find(directory, key)
                // A null result is not cached, so a missing sub-directory is looked up again on
                // every call.
                if (dir != null) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null), "getSubDirectory($key), new generated: $dir")
                    }
                    directories[key] = dir
                }
            }
            return dir
        }
    }

    /** Request id of this folder's picker (its [defaultType]). */
    fun prefId(): Int = defaultType

    /** Title of this folder's setting. */
    fun title(): CharSequence = ResourceUtils.getString(FolderPaths.titles[key()] ?: R.string._empty)

    /** Current folder as the user reads it. */
    fun valueAsText(): CharSequence = displayValue(false)

    /** A folder of the user's choice can be set here: not read only and no missing permission. */
    val isWritable: Boolean
        get() = !readOnly && !needsPermission()

    /** Default path of this folder, relative to the app's root folder. */
    fun getDirRelPathDefault(): String = FolderPaths.defaultOf(key())

    /** The folder in use. */
    val dirHandle: File
        get() = File(directory.path() ?: directoryDefault.absolutePath)

    override fun toString(): String {
        // Also evaluates resolveValue() again through isDefault.
        return "PrefSetDirectory [key: ${key()}, value: ${resolveValue()}, isDefault: ${isDefault}]"
    }

    enum class Type {
        PRIVATE_DATA_ONLY,
        REQUIRE_STORAGE_MANAGER,
        UNLIMITED;
    }
}
