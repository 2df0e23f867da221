/*
 * Describes an image to draw in Compose as one of several sealed variants, each pairing a
 * composable painter factory with a placeholder, a tint and a zoom mode. The companion invoke
 * picks the variant from the runtime type of its argument, so callers can pass an Int resource id,
 * a Drawable, Bitmap, String, Uri or an existing ImageModel. Resource and drawable variants paint
 * through painterResource or rememberDrawablePainter. The URI and bitmap variants build a Coil
 * ImageRequest from LocalContext and load it with rememberAsyncImagePainter. Because
 * painterFactory and tint are composable lambdas, they can only be called during composition.
 */
package o

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.webkit.URLUtil
import androidx.annotation.DrawableRes
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.google.accompanist.drawablepainter.rememberDrawablePainter

/**
 * Subclasses declare tint and zoom as overriding constructor properties and pass the same values
 * up, so the base fields and the overrides hold the same lambda and mode.
 */
sealed class ImageModel(
    val painterFactory: @Composable () -> Painter,
    val placeholder: ImageModel.Placeholder,
    open val tint: @Composable () -> Color,
    open val zoom: ZoomMode,
) {

    companion object {

        /**
         * Creates an image model. Performs automatic conversion based on runtime object type.
         * @param[any] Any - a Resource model is `Int`, a bitmap model is `Bitmap`, etc.
         * @param[tint] Color - defaults to the local content color.
         */
        operator fun invoke(
            any: Any,
            tint: @Composable () -> Color = { LocalContentColor.current },
            zoom: ZoomMode = ZoomMode.Disabled,
        ): ImageModel {
            // An ImageModel is returned unchanged and the tint and zoom arguments are dropped. An
            // Int is taken as a resource id and always becomes ResourceModel, never
            // ResourceIllustrationModel. Any other unlisted type throws InvalidParameterException.
            return when (any) {
                is ImageModel -> any
                is Int -> {
                    ResourceModel(any, tint, zoom)
                }

                is Drawable -> {
                    DrawableModel(any, tint, zoom)
                }

                is Bitmap -> {
                    // The bitmap receives the caller's tint, which defaults to LocalContentColor
                    // rather than BitmapModel's own Color.Unspecified default.
                    BitmapModel(any, tint, zoom)
                }

                is String -> {
                    // URLUtil.isNetworkUrl is true for http and https strings, and those go to
                    // LocalUriModel. Any other string goes to RemoteUriModel with
                    // LoadingStyle.NONE. Neither URI variant takes the tint argument.
                    if (URLUtil.isNetworkUrl(any)) {
                        LocalUriModel(any, zoom)
                    } else {
                        RemoteUriModel(any, zoom = zoom)
                    }
                }

                is Uri -> {
                    // Applies the same split as the String branch to the Uri's string form.
                    if (URLUtil.isNetworkUrl(any.toString())) {
                        LocalUriModel(any.toString(), zoom)
                    } else {
                        RemoteUriModel(any.toString(), zoom = zoom)
                    }
                }

                else -> throw InvalidParameterException("Unsupported type of image ${any}")
            }
        }

        /**
         * Color matrix that scales the alpha channel by [alpha].
         */
        fun alphaMatrix(alpha: Float): ColorMatrix {
            // Row-major 4x5 matrix with identity colour rows, so only alpha changes. For example,
            // with alpha 0.5 a pixel of alpha 200 becomes 100 while its red, green and blue stay
            // as they were.
            return ColorMatrix(
                floatArrayOf(
                    1f, 0f, 0f, 0f, 0f, // red
                    0f, 1f, 0f, 0f, 0f,
                    0f, 0f, 1f, 0f, 0f,
                    0f, 0f, 0f, alpha, 0f // alpha
                )
            )
        }
    }

    sealed class ZoomMode {

        object Disabled : ZoomMode()

        /**
         * onTapAction defaults to a no-op. Disabled is the default mode wherever a variant gives
         * one.
         */
        data class Enabled(val onTapAction: () -> Unit = {}) : ZoomMode()
    }

    data class ResourceModel(
        val id: Int,
        override val tint: @Composable () -> Color = @Composable { LocalContentColor.current },
        override val zoom: ZoomMode = ZoomMode.Disabled,
    ) : ImageModel(
        painterFactory = {
            painterResource(id)
        },
        placeholder = Placeholder.None,
        tint = tint,
        zoom = zoom,
    ) {
        // The hand-written toString keeps the short variant name, but the tint lambda still prints
        // as an object reference.
        override fun toString(): String = "Res(id=$id, tint=$tint, zoom=$zoom)"
    }

    /**
     * Illustrations use no placeholder and, by default, no tint.
     */
    data class ResourceIllustrationModel(
        @DrawableRes
        private val id: Int,
        override val tint: @Composable () -> Color = @Composable { Color.Unspecified },
        override val zoom: ZoomMode = ZoomMode.Disabled,
    ) : ImageModel(
        painterFactory = {
            painterResource(id)
        },
        placeholder = Placeholder.None,
        tint = tint,
        zoom = zoom,
    ) {
        override fun toString(): String = "ResIllustration(id=$id, tint=$tint, zoom=$zoom)"
    }


    /**
     * Unlike the other variants, tint and zoom have no defaults here and must be passed.
     */
    data class DrawableModel(
        val drawable: Drawable,
        override val tint: @Composable () -> Color,
        override val zoom: ZoomMode,
    ) : ImageModel(
        painterFactory = {
            rememberDrawablePainter(drawable)
        },
        placeholder = Placeholder.None,
        tint = tint,
        zoom = zoom,
    ) {
        override fun toString(): String = "Drawable(drawable=$drawable, tint=$tint, zoom=$zoom)"
    }

    /**
     * Tint is fixed to Color.Unspecified and cannot be set by the caller. A new request is built
     * each time painterFactory runs and is handed to rememberAsyncImagePainter.
     */
    data class LocalUriModel(
        private val uri: String,
        override val zoom: ZoomMode = ZoomMode.Disabled,
    ) : ImageModel(
        painterFactory = {
            val context = LocalContext.current
            val req = ImageRequest.Builder(context)
                .data(uri).apply {
                    if (zoom is ZoomMode.Enabled) RemoteActionCompatParcelizer(SQLDump.IconCompatParcelizer)
                }
                .build()
            rememberAsyncImagePainter(req)
        },
        placeholder = Placeholder.None,
        tint = { Color.Unspecified },
        zoom = zoom
    ) {
        override fun toString(): String = "LocalUri(uri=$uri, zoom=$zoom)"
    }

    /**
     * This is the only variant with a Styled placeholder, built from loadingStyle. crossfade(true)
     * makes Coil fade the loaded image in.
     */
    data class RemoteUriModel(
        private val uri: String,
        private val loadingStyle: LoadingStyle = LoadingStyle.NONE,
        override val zoom: ZoomMode = ZoomMode.Disabled,
    ) : ImageModel(
        painterFactory = {
            val context = LocalContext.current
            val req = ImageRequest.Builder(context)
                .data(uri)
                .transitionFactory(_db_status.write())
                .apply {
                    if (zoom is ZoomMode.Enabled) RemoteActionCompatParcelizer(SQLDump.IconCompatParcelizer)
                }
                .crossfade(true)
                .build()
            rememberAsyncImagePainter(req)
        },
        placeholder = Placeholder.Styled(loadingStyle),
        tint = { Color.Unspecified },
        zoom = zoom
    ) {
        override fun toString(): String = "RemoteUri(uri=$uri, loadingStyle=$loadingStyle, zoom=$zoom)"
    }

    /**
     * The in-memory bitmap is given to Coil as request data instead of being painted directly, so
     * it goes through the same async painter as the URI variants.
     */
    data class BitmapModel(
        private val bitmap: Bitmap,
        override val tint: @Composable () -> Color = { Color.Unspecified },
        override val zoom: ZoomMode = ZoomMode.Disabled,
    ) : ImageModel(
        painterFactory = {
            val context = LocalContext.current
            val req = ImageRequest.Builder(context)
                .data(bitmap).apply {
                    if (zoom is ZoomMode.Enabled) RemoteActionCompatParcelizer(SQLDump.IconCompatParcelizer)
                }
                .build()
            rememberAsyncImagePainter(req)
        },
        placeholder = Placeholder.None,
        tint = tint,
        zoom = zoom,
    ) {
        override fun toString(): String = "Bitmap(bitmap=$bitmap, tint=$tint, zoom=$zoom)"
    }

    /**
     * Carried by Placeholder.Styled. NONE is the default both there and in RemoteUriModel.
     */
    enum class LoadingStyle {
        NONE,
        GRAY_BACKGROUND,
        CIRCULAR_PROGRESS_INDICATOR
    }

    sealed class Placeholder {

        /** Don't show any placeholder when loading an asset (i.e. bitmap). */
        object None : Placeholder()

        /**
         * Labelled Remote in toString because RemoteUriModel is the only variant that creates it.
         */
        data class Styled(val style: LoadingStyle = LoadingStyle.NONE) : Placeholder() {
            override fun toString(): String = "Remote(loadingStyle=$style)"
        }
    }

}
