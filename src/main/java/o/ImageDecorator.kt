package o

import java.io.InputStream

/**
 * Instances come only from fromStream or fromPath.
 */
class ImageDecorator private constructor(
    val image: DecodedImage,
    configure: ((ImageDecorator) -> Unit)?
) {
    /** Decoration mode */
    var mode = 0

    /** Scaled relative left offset */
    var startX = -1f

    /** Scaled relative top offset */
    var startY = -1f

    /** Relative scale of icon in final composition */
    var scale = 1f

    /** Width/height ratio */
    val ratio = 0f

    /** Padding used for image decoration */
    val padding = 0f


    /**
     * The property initializers above run first, so configure sees the defaults and may override
     * mode, offsets and scale.
     */
    init {
        configure?.invoke(this)
    }


    companion object {

        const val VERSION = 8

        /** Create new image decorator from given data stream */
        fun fromStream(
            stream: InputStream,
            configure: ((ImageDecorator) -> Unit)?
        ): ImageDecorator {
            val image = DecodedImage.decodeStream(stream)
            return ImageDecorator(image, configure)
        }

        /** Creates new overlay from given path */
        fun fromPath(path: String, configure: ((ImageDecorator) -> Unit)?): ImageDecorator {
            return ImageSources.open(path).use { fromStream(it, configure) }
        }
    }
}
