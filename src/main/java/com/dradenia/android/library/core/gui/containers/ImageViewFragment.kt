package com.dradenia.android.library.core.gui.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.gui.FragmentEx
import o.PicassoLoader

/**
 * Basic implementation of [FragmentEx] that displays image picked via specific URI.
 */
class ImageViewFragment : FragmentEx() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // load image path
        val imagePath = arguments?.getString("imageUri") ?: ""

        // check passed path
        if (container == null || imagePath.isEmpty()) {
            // A null container is rejected too, because createImageView takes its context and
            // layout params from it.
            throw IllegalArgumentException("Invalid $container or $imagePath path")
        }

        // create image view directly
        return createImageView(container, false, imagePath)
    }

    companion object {

        /**
         * Create image view in proper [ViewGroup] and set image from a specific URI.
         *
         * @param container [ViewGroup] parent
         * @param addToParent if image view should be directly added into [ViewGroup]
         * @param uri URI of the image
         *
         * @return [ImageView] with defined picture
         */
        fun createImageView(container: ViewGroup, addToParent: Boolean,
                uri: String): ImageView {
            // create image view
            val imageView = LayoutInflater.from(container.context)
                    .inflate(R.layout.fragment_image_view, container, false) as ImageView

            // add to container immediately
            if (addToParent) {
                // The view was inflated with attachToRoot false, so it gets the container's layout
                // params but is added only when requested. The fragment path passes false because
                // the framework attaches the returned view.
                container.addView(imageView)
            }

            // set image
            val request = PicassoLoader.createRequest(uri, imageView).apply {
                // CENTER_CROP fills the whole view and crops the image edges to keep the aspect
                // ratio.
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            PicassoLoader.getInstance().load(request)

            // return created view
            return imageView
        }
    }
}
