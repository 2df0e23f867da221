package o

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Attachments page of the point screen (page 2): the files attached to the point; the add actions
 * start the system's camera, gallery and recorder screens.
 */
class AttachmentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        val point = (activity as? WaypointActivity)?.waypoint
        point?.getAttachments()?.getFiles()?.forEach { path ->
            list.addView(TextView(requireContext()).apply { text = path })
        }
        return list
    }

    fun onAddPhoto() = start(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO)

    fun onPickPhoto() = start(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)

    fun onAddAudio() = start(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_AUDIO)

    fun onAddVideo() = start(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO)

    private fun start(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            DebugLog.error(e, "start($intent)")
        }
    }

    companion object {
        private const val REQUEST_PHOTO = 20301
        private const val REQUEST_PICK = 20302
        private const val REQUEST_AUDIO = 20303
        private const val REQUEST_VIDEO = 20304
    }
}
