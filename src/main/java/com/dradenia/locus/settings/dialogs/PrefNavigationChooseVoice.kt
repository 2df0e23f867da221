package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import o.ActivityBase
import o.AppContext
import o.AppInfo
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.ErrorLogger
import o.GuidanceEvents
import org.greenrobot.eventbus.EventBus
import o.FileUtils
import o.ImageUtils
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ResourceUtils

import app.StorageDirs
import o.StringUtils
import o.StringSplitter
import java.io.File
import java.util.Locale
import app.Logger4

/**
 * Dialog for choosing custom voice.
 */
class PrefNavigationChooseVoice : BasePreference(com.dradenia.locus.core.R.string.choose_voice,
        com.dradenia.locus.core.R.string.choose_voice_desc, "KEY_PREF_NAVIGATION_CHOOSE_VOICE") {

    /**
     * Completed location of voice that will be loaded ('select voice')
     */
    var lastVoiceBase: String? = null
        private set

    /**
     * Location of all voices
     */
    private val voiceDir = File(AppInfo.DIR_EXT + "data/nav_audio/")

    init {
        // The persisted base is loaded at construction, so getValueText and the dialog see the
        // stored choice.
        onLoadValue(AppSettings.getInstance())
    }

    /**
     * @return `true` if user has selected some non-empty voice
     */
    fun hasVoice(): Boolean {
        // check value
        return StringUtils.isValid(lastVoiceBase)
    }

    /**
     * Set new voice base and mark preference as changed.
     */
    fun setVoiceBase(base: String?) {
        // Null is stored as "", which keeps the non-null assertion in saveValue from failing.
        lastVoiceBase = base ?: ""
        setPreferenceChanged(Unit, true, true)
    }

    /* SETTINGS */

    override fun loadValue(settingsEx: AppSettings) {
        lastVoiceBase = settingsEx.getString("KEY_S_LAST_VOICE_BASE", "")
    }

    override fun saveValue(settingsEx: AppSettings) {
        val base = lastVoiceBase
        // Every assignment in this class stores a non-null value, "" standing for no voice.
        settingsEx.setString("KEY_S_LAST_VOICE_BASE", base!!)
    }

    override fun onValueChanged() {
        AppContext.getGuidingContent().getVoiceHandler()?.reload()
    }

    /* DIALOG */

    /** Shows the dialog that chooses the voice over [host]. */
    fun showChooser(host: o.HostActivity) {
        val dialog = createDialog(host)
        dialog.bind(this, null)
        host.showDialog(dialog, "DIALOG_TAG_CHOOSE_VOICE")
    }

    public override fun createDialog(act: ActivityBase): PrefDialogUi<*> = PrefDialog()

    /**
     * "" and "TTS" are reserved bases. Any other value is read as a file name under voiceDir.
     */
    override fun getValueText(): CharSequence {
        when (lastVoiceBase) {
            "" -> return ResourceUtils.getS(com.dradenia.locus.core.R.string.no_voice)
            "TTS" -> return ResourceUtils.getS(com.dradenia.locus.core.R.string.text_to_speech)
        }

        // use name of the custom voice, or name of its file
        val file = File(voiceDir, lastVoiceBase!! + ".vif")
        val extra = parseVoiceNames(file)
        // Without a readable description, the .vif file name is shown instead.
        return if (extra == null) {
            file.name
        } else {
            extra[0]
        }
    }

    /**
     * Dialog for selecting voice.
     */
    class PrefDialog : PrefDialogUi<PrefNavigationChooseVoice>() {

        override fun createContent(bundle: Bundle?, factory: PrefNavigationChooseVoice): CustomDialog {
            val items = java.util.ArrayList<SpinnerItem>()

            // store selectedVoice we are using
            val selectedVoice = factory.lastVoiceBase

            // add NO SOUND voice
            items.add(SpinnerItem(0L) {
                setTitle(com.dradenia.locus.core.R.string.no_voice)
                setDescription(com.dradenia.locus.core.R.string.disable_navigation_voice)
                setIcon(com.dradenia.locus.core.R.drawable.ic_choose_profile_no)
                setSelected(selectedVoice == "")
            })

            // add text to speech voice
            items.add(SpinnerItem(1L) {
                setTitle(com.dradenia.locus.core.R.string.text_to_speech)
                setDescription(com.dradenia.locus.core.R.string.text_to_speech_desc)
                setIcon(com.dradenia.locus.core.R.drawable.ic_choose_profile)
                setSelected(selectedVoice == "TTS")
            })

            // add custom voices
            val vifs = FileUtils.listFiles(factory.voiceDir, ".vif")
            // Sorting keeps the list order, and so the ids, the same while the folder contents
            // stay the same.
            vifs.sort()

            // Ids 0 and 1 are reserved for "no voice" and TTS, so custom voices start at i + 2.
            // Skipped files leave gaps in the ids.
            for (i in vifs.indices) {
                val vifFile = vifs[i]

                // check validity of the voice
                val customVoice = CustomVoiceFile(vifFile, factory.voiceDir)
                if (!customVoice.zipFile.exists()) {
                    continue
                }

                // load a description
                val tempItem = customVoice
                // Voices whose .vif has no readable content are left out of the list.
                val voiceNames = parseVoiceNames(tempItem.baseFile) ?: continue

                // add item
                items.add(SpinnerItem((i + 2).toLong()) {
                    setTitle(voiceNames[0])
                    setDescription(voiceNames[1])
                    if (tempItem.bmpFile.exists()) {
                        val bmp = BitmapFactory.decodeFile(tempItem.bmpFile.absolutePath)
                        // size of the icon
                        val dpi = try {
                            Class.forName("o.\u028b\u01c3").getMethod("\u01c3", Float::class.javaPrimitiveType)
                                    .invoke(null, 40.0f) as Float
                        } catch (e: Throwable) {
                            // The exception's cause, when present, is rethrown instead of the
                            // reflection wrapper.
                            throw e.cause ?: e
                        }
                        setIcon(ImageUtils.resize(bmp, dpi.toInt()))
                    } else {
                        setIcon(com.dradenia.locus.core.R.drawable.ic_choose_profile)
                    }
                    // manage selected item
                    setSelected(StringUtils.isValid(selectedVoice) &&
                            tempItem.baseFile.name.lowercase(Locale.ROOT).replace(".vif", "") == selectedVoice)
                    setExtra(tempItem)
                })
            }

            // prepare menu list
            val view = MenuListBuilder(requireContext()) {
                initList(this, items, factory)
            }.createView()

            val b = CustomDialog.Builder(requireContext(), true)
                    .setSize(CustomDialog.Size.MIDDLE)
                    .setTitle(com.dradenia.locus.core.R.string.choose_voice, com.dradenia.locus.core.R.drawable.ic_choose_profile)
                    .setView(view, true)
            return b.create()
        }

        private fun initList(out: MenuListBuilder, items: java.util.ArrayList<SpinnerItem>,
                factory: PrefNavigationChooseVoice) = out.apply {
            setItems(items, scrollable = true)
            showDividers()
            showSelection()
            setOnItemClickListener(object : MenuAdapter.ItemClickListener {
                override fun onItemClick(adapter: MenuAdapter, item: SpinnerItem, position: Int) {
                    // Item ids route the click: 0 clears the voice, 1 selects TTS, anything else
                    // prepares the custom voice stored as extra.
                    if (item.getId() == 0L) {
                        factory.setVoiceBase("")
                        // Choosing no voice reports success but sends no VOICE_SET event, unlike
                        // TTS and custom voices.
                        ErrorLogger.notifySuccess()
                    } else if (item.getId() == 1L) {
                        factory.setVoiceBase("TTS")
                        sendVoiceSetEvent()
                    } else if (item.getExtra() != null) {
                        factory.prepareVoiceFile((item.getExtra() as CustomVoiceFile).baseFile, true)
                    }

                    // close this dialog
                    this@PrefDialog.dismiss()
                }
            })
            setItemMenuListener(object : MenuAdapter.ItemMenuListener {
                override fun showMenu(item: SpinnerItem, anchorView: View) {
                    // show popup menu
                    val menu = PopupMenuEx(this@PrefDialog.context!!, anchorView)
                    menu.addItem(0L, com.dradenia.locus.core.R.string.delete,
                            com.dradenia.locus.core.R.drawable.ic_delete) {
                        // delete voice files
                        (item.getExtra() as CustomVoiceFile).deleteFiles()

                        // remove item from list and notify adapter
                        val index = items.indexOf(item)
                        items.remove(item)
                        out.getAdapter()?.notifyItemRemoved(index)

                        // inform about click being handled
                        true
                    }
                    menu.show()
                }

                override fun canShowMenu(item: SpinnerItem): Boolean {
                    // Only custom voices carry a CustomVoiceFile extra, so the two built-in
                    // entries never offer delete.
                    return item.getExtra() is CustomVoiceFile
                }
            })
        }

    }

    private class CustomVoiceFile(val baseFile: File, voiceRootDir: File) {
        val zipFile: File
        val bmpFile: File

        init {
            // Companion names come from the lowercased .vif name with every ".vif" replaced, e.g.
            // "Czech.VIF" gives "czech.zip" and "czech.bmp", so on case-sensitive storage those
            // files must be lowercase.
            zipFile = File(voiceRootDir, baseFile.name.lowercase(Locale.ROOT).replace(".vif", ".zip"))
            bmpFile = File(voiceRootDir, baseFile.name.lowercase(Locale.ROOT).replace(".vif", ".bmp"))
        }

        fun deleteFiles() {
            FileUtils.deleteFile(baseFile)
            FileUtils.deleteFile(zipFile)
            FileUtils.deleteFile(bmpFile)
        }
    }

    /* LOAD DATA */

    /**
     * Load and prepare voice, optionally based on file value.
     *
     * @param voiceFileInput base voice file that should be loaded
     * @param loadData       if we should notify about the result
     */
    private fun prepareVoiceFile(voiceFileInput: File?, loadData: Boolean): Boolean {
        try {
            // check if choose "custom data", but using some previously downloaded
            val voiceFile = voiceFileInput
            if (voiceFile != null && voiceFile.exists()) {
                // The base is lowercased too, e.g. "Czech.vif" gives "czech", and unzipVoice then
                // looks for "czech.vif" and "czech.zip" in voiceDir.
                val voiceBase = voiceFile.name.lowercase(Locale.ROOT).replace(".vif", "")

                // we have valid data, use them
                if (unzipVoice(voiceBase)) {

                    if (loadData) {
                        // success, data are ready
                        sendVoiceSetEvent()
                        ErrorLogger.notifySuccess()
                    }

                    // return final voice value
                    return true
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "PrefNavigationChooseVoice", "prepareVoiceFile($voiceFileInput, $loadData)")
        }

        // if we are here, no voice loaded
        setVoiceBase("")

        // notify about failed loading
        if (loadData) {
            ErrorLogger.notifyFailure()
        }
        return false
    }

    /**
     * Load voice file from custom instructions.
     * @param voiceBase base name of instruction package without extension
     * @return true if we successfully loaded voice
     */
    private fun unzipVoice(voiceBase: String): Boolean {
        val vifFile = File(voiceDir, "$voiceBase.vif")
        val zipFile = File(voiceDir, "$voiceBase.zip")
        if (vifFile.exists() && zipFile.exists()) {

            // try to extract file
            val outDir = File(StorageDirs.getDirectory(StorageDirs.DirType.NAV_AUDIO), "$voiceBase/")
            // An archive that yields no files counts as a failed load.
            val files = UtilsZip.unzip(zipFile, outDir, true)

            // check unzipped files
            if (files.size > 0) {
                // mark as ok
                setVoiceBase(voiceBase)
                return true
            }
            // The base is not reset here. prepareVoiceFile resets it to "" after this returns
            // false.
            return false
        }

        // mark as failed
        setVoiceBase("")
        return false
    }

    companion object VoiceHelper {

        /**
         * The first line is read as "description - name", e.g. "Czech - Jana" gives name "Jana"
         * and description "Czech". Only the first '-' splits, so "a-b-c" gives name "b-c". Without
         * '-', the whole line is the name and the description is empty. Empty or unreadable files
         * return null.
         */
        private fun parseVoiceNames(file: File): Array<String>? {
            // load data
            val data = FileUtils.readBytes(file)
            if (data == null || data.isEmpty()) {
                return null
            }

            // split data to lines
            val sPref = String(data, Charsets.UTF_8)
            val lines = StringSplitter.split(sPref, "\n")
            if (lines.isEmpty()) {
                return null
            }

            // load name (use just string after '-' symbol (if exists))
            var voiceName = lines[0]
            if (voiceName.contains("-")) {
                voiceName = voiceName.substring(voiceName.indexOf("-", 0) + 1)
            }
            // Trimming drops every char up to a space, control characters included, like Java's
            // String.trim().
            val name = voiceName.trim { it <= ' ' }

            // load description (use just string before '-' symbol (if exists))
            var voiceDesc = ""
            if (lines[0].contains("-")) {
                voiceDesc = lines[0].substring(0, lines[0].indexOf("-", 0))
            }
            val desc = voiceDesc.trim { it <= ' ' }

            // return voice names
            return arrayOf(name, desc)
        }

        private fun sendVoiceSetEvent() {
            // send event about changed voice
            EventBus.getDefault().post(GuidanceEvents.VoiceSet())
        }
    }
}
