package o

import android.app.Activity
import com.dradenia.locus.core.R
import java.io.File

object DirectoryMover {

    // ROOT MOVE PROGRESS SETTINGS
    val rootMoveInProgress = BoolSetting("KEY_B_ROOT_MOVE_IN_PROGRESS", false)
    val rootMoveSource = StringSetting("KEY_S_ROOT_MOVE_SOURCE", "")
    val rootMoveTarget = StringSetting("KEY_S_ROOT_MOVE_TARGET", "")
    val rootMoveAlsoCustomMapsVector = BoolSetting("KEY_B_ROOT_MOVE_ALSO_CUSTOM_MAPSVECTOR", false)
    val rootMoveAlsoCustomSrtm = BoolSetting("KEY_B_ROOT_MOVE_ALSO_CUSTOM_SRTM", false)

    @JvmField
    val rootMoveFlags: Int = BoolSetting.FLAGS or BoolSetting.FLAGS or StringSetting.FLAGS or
            StringSetting.FLAGS or BoolSetting.FLAGS

    fun isLegacy(): Boolean {
        // Always false here.
        return false
    }

    /**
     * Reset active parameters to default settings.
     */
    fun resetState() {
        // clear route contacts
        RouteContact.clearAll()

        // clear tile cache group
        TileCacheManager.cleanAll()

        // disable packs
        PackFlag.setCategoryEnabled(RouteContact.get(RouteContact.Type.GEOTAGGED_PHOTOS), false)
        PackFlag.setCategoryEnabled(RouteContact.get(RouteContact.Type.HTTP), false)
        PackFlag.setCategoryEnabled(RouteContact.get(RouteContact.Type.IMAGES_DEPRECATED), false)
        PackFlag.setCategoryEnabled(RouteContact.get(RouteContact.Type.IMAGES_INT), false)
    }

    /**
     * @return root name
     */
    fun rootName(): String {
        var appName = AppInfo.getAppName()
        // Only this exact name gets the suffix, giving "Locus Map 4". Any other name is returned
        // unchanged.
        if (appName == "Locus Map") {
            appName += " 4"
        }

        return appName
    }

    /**
     * @return name of alternative app
     */
    val alternativeAppName: String
        get() = Strings.text(R.string.param_A11_alternative_app_name)

    /**
     * @return data path to alternative app
     */
    fun getAlternativeAppDataPath(): String {
        // get package name
        val packageName = Strings.text(R.string.param_A11_alternative_app_data_package)
        // Every way of not finding the app returns an empty string, so callers can test for
        // emptiness alone.
        if (StringUtils.isBlank(packageName)) {
            return ""
        }

        // check app
        val pi = IntentResolver.resolve(ContextHolder.get(), packageName) ?: return ""
        // find data path of the app
        val ip = PointLoader.find(ContextHolder.get(), pi)
        // A found app with a blank path counts as not found.
        if (ip != null && !StringUtils.isBlank(ip.path())) {
            val dl = DebugLog.get()
            if (dl.isWarn) {
                dl.warn("getAlternativeAppDataPath(), found: " + ip.path())
            }
            return ip.path()
        }
        return ""
    }

    /**
     * Validate if application has access to files on target location.
     */
    fun validateMergeSource(tagger: ActivityHost, path: String, nSource: Int): ErrorResult {
        // check if path is blank, if yes ask for whole access
        if (StringUtils.isBlank(path)) {
            // With no path there is nothing to check. Whole-storage access is requested and an
            // empty result is returned.
            StoragePermissions.request(tagger as Activity, nSource)
            return ErrorResult.success()
        }

        val source = FileEntry(File(path))

        // A storage root always gets the picker and an empty result, even when access may already
        // exist.
        if (source.isStorageRoot) {
            // if this is storage root, show picker for whole access
            StoragePermissions.requestFor(tagger as Activity, nSource, source.path())
            return ErrorResult.success()

        } else if (source.isDirectory()) {
            if (StoragePermissions.hasAccess(tagger as Activity, nSource, source.path())) {
                return ErrorResult.success()
            }
        }

        // Reached for a path that is not a directory, or a directory without granted access.
        return ErrorResult(12525, setup = { res ->
            // show icon
            res.icon = R.drawable.ill_page_merge_known
            // set generic message
            res.title = Strings.text(R.string.file_manager_merge_from_info_01)
            // set description
            res.message = Strings.text(R.string.file_manager_merge_from_detect_dir_problem_X,
                    rootName())
        })
    }


