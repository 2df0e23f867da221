package com.dradenia.locus.features.tasksQueue.actions

import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import o.AppHolder
import o.BackupHelper
import o.BaseProgressElement as BaseAction
import okhttp3.Call
import o.CloudStorage
import o.ErrorResult
import o.LocalFile
import o.Logger
import app.NetworkUtils
import o.currentValue
import o.StorageEntry
import o.ResourceUtils
import o.ByteReader
import o.ByteWriter
import o.ContextHolder
import o.FileUtils
import o.ExecuteResult as TaskResult
import java.io.File
import app.Logger4

class ActionUploadStorage : BaseAction {

    companion object {
        /** Logger tag for this class. */
        private const val TAG = "ActionUploadStorage"
    }

    /**
     * Flag if this upload is performed from Backup manager
     */
    var flagBackupManager = false

    /**
     * Flag if tasks should be stopped
     */
    override var paused = false
        set(value) {
            field = value
            // Any change of the flag cancels the in-flight upload call, if one exists, so pausing
            // stops the current transfer instead of waiting for it to finish.
            currentUploadCall?.cancel()
        }

    /**
     * Total size of all files.
     */
    private var totalSize = 0L

    /**
     * Currently uploaded size
     */
    private var uploadedSize = 0L

    /**
     * Pointer to folder into which upload should be done.
     */
    private var subDirectory = ""

    /**
     * Path of current uploaded file.
     */
    private var currentUploadFile = ""
    /**
     * Resume URI reported by the storage for the current file. It is passed back to uploadFile so
     * an interrupted upload can continue, and it is persisted with the task.
     */
    private var currentResumeUri = ""
    private var currentUploadCall: Call? = null

    /**
     * List of uploaded files.
     */
    val uploadedFiles = mutableListOf<StorageEntry>()

    /**
     * Storage entry into which upload should be performed.
     */
    private var storageEntry: StorageEntry? = null

    /**
     * List of files for upload.
     */
    private var localFiles: MutableList<LocalFile>? = null

    /**
     * If set to true if mobile network can be used for upload
     */
    private var useAllConnections = false

    /**
     * Flag if upload files should be overwritten
     */
    private var overwriteFiles = false

    /**
     * Default constructor.
     */
    constructor()

    /**
     * Standard constructor.
     * @param storageEntry target entry into which upload files
     * @param subDirectory name of sub-directory in the entry
     * @param filesToUpload list of files for upload
     */
    constructor(
        storageEntry: StorageEntry,
        subDirectory: String = "",
        filesToUpload: List<LocalFile>,
        useAllConnections: Boolean = false,
        overwriteFiles: Boolean = false
    ) {
        this.storageEntry = storageEntry
        this.subDirectory = subDirectory
        this.localFiles = filesToUpload.toMutableList()
        this.useAllConnections = useAllConnections
        this.overwriteFiles = overwriteFiles
    }

