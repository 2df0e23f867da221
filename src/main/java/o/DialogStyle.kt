package o

import androidx.compose.runtime.Composable

/**
 * Describes how a dialog window is styled.
 */
interface DialogStyle {

    /**
     * Returns the style of the dialog; a centered [Style.Dialog] unless overridden.
     */
    @Composable
    fun defaultStyle(): Style = Style.Dialog()

    /**
     * Window style of a dialog.
     */
    sealed class Style(
        /**
         * Returns the system bar colors used while the dialog is shown.
         */
        open val content: @Composable () -> Version,
        /**
         * Returns whether the window should be laid out in the display cutout area.
         */
        open val layoutInDisplayCutout: Boolean,
        /**
         * Returns whether the dialog can be cancelled.
         */
        open val cancelable: Boolean
    ) {

        // An empty companion lets other code declare extension members on Style.Companion, called
        // as Style.x.
        companion object

        /**
         * Represents a fullscreen dialog style.
         *
         * @param layoutInDisplayCutout whether the window is laid out in the display cutout area.
         * @param cancelable whether the dialog can be cancelled.
         */
        class Fullscreen(
            override val layoutInDisplayCutout: Boolean = false,
            override val cancelable: Boolean = true,
            /**
             * Returns the system bar colors used while the dialog is shown.
             */
            override val content: @Composable () -> Version = {
                Version.defaults()
            }) : Style(
                                       content =content,
                                       layoutInDisplayCutout =layoutInDisplayCutout,
                                       cancelable =cancelable
                                      )
        {
            // The content lambda is compared with its own equals, so two Fullscreen values with
            // equal flags still differ unless they hold the same content value.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Fullscreen) return false
                if (layoutInDisplayCutout != other.layoutInDisplayCutout) return false
                if (cancelable != other.cancelable) return false
                if (content != other.content) return false
                return true
            }

            override fun hashCode(): Int {
                // Combines the same three fields that equals checks, so equal instances hash
                // alike.
                var result = if (layoutInDisplayCutout) 1 else 0
                result = 31 * result + (if (cancelable) 1 else 0)
                result = 31 * result + content.hashCode()
                return result
            }

            override fun toString(): String {
                // The content lambda is printed under the label systemBarsColors.
                return "Fullscreen(layoutInDisplayCutout=$layoutInDisplayCutout, cancelable=$cancelable, systemBarsColors=${content})"
            }
        }

        /**
         * A style that is neither laid out in the display cutout area nor cancelable,
         * using the default system bar colors.
         */
        object Plain : Style(
                                       content ={
                                           Version.defaults()
                                       },
                                       layoutInDisplayCutout =false,
                                       cancelable =false
                                      )

        /**
         * Represents a dialog attached to the bottom edge.
         *
         * @param cancelable whether the dialog can be cancelled.
         * @param limitWidth whether the width of the dialog is limited.
         * @param dimAmount The amount of dimming applied behind the dialog.
         */
        class BottomSheet(
            override val cancelable: Boolean = true,
            val limitWidth: Boolean = true,
            val dimAmount: Float = 0.6f) : Style(
                                       content ={
                                           Version(
                                                              insets=toArgb(ColorValue.barDefault),
                                                              addStatusBarPadding=false,
                                                              insetsBottom=toArgb(ColorValue.barDefault),
                                                              addNavBarPadding=!isContent(),
                                                              insetsTop=toArgb(ColorValue.barDefault),
                                                              addEndPadding=false
                                                             )
                                       },
                                       layoutInDisplayCutout =true,
                                       cancelable =cancelable
                                      )
        {
            // Content is left out of equality; its lambda reads no constructor parameter, so it
            // adds nothing that tells two BottomSheet values apart.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is BottomSheet) return false
                if (cancelable != other.cancelable) return false
                if (limitWidth != other.limitWidth) return false
                // compareTo follows Float.compare: NaN equals NaN and 0.0f differs from -0.0f,
                // which matches the Float.hashCode used below.
                if (dimAmount.compareTo(other.dimAmount) != 0) return false
                return true
            }

            override fun hashCode(): Int {
                var result = if (cancelable) 1 else 0
                result = 31 * result + (if (limitWidth) 1 else 0)
                // Float.hashCode agrees with the compareTo check above, so values equal under
                // equals always hash alike.
                result = 31 * result + dimAmount.hashCode()
                return result
            }

            override fun toString(): String {
                return "BottomSheet(cancelable=$cancelable, limitWidth=$limitWidth, dimAmount=$dimAmount)"
            }
        }

        /**
         * Represents a regular dialog.
         *
         * @param cancelable whether the dialog can be cancelled.
         * @param dimAmount The amount of dimming applied behind the dialog.
         */
        class Dialog(
            override val cancelable: Boolean = true,
            val dimAmount: Float = 0.6f) : Style(
                                       content ={
                                           Version(
                                                              insets=toArgb(ColorValue.barDefault),
                                                              addStatusBarPadding=false,
                                                              insetsBottom=toArgb(ColorValue.barDefault),
                                                              addNavBarPadding=false,
                                                              insetsTop=toArgb(ColorValue.barDefault),
                                                              addEndPadding=false
                                                             )
                                       },
                                       layoutInDisplayCutout =true,
                                       cancelable =cancelable
                                      )
        {

            // Same rule as BottomSheet: content reads no constructor parameter and is left out,
            // and dimAmount uses compareTo so NaN and signed zero agree with hashCode.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Dialog) return false
                if (cancelable != other.cancelable) return false
                if (dimAmount.compareTo(other.dimAmount) != 0) return false
                return true
            }

            override fun hashCode(): Int {
                var result = if (cancelable) 1 else 0
                result = 31 * result + dimAmount.hashCode()
                return result
            }

            override fun toString(): String {
                return "Dialog(cancelable=$cancelable, dimAmount=$dimAmount)"
            }
        }

    }
}
