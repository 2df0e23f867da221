package app

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import o.AppContext
import o.DirRef
import o.DirectoryMover
import o.EmptyStateItem
import o.ErrorResult
import o.LoadState
import o.PrefSetDirectory
import o.ResourceUtils
import o.ResultReporter
import o.SafetyViewModel
import o.UiText
import java.io.File

/**
 * Model of the file manager's page 10 (PageMoveCustom): the folder setting chosen on the page
 * ([state]: Success lists the settings, Ready holds the [Selection] whose places are offered) and
 * the move of its data ([transfer]) to another place or back to its default, done by
 * o.DirectoryMover.moveDirectoryCustom.
 */
class MoveCustomModel : SafetyViewModel() {

    /** State of the page: back to the list with [reset]. */
    class State : MutableLiveData<LoadState<Selection>>(LIST) {
        fun reset() {
            value = LIST
        }
    }

    val state = State()

    /** State of the move: its progress (text and percent), Ready once done, Error when failed. */
    val transfer = MutableLiveData<LoadState<Pair<CharSequence, Int>>>()

    /** Works out the places of [pref]'s folder and the space its data needs, then offers them. */
    fun selectPref(pref: PrefSetDirectory) {
        state.value = LoadState.Loading()
        viewModelScope.launch(Dispatchers.IO) {
            state.postValue(LoadState.Ready(Selection(pref)))
        }
    }

    /** Moves the data of [pref] back to its default folder. */
    fun resetToDefault(pref: PrefSetDirectory) = runMove(pref) { reporter ->
        DirectoryMover.moveDirectoryCustom(pref, this, reporter)
    }

    /** Moves the data of [pref] into [target], which becomes its folder. */
    fun moveTo(pref: PrefSetDirectory, target: File) = runMove(pref) { reporter ->
        target.mkdirs()
        DirectoryMover.moveDirectoryCustom(pref, DirRef(target), this, reporter)
    }

    private fun runMove(pref: PrefSetDirectory, move: (ResultReporter) -> Unit) {
        state.reset()
        val text = ResourceUtils.getString(R.string.file_manager_move_custom)
        transfer.value = LoadState.Loading(Pair(text, 0))
        viewModelScope.launch(Dispatchers.IO) {
            val reporter = Reporter(text, pref.dirHandle.walkTopDown().count { it.isDirectory })
            try {
                move(reporter)
                val error = reporter.error
                transfer.postValue(if (error == null) LoadState.Ready(Pair(text, 100))
                        else LoadState.Error(EmptyStateItem.create(error.code, error.message)))
            } catch (e: Exception) {
                transfer.postValue(LoadState.Error(UiText.Plain(e.message ?: e.toString())))
            }
        }
    }

    /** Tells the page the share of the [total] folders moved; keeps the move's failure. */
    private inner class Reporter(private val text: CharSequence, private val total: Int) : ResultReporter {
        private var done = 0
        var error: ErrorResult? = null

        override fun setStatus(status: CharSequence) {}

        override fun onDirectoryStart(dir: DirRef) {}

        override fun onProgress(dir: DirRef) {
            done++
            transfer.postValue(LoadState.Loading(Pair(text, current())))
        }

        override fun current(): Int = (done * 100 / total.coerceAtLeast(1)).coerceAtMost(100)

        override fun fail(error: ErrorResult) {
            this.error = error
        }
    }

    /**
     * The places [pref]'s data may go: its default folder in the app's root, the app's private
     * folder on the device's storage ([file]) and on a removable card ([sdCardFile]), and where it
     * is now ([path]), with the space its data takes ([requiredSpace]).
     */
    class Selection(val pref: PrefSetDirectory) {
        private val context = AppContext.get()

        /** The app's private folder on the device's own storage. */
        val file: File = context.getExternalFilesDir(null) ?: context.filesDir

        /** The app's private folder on a removable card, null without one. */
        val sdCardFile: File? = context.getExternalFilesDirs(null).drop(1).firstOrNull { it != null }

        /** Path of the folder in use. */
        val path: String = pref.dirHandle.absolutePath

        /** Bytes the data of the folder takes. */
        val requiredSpace: Long = pref.dirHandle.walkTopDown().filter { it.isFile }.sumOf { it.length() }

        /** Storage of the default folder. */
        val defaultStorage = StorageInfo(pref.directoryDefault)

        /** The folder in use lies in the app's private folder of the device's storage. */
        val isInternal: Boolean = !pref.isDefault && isIn(path, file)

        /** The folder in use lies in the app's private folder of the card. */
        val isSdCardSelected: Boolean = !pref.isDefault && sdCardFile != null && isIn(path, sdCardFile)

        /** The default folder already lies in the app's private folder of the device's storage. */
        val hasInternalItem: Boolean = isIn(pref.directoryDefault.absolutePath, file)

        /** The default folder already lies on the card. */
        val isSdCard: Boolean = sdCardFile != null && isIn(pref.directoryDefault.absolutePath, sdCardFile)

        private fun isIn(path: String, dir: File) = File(path).absolutePath.startsWith(dir.absolutePath)
    }

    companion object {
        /** The page's list of folder settings. */
        @Suppress("UNCHECKED_CAST")
        private val LIST = LoadState.Success(Unit) as LoadState<Selection>
    }
}

/** Space of the storage that holds [file] (or would hold it). */
class StorageInfo(file: File) {

    /** Bytes free for the app. */
    val freeSpace: Long = generateSequence(file) { it.parentFile }.firstOrNull { it.exists() }?.usableSpace ?: 0L
}

/** Text of a loading state: its value when that is a text, else "loading". */
val LoadState.Loading<*>.text: CharSequence
    get() = value as? CharSequence ?: ResourceUtils.getString(R.string.loading)

/** Appends [text], [relSize] times the size, in [color] when given. */
fun SpannableStringBuilder.appendSpan(text: CharSequence, relSize: Float = 1f, color: Int? = null) {
    val start = length
    append(text)
    if (relSize != 1f) setSpan(RelativeSizeSpan(relSize), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    if (color != null) setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/** Sets the state to an error of [item]. */
fun <T> MutableLiveData<LoadState<T>>.setLoadState(item: EmptyStateItem) {
    value = LoadState.Error(item)
}

fun View.setPaddingStart(px: Int) = setPaddingRelative(px, paddingTop, paddingEnd, paddingBottom)

fun View.setPaddingEnd(px: Int) = setPaddingRelative(paddingStart, paddingTop, px, paddingBottom)