    /**
     * Perform actions with specified paths.
     *
     * @param source source directory
     * @param target target directory
     * @param moveMode move mode
     * @param receiver result receiver
     * @param start_msg text of the progress
     * @param canContinue returns false once the task should stop
     */
    fun directoryAction(source: DirRef, target: DirRef, moveMode: TransferMode,
            receiver: ResultReporter, start_msg: CharSequence, canContinue: () -> Boolean) {
        val dl = DebugLog.get()
        if (dl.isDebug) {
            dl.debug("directoryAction($source, $target, $moveMode, $receiver, $start_msg, $canContinue)")
        }

        // check target location
        if (!target.exists() || !target.isDirectory) {
            // Nothing is started and no progress is registered unless the target is an existing
            // directory.
            val msg = Strings.text(R.string.invalid_value, target.name)
            receiver.fail(ErrorResult.create(12523, message = msg))
            return
        }

        val pg = ProgressText(start_msg)
        ActiveTasks.begin(pg)

        // inform client
        val analyze = Strings.text(R.string.analyze)
        receiver.setStatus(analyze)
        try {

            val isMove = moveMode == TransferMode.MOVE

            // try to MOVE or COPY content
            FileOps.moveDirectory(source, target, object : PackFlag.TransferCallback<DirRef>() {

                override fun onCheck(srDirectory: DirRef, trDirectory: DirRef): Boolean {
                    // check for break
                    if (!canContinue()) {
                        // This is polled before each directory, so a stop request is seen at the
                        // next directory.
                        return false
                    }

                    // report processed directory
                    receiver.onDirectoryStart(trDirectory)

                    return true
                }

                override fun onMove(srDirectory: DirRef, trDirectory: DirRef) {
                    // force to delete old directory if in MOVE mode
                    if (isMove) {
                        // In MOVE mode each source directory is deleted as soon as it has been
                        // transferred, before its progress is reported.
                        FileOps.deleteDirectory(srDirectory)
                    }

                    // show rename progress
                    receiver.onProgress(trDirectory)
                    // This follows onProgress, so the progress text shows the directory just
                    // reported.
                    pg.update(receiver.current())

                }
            })

            // check interrupted
            if (!canContinue()) {
                val dlWarn = DebugLog.get()
                if (dlWarn.isWarn) {
                    dlWarn.warn("moveDirectory(), task interrupted")
                }
                receiver.fail(ErrorResult.create(12524, message = "T:Process interrupted"))
                return
            }

            // in MOVE mode, delete the source directory
            if (isMove) {
                receiver.setStatus(Strings.text(R.string.deleting_data))
                // The source root is removed only after the whole walk finished without a stop.
                if (!FileOps.tryDelete(source)) {
                    // cannot delete old dir
                    val msg = Strings.text(R.string.unable_to_delete_directory_X, source.name)
                    receiver.fail(ErrorResult.create(12522, message = msg))
                    return
                }
            }

        } finally {
            // The progress entry ends on every exit path, including early failures and exceptions.
            ActiveTasks.end(pg)
        }
    }


    /**
     * MOVE whole default directory from one location to another.
     *
     * @param storeSource  source directory
     * @param storeTarget  target directory
     * @param model model
     * @param receiver the  receiver
     */
    fun moveRootDir(storeSource: FileEntry, storeTarget: FileEntry, model: SafetyViewModel,
            receiver: ResultReporter) {
        // validate target
        if (!StorageRoot.isValid(storeTarget.file)) {
            receiver.fail(ErrorResult.create(12520))
            return
        }

        // This starts with blank text. directoryAction then sets its own status.
        ProgressHelper.get().show("")

        // perform directory action
        directoryAction(DirRef(storeSource.file),
                DirRef(storeTarget.file), TransferMode.MOVE, receiver,
                Strings.text(R.string.file_manager_set_root_dir), { !model.isStopped })
    }


    /**
     * MOVE directory set to sub directory.
     *
     * @param setType directory set type
     * @param target target of directory set type
     */
    fun moveDirectorySet(setType: PrefSetDirectory, target: DirRef) {
        val dl = DebugLog.get()
        if (dl.isDebug) {
            dl.debug("moveDirectorySet($setType, $target)")
        }

        // save results to settings
        DirectorySetStore.save(setType, target)
    }


    /**
     * For pack which was previously in RootDir and is now in CustomDir.
     *
     * @param setType directory set type
     * @param target target directory
     * @param model model
     * @param receiver result receiver
     */
    fun moveDirectoryCustom(setType: PrefSetDirectory, target: DirRef, model: SafetyViewModel,
            receiver: ResultReporter) {
        val dl = DebugLog.get()
        if (dl.isDebug) {
            dl.debug("moveDirectoryCustom($setType, $target, $receiver)")
        }

        // The source is taken before the settings change.
        val source = setType.source()

        // save results to settings
        DirectorySetStore.save(setType, target)

        // perform directory action
        directoryAction(source, target, TransferMode.MOVE, receiver,
                Strings.text(R.string.file_manager_move_custom), { !model.isStopped })
    }

    /**
     * Move directory set from its current location to the default one.
     *
     * @param setType directory set type
     * @param model model
     * @param receiver result receiver
     */
    fun moveDirectoryCustom(setType: PrefSetDirectory, model: SafetyViewModel,
            receiver: ResultReporter) {
        val dl = DebugLog.get()
        if (dl.isDebug) {
            dl.debug("moveDirectoryCustom(" + setType + ", " + receiver + ")")
        }

        // get source path
        val source = setType.source()

        // reset directory set in settings
        DirectorySetStore.save(setType, null)

        // default location as target
        val target = DirRef(setType.defaultPath())

        // perform directory action
        directoryAction(source, target, TransferMode.MOVE, receiver,
                Strings.text(R.string.file_manager_move_custom), { !model.isStopped })
    }


    /**
     * Type of operation executed with directory.
     *
     */
    enum class TransferMode {

        /**
         * Only MOVE deletes source directories. COPY leaves the source in place.
         */
        MOVE, COPY
    }
}
