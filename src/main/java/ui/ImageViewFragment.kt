/*
 * Shows one image in a fragment. onCreateView reads the "imageUri" string argument and passes it
 * to createImageView, which inflates an ImageView, optionally attaches it to the parent, and hands
 * a center-cropped request to PicassoLoader.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.gui.FragmentEx
import o.PicassoLoader

/**
 * Fragment that shows a single image loaded from the `imageUri` argument.
 */
class ImageViewFragment : FragmentEx() {

    companion object {

        fun createImageView(parentView: ViewGroup, attachToParent: Boolean, path: String): ImageView {
            // Inflation never attaches the view itself; the view is added only when attachToParent
            // is true, and onCreateView passes false because it must return an unattached view.
            val layout = LayoutInflater.from(parentView.context).inflate(R.layout.fragment_image_view, parentView, false) as ImageView
            if (attachToParent) {
                parentView.addView(layout)
            }
            val parser = PicassoLoader.createRequest(path, layout)
            parser.scaleType = ImageView.ScaleType.CENTER_CROP
            PicassoLoader.getInstance().load(parser)
            return layout
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // process argument
        var imagePath = ""
        val args = arguments
        args?.let {
            it.getString("imageUri")?.let {
                imagePath = it
            }
        }

        // A null container, a missing argument or an empty path all fall through to the exception.
        if (container != null
                && imagePath.isNotEmpty()) {
            return createImageView(container, false, imagePath)
        } else {
            throw IllegalArgumentException("Invalid $container or $imagePath path")
        }
    }
}