    override fun executeOld(): ErrorResult {
        // initial check of all non-optional input parameters
        Logger4.d("execute(), entry: $storageEntry, subDir: $subDirectory, localFiles: ${localFiles?.joinToString()}")
        val localEntry = storageEntry
        val filesForUpload = localFiles
        // An empty file list is treated as invalid input, the same as a missing list.
        if (localEntry == null || filesForUpload == null || filesForUpload.isEmpty()) {
            Logger4.e(null, "execute(), invalid entry")
            return ErrorResult.create(12541, "T:Invalid entry")
        }

        // check if storage is still valid
        val storage = CloudStorage.createStorage(localEntry.providerId())
        if (storage == null) {
            Logger4.e(null, "execute(), invalid factory instance for ${localEntry.providerId()}")
            return ErrorResult.create(
                12575,
                "T:Unable to identify Cloud storage. Please try upload again manually"
            )
        }

        // check if we are still logged in
        if (storage.session().isLoggedIn() && !storage.session().isValid()) {
            val task = task!!
            if (task.isCancelled) {
                storage.session().logout(ContextHolder.get())
            }
            return ErrorResult.create(12576, ResourceUtils.get(R.string.valid_login_required))
        }

        // check if wi-fi is available
        if (!useAllConnections && o.PrefsRegistry.miscUploadOverWifiOnly.currentValue() && !NetworkUtils.isConnectedWifi()) {
            Logger4.d("execute(), wi-fi required, but not available")
            // A missing Wi-Fi connection pauses the action with code 10099, the same code the
            // exception handler treats as a pause.
            task?.finish(2, true)
            paused = true
            return ErrorResult.create(10099, ResourceUtils.get(R.string.problem_with_internet_connection))
        }

        // reset all values
        uploadedSize = 0L
        // Reset so a re-run after pause or failure does not add sizes twice.
        totalSize = 0

        // determine total size of files
        for (file in filesForUpload) {
            // Stored files use their recorded size, other files are measured on disk.
            totalSize += if (file.isStored) file.size else FileUtils.getSize(File(file.path))
        }

        try {
            // determine sub-directory and store for upload
            var uploadEntry: StorageEntry = localEntry
            if (subDirectory.isNotEmpty()) {
                // Empty segments are dropped, so "a//b/" creates or reuses "a" and then "b" inside
                // it.
                for (folder in subDirectory.split("/").filter { it.isNotEmpty() }) {
                    uploadEntry = createDirectory(storage, uploadEntry, folder)
                }
            }

            // process all files for upload
            for (file in filesForUpload) {
                if (file.isDirectory) {
                    uploadDirectory(storage, uploadEntry, file, false)
                } else {
                    uploadFile(storage, uploadEntry, file)

                    // upload also the related info file, if any
                    file.parent()?.child("${file.name()}.info")?.let { infoFile ->
                        uploadFile(storage, uploadEntry, infoFile)
                    }
                }
            }

            // notify backup manager if upload was performed by it
            if (flagBackupManager) {
                BackupHelper.onUploadFinished(storage, uploadEntry)
            }

            // provide finished without error
            return ErrorResult.success(message = ResourceUtils.get(R.string.process_successful))

        } catch (e: StorageException) {
            Logger4.e(e, "execute(), problem with upload of $localFiles, e: ${e.errorCode}, ${e.message}")
            // 10099 is handled as a connection problem, so the action is paused rather than ended.
            if (e.errorCode == 10099) {
                paused = true
            }
            return ErrorResult.create(e.errorCode, message = e.message ?: "", cause = e)
        }
    }

    /**
     * Create folder and directly return its storage entry instance.
     *
     * @param storage cloud storage where to create folder
     * @param parent parent into which new folder should be created
     * @param name name of folder to create
     * @return instance of [StorageEntry] created folder
     * @throws StorageException
     */
    private fun createDirectory(
        storage: CloudStorage,
        parent: StorageEntry,
        name: String
    ): StorageEntry {
        // Looking up the folder first means repeated or resumed runs reuse existing folders
        // instead of creating duplicates.
        return storage.getDirectoryContent(parent, name) ?: storage.createFolder(parent, name)
    }

    /**
     * Upload whole directory.
     *
     * @param storage cloud storage into which upload the folder
     * @param where pointer to storage entry in which action should be performed
     * @param folder folder for upload
     * @param createRootFolder if set to `true`, folder will be created as sub-directory
     * @throws StorageException
     */
    private fun uploadDirectory(
        storage: CloudStorage,
        where: StorageEntry,
        folder: LocalFile,
        createRootFolder: Boolean
    ) {
        // resolve folder for upload
        val uploadTo = if (createRootFolder) {
            createDirectory(storage, where, folder.displayName())
        } else where

        // do upload for all files inside
        val files = folder.listFiles()
        for (file in files) {
            if (file.isDirectory) {
                uploadDirectory(storage, uploadTo, file, true)
            } else {
                uploadFile(storage, uploadTo, file)
            }
        }
    }

