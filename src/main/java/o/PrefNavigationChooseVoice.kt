/*
 * Lets the user pick the navigation voice: none, text-to-speech, or a custom voice kept as a .vif
 * index file with a matching .zip archive and an optional .bmp icon in the nav_audio folder. The
 * choice lives in selectedVoice as "" for none, "TTS", or the lower-cased base name of a custom
 * voice, and is saved under KEY_S_LAST_VOICE_BASE. VoiceFactory builds a dialog list from that
 * folder. Clicking a custom entry runs prepareVoiceFile, which calls installVoice to unzip the
 * archive and record the base name, then updates the profile and fires voice events. parseName
 * turns the first line of a .vif file into the title and description used by both the list and the
 * summary.
 */
package o

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.R
import java.io.File
import java.util.ArrayList
import java.util.Locale
import app.Logger4

class PrefNavigationChooseVoice : PrefCollector(R.string.choose_voice,
        R.string.choose_voice_desc, "KEY_PREF_NAVIGATION_CHOOSE_VOICE") {

    /**
     * Current selected entry. Can be one of special strings, or simple base of
     * this object.
     */
    private var selectedVoice: String? = null
    /**
     * Folder that is scanned for .vif, .zip and .bmp files. It is separate from the folder
     * installVoice extracts into.
     */
    private val voiceDir: File = File(AppPaths.rootDir + "data/nav_audio/")

    /**
     * Runs load against the default settings at construction, before any getter or the dialog
     * reads the selection.
     */
    init {
        load(AppSettings.getDefault())
    }

    /**
     * Get current selection.
     */
    fun getVoice(): String? {
        return selectedVoice
    }

    /**
     * Set selection and notify about the change.
     */
    fun setVoice(value: String?) {
        // A null value is stored as "", so getSummary and the list treat it as "no voice".
        selectedVoice = value ?: ""
        notifyChange(Unit, true, true)
    }

    /**
     * Groups one voice's three files. The .zip and .bmp names are built from the lower-cased .vif
     * name, so "Alto.VIF" gives "alto.zip" and "alto.bmp" in voiceRootDir.
     */
    private class VoiceEntry(val base: File, voiceRootDir: File) {
        val zip: File = File(voiceRootDir, base.name.toLowerCase(Locale.ROOT)
                .replace(".vif", ".zip"))
        val bmp: File = File(voiceRootDir, base.name.toLowerCase(Locale.ROOT)
                .replace(".vif", ".bmp"))

        /**
         * Delete current entry.
         */
        fun delete() {
            // Removes all three files independently, so a missing .bmp does not stop the .vif and
            // .zip from being deleted.
            FileUtils2.deleteFile(base)
            FileUtils2.deleteFile(zip)
            FileUtils2.deleteFile(bmp)
        }
    }

    /**
     * Access on separate variables through storage.
     */
    override fun loadData(storage: AppSettings) {
        // A missing key yields "", which means no voice.
        selectedVoice = storage.getString("KEY_S_LAST_VOICE_BASE", "")
    }

    override fun saveData(storage: AppSettings) {
        storage.putString("KEY_S_LAST_VOICE_BASE", selectedVoice!!)
    }

    override fun performAction() {
        val act = AppContext3.getInstance().getMainActivity() ?: return
        act.activityResultRegistry
    }

    override fun createAdapter(screen: PrefScreen): PrefCollectorAdapter<*> {
        return VoiceFactory()
    }

    override fun getSummary(): CharSequence {
        // "" and "TTS" map to fixed strings. Any other value is read as a base name: "alto" reads
        // voiceDir/alto.vif and shows its parsed label, or falls back to "alto.vif" when the file
        // is empty or unreadable.
        return when (selectedVoice) {
            "" -> ResourceUtils.getString(R.string.no_voice)
            "TTS" -> ResourceUtils.getString(R.string.text_to_speech)
            else -> {
                val vf = File(voiceDir, selectedVoice!! + ".vif")
                parseName(vf)?.get(0) ?: vf.name
            }
        }
    }

    /**
     * Returns true only when the file exists and installVoice succeeds. Profile updates and events
     * fire only when installProfile is set.
     */
    private fun prepareVoiceFile(file: File?, installProfile: Boolean): Boolean {
        try {
            if (file != null && file.exists()) {
                if (installVoice(file.name.toLowerCase(Locale.ROOT).replace(".vif", ""))) {
                    if (installProfile) {
                        notifyChanged()
                        NavVoiceEvents.onVoiceChanged()
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            Logger4.e(e, "PrefNavigationChooseVoice", "prepareVoiceFile($file, $installProfile)")
        }

        // Reached on a missing file, a failed install or an exception. The selection is reset to
        // none, so a half-installed voice is never left selected.
        setVoice("")
        if (installProfile) {
            NavVoiceEvents.onVoiceFailed()
        }
        return false
    }

    /**
     * voiceName is the lower-cased base without ".vif". Both the index and the archive must exist
     * before anything is extracted.
     */
    private fun installVoice(voiceName: String): Boolean {
        // prepare file paths
        val voiceIndex = File(voiceDir, voiceName + ".vif")
        val voiceData = File(voiceDir, voiceName + ".zip")

        // fail-fast
        if (!voiceIndex.exists() || !voiceData.exists()) {
            setVoice("")
            return false
        }

        // This local shadows the voiceDir field. Extraction targets the NAV_AUDIO directory, in a
        // subfolder named after the voice.
        val voiceDir = AppDirectories.getDir(AppDirectories.DirType.NAV_AUDIO)

        // extract data from zip file into new folder
        val isOk = (UtilsZip.unzip(voiceData, File(voiceDir, voiceName + '/'), true).size > 0)
        // The install counts as successful only if unzip reported at least one extracted entry,
        // and only then is the base name stored.
        if (isOk) {
            // save name into preferences
            setVoice(voiceName)
        }

        // we're finished
        return isOk
    }

    /**
     * Builds the selection dialog. Item id 0 is "no voice", id 1 is TTS, and custom voices use ids
     * from 2 upward. The click handler depends on these ids.
     */
    class VoiceFactory : PrefCollectorAdapter<PrefNavigationChooseVoice>() {

        override fun createView(bundle: Bundle?, pref: PrefNavigationChooseVoice): DialogPanel {
            // prepare voices list
            val dataVoices = ArrayList<ListItem>()
            // Read once, so the selection marks reflect the state when the dialog was opened.
            val selectedVoice = pref.getVoice()

            // create disable voice
            dataVoices.add(ListItem(0L) {
                titleRes = R.string.no_voice
                text = R.string.disable_navigation_voice
                icon = R.drawable.ic_choose_profile_no
                isSelectedSafe = (selectedVoice == "")
            })

            // create text to speech voice
            dataVoices.add(ListItem(1L) {
                titleRes = R.string.text_to_speech
                text = R.string.text_to_speech_desc
                icon = R.drawable.ic_choose_profile
                isSelectedSafe = (selectedVoice == "TTS")
            })

            // add all custom voices
            val voices = FileUtils2.listFiles(pref.voiceDir, ".vif").apply {
                sort()
            }
            // Ids are idx + 2 over the sorted .vif list. A skipped file leaves a gap in the ids,
            // but ids never collide with 0 or 1.
            for (idx in voices.indices) {
                // parse voice data
                val voice = PrefNavigationChooseVoice.VoiceEntry(voices[idx], pref.voiceDir)
                // A .vif file without its .zip is not listed, and neither is one whose first line
                // cannot be parsed.
                if (voice.zip.exists()) {
                    val info = parseName(voice.base) ?: continue

                    // add item into storage
                    dataVoices.add(
                            ListItem(idx + 2L) {
                                // info[0] is the part after the first "-", and info[1] is the part
                                // before it.
                                title = info[0]
                                text = info[1]

                                // bitmap icon
                                if (voice.bmp.exists()) {
                                    // A .bmp file becomes a scaled icon; without one, the generic
                                    // profile drawable is used.
                                    val bitmap = BitmapFactory.decodeFile(voice.bmp.absolutePath)
                                    // icon size, resolved at runtime
                                    val size = try {
                                        Class.forName("o.access\$300")
                                                .getMethod("read", Float::class.javaPrimitiveType)
                                                .invoke(null, 40.0f) as Float
                                    } catch (e: Throwable) {
                                        throw e.cause ?: e
                                    }
                                    icon = ImageUtils.toIcon(bitmap, size.toInt())
                                } else {
                                    icon = R.drawable.ic_choose_profile
                                }
                                // A custom entry is marked selected when its lower-cased file name
                                // without ".vif" equals the stored base, so "alto" matches
                                // "alto.vif" but not "alto2.vif".
                                isSelectedSafe = StringHelper.isValid(selectedVoice) &&
                                        voice.base.name.toLowerCase(Locale.ROOT).replace(".vif", "") == selectedVoice

                                // store voice
                                tag = voice
                            }
                    )
                }
            }

            val rv = ItemListBuilder(requireHostContext()) {
                setItems(dataVoices, allowSearch = true)
                dataChange()
                attachBinder()

                // done click - selection
                itemClick = object : ListItemAdapter.OnItemClickListener {
                    override fun onItemClick(parent: ListItemAdapter, item: ListItem, position: Int) {
                        // Built-in choices only store the value and notify. Custom entries go
                        // through prepareVoiceFile, which unzips the voice and notifies only if
                        // that works.
                        if (item.id == 0L) {
                            pref.setVoice("")
                            notifyChanged()
                            NavVoiceEvents.onVoiceChanged()
                        } else if (item.id == 1L) {
                            pref.setVoice("TTS")
                            notifyChanged()
                            NavVoiceEvents.onVoiceChanged()
                        } else if (item.tag != null) {
                            // Only custom entries carry a VoiceEntry tag, so this cast holds for
                            // every item that reaches this branch.
                            val entry = item.tag as PrefNavigationChooseVoice.VoiceEntry
                            pref.prepareVoiceFile(entry.base, true)
                        }

                        // close
                        this@VoiceFactory.close()
                    }
                }

                // done context menu
                itemMenuOwner = object : ListItemAdapter.HolderMenu {
                    override fun hasMenu(item: ListItem): Boolean {
                        return item.tag is PrefNavigationChooseVoice.VoiceEntry
                    }

                    override fun showMenu(item: ListItem, v: View) {
                        // prepare helper
                        ContextMenuHelper(this@VoiceFactory.getHostContext()!!, v).apply {

                            // add delete function
                            addItem(0L, R.string.delete, R.drawable.ic_delete) {
                                // delete content
                                val itemData = item.tag as PrefNavigationChooseVoice.VoiceEntry
                                itemData.delete()
                                // The index must be taken before remove, because the adapter is
                                // told which position disappeared.
                                val index = dataVoices.indexOf(item)
                                dataVoices.remove(item)

                                // remove data
                                getAdapter()?.onItemRemoved(index)
                                return@addItem true
                            }

                            // show menu
                            show()
                        }

                    }
                }
            }.createView()

            // Wraps the built list view in a medium-sized dialog with a title and icon.
            return DialogPanel.Builder(getHostContext(), true)
                    .setSize(DialogPanel.Size.MIDDLE)
                    .setTitle(R.string.choose_voice, R.drawable.ic_choose_profile)
                    .setContent(rv, true)
                    .build()
        }
    }

    companion object {
        const val VERSION = 8

        /**
         * Method called when voice is changed.
         */
        private fun notifyChanged() {
            // Loads the current profile and applies a VOICE_SET change. Both the list click and
            // prepareVoiceFile use it.
            ProfileUpdater(ProfileLoader(ProfileSource()).load())
                    .update(ProfileChange.Type.VOICE_SET)
        }

        /**
         * Parse voice data.
         */
        private fun parseName(vf: File): Array<String>? {
            // load voice data
            val data = FileUtils2.readBytes(vf)
            // An empty or unreadable file yields null, and callers then skip the entry or fall
            // back to the file name.
            if (data == null || data.isEmpty()) {
                return null
            }
            // Only the first line matters. The bytes are decoded with the platform default
            // charset.
            val dataStr = String(data)
            val lines = TextTokenizer.split(dataStr, "\n")
            if (lines.isEmpty()) {
                return null
            }

            // parse local label
            val labelLocal = lines[0]
            // Splits at the first "-": "English - Alto" gives label "Alto". A line with no dash,
            // such as "Alto", is used whole as the label.
            val label = (if (labelLocal.contains("-")) {
                labelLocal.substring(labelLocal.indexOf("-") + 1)
            } else {
                labelLocal
            }).trim { it <= ' ' }
            // For "English - Alto" the description is "English". Without a dash it is "". The
            // trims drop spaces and control characters on both ends.
            val description = (if (labelLocal.contains("-")) {
                labelLocal.substring(0, labelLocal.indexOf("-"))
            } else {
                ""
            }).trim { it <= ' ' }
            // Index 0 is always the label and index 1 is the description, which is how the list
            // and getSummary read the array.
            return arrayOf(label, description)
        }
    }
}
