package app

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dradenia.locus.core.R
import o.ResourceUtils
import org.greenrobot.eventbus.EventBus

/**
 * Model of a file browser's content page: the sub-files it loads and the downloads it starts.
 */
class FileBrowserContentModel : ViewModel() {

    private val subFiles = MutableLiveData<LoadResult<Array<FileItem>>>(LoadResult.Idle)

    fun getSubFiles(): LiveData<LoadResult<Array<FileItem>>> = subFiles

    /**
     * Downloads [files] of [source] and posts the end as a [FileBrowserEvents.DownloadEvent]. Files
     * of the device's storage are here already; no cloud storage is reached in this build, so a
     * download from one fails.
     */
    fun downloadFiles(source: BrowserSource, files: Array<FileItem>) {
        val local = source.getAccess().isLocal()
        EventBus.getDefault().post(FileBrowserEvents.DownloadEvent(
            FileBrowserEvents.Result(local),
            if (local) null else ResourceUtils.getString(R.string.nothing_to_display)))
    }
}

/**
 * Source of a file browser's list: [content] as in [common.SourceNames], 0 the device's storage.
 */
class BrowserSource(val content: Int) {

    fun getAccess(): Access = Access(content == 0)

    /** Access to the source's files: only the device's storage is reached and written. */
    class Access(private val local: Boolean) {

        fun isLocal(): Boolean = local

        fun isWritable(): Boolean = local
    }
}