    /**
     * Upload file into storage.
     *
     * @param storage cloudstorage into which upload the file
     * @param where pointer to storage entry in which to execute action
     * @param file file which should be uploaded
     * @throws StorageException
     */
    private fun uploadFile(storage: CloudStorage, where: StorageEntry, file: LocalFile) {
        Logger4.d("uploadFile($storage, ${where.id()}, $file)")

        // check if file for upload is the same
        if (currentUploadFile.isNotEmpty() && file.path != currentUploadFile) {
            Logger4.d("ActionUploadStorage", "uploadFile(${where.displayPath()}, ${file.path}), probably already uploaded file")
            return
        }

        // check if upload file exists in storage
        val diff = storage.checkFileExists(where, file)
        Logger4.d("ActionUploadStorage", "uploadFile(${where.displayPath()}, ${file.path}), exists, diff: ${diff.state}, overwrite: $overwriteFiles")
        if (diff.exists && diff.entry != null) {
            // if same file exists, check how to continue
            val filesAreTheSame = diff.state == CloudStorage.ExistenceState.EXISTS_NO_DIFF
            if (!filesAreTheSame || overwriteFiles) {
                // check if we should overwrite file, or delete it
                val deleteFile = if (filesAreTheSame) {
                    true
                } else {
                    diff.state == CloudStorage.ExistenceState.EXISTS_SIZE_DIFF
                }

                // delete current file
                if (deleteFile) {
                    if (!storage.deleteEntry(diff.entry!!.id())) {
                        throw StorageException("Unable to delete entry ${diff.entry?.name()}")
                    }
                }
            } else {
                // Identical file without overwrite: reuse the remote entry and count its size as
                // done, so progress and uploadedFiles still include it.
                uploadedFiles.add(diff.entry!!)
                uploadedSize += file.size
                return
            }
        }

        // perform upload
        currentUploadFile = file.path ?: ""
        val entry = storage.putFile(where, file, callback = object : CloudStorage.StorageCallback {
            override fun onResponse(response: String) {
                currentResumeUri = response
            }

            override fun onFailure(call: Call) {
                currentUploadCall = call
            }

            override fun onProgress(uploaded: Long, total: Long) {
                // Progress spans all files, for example 40 bytes done before, 10 of this file, 200
                // in total gives 25 %.
                val percent = (100.0 * ((uploadedSize + uploaded)) / totalSize).toInt()
                onProgressChanged(ResourceUtils.get(R.string.uploading), percent)
            }
        })

        // store uploaded entry
        uploadedFiles.add(entry)

        // inform about added size and step
        uploadedSize += file.size
        Logger4.d("ActionUploadStorage", "uploadFile(${where.displayPath()}, ${file.path}), result: true")

        // clear internal variables
        currentUploadFile = ""
        currentResumeUri = ""
        currentUploadCall = null
    }

    override fun execute(): TaskResult? = null


    /**********************************************************************************************
     * OBJECT READING AND WRITING
     *
     * Version changes:
     *
     * Version 2:
     * - added flag 'overwriteFiles'
     *
     * Version 3:
     * - added flag 'flagBackupManager'
     *
     **********************************************************************************************/

    override fun getVersion() = 3

    /**
     * Field order must match writeObject. Later fields are read only when the stored version
     * includes them.
     */
    override fun readObject(version: Int, r: ByteReader) {
        // storage entry
        r.readString().let {
            // An empty string leaves storageEntry null, which executeOld then rejects.
            if (it.isNotEmpty()) {
                storageEntry = StorageEntry.fromString(it)
            }
        }

        // directory
        subDirectory = r.readString()

        // local files
        val localFilesSize = r.readInt()
        // A count of 0 leaves localFiles null, matching writeObject, which writes 0 for a null
        // list.
        if (localFilesSize > 0) {
            localFiles = ArrayList()
            for (i in 0 until localFilesSize) {
                localFiles?.add(LocalFile(r.readString()))
            }
        }

        // upload file
        currentUploadFile = r.readString()
        currentResumeUri = r.readString()

        // if to use all connections
        if (version > 0) {
            useAllConnections = r.readBoolean()
        }

        // if to overwrite files
        if (version >= 2) {
            overwriteFiles = r.readBoolean()
        }

        // BackupManager flag
        if (version >= 3) {
            flagBackupManager = r.readBoolean()
        }
    }

    override fun writeObject(v: ByteWriter) {
        // storage entry
        v.writeString(storageEntry?.serialize())

        // sub-directory
        v.writeString(subDirectory)

        // local files
        localFiles?.let { list ->
            v.writeInt(list.size)
            for (folder in list) {
                // The persistent path is what readObject passes back to the LocalFile constructor.
                v.writeString(folder.persistentPath())
            }
        } ?: run {
            v.writeInt(0)
        }

        // upload file
        v.writeString(currentUploadFile)
        v.writeString(currentResumeUri)

        // if should be uploaded with all connections
        v.writeBoolean(useAllConnections)

        // if to overwrite files
        v.writeBoolean(overwriteFiles)

        // BackupManager flag
        v.writeBoolean(flagBackupManager)
    }
}
