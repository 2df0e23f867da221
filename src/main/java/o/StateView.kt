package o

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.dradenia.android.library.core.R

/**
 * Class allows show empty state page.
 */
class StateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {

        @JvmField
        val DEFAULT_ID = getUploadedFiles.read

        /**
         * Simplified create method with creating and adding this view to parents.
         *
         * @param parent Parent to which new view is added.
         * @param drawableRes Image resource for main icon.
         * @param titleSpec Primary spec which should be displayed.
         * @param secondaryTitleSpec Optional secondary text which should be displayed.
         * @param height Height applied on this view, width always matches the parent.
         */
        @JvmOverloads
        fun create(
            parent: ViewGroup,
            drawableRes: Int,
            titleSpec: ContentSpec,
            secondaryTitleSpec: ContentSpec? = null,
            height: Int = ViewGroup.LayoutParams.MATCH_PARENT
        ): StateView {
            // The view is built with the parent's context, so it resolves resources and theme like
            // its parent.
            return StateView(parent.context).also {
                // Content is set before the view is attached, so it is in place when the view
                // joins the parent.
                it.setContent(drawableRes, titleSpec, secondaryTitleSpec)
                // Width is always MATCH_PARENT, and only the height follows the argument.
                parent.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, height)
            }
        }
    }

    /**
     * A compose view used to display the content of the StateView.
     */
    private val mComposeView = getUploadedFiles(context)

    /**
     * Init block executed upon the initialization of the class.
     *
     * Adds the mComposeView to the current view with match parent width and height.
     */
    init {
        // add view
        addView(mComposeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Sets the content of the StateView with the provided image and title.
     *
     * @param itemSpec The image resource to be displayed
     * @param titleSpec The title specification to be displayed
     * @param secondaryTitleSpec Optional secondary title specification to be displayed, default is null
     * @param extraSpec Optional additional specification to be displayed, default is null
     */
    @JvmOverloads
    fun setContent(
        itemSpec: ItemSpec,
        titleSpec: ContentSpec,
        secondaryTitleSpec: ContentSpec? = null,
        extraSpec: ContentSpec? = null
    ) {
        // Each setContent call replaces the whole previous composition, so fields from an earlier
        // call are not kept.
        mComposeView.setContent {
            ContentBox(
                content = {
                    StateContent(
                        itemSpec = itemSpec,
                        titleSpec = titleSpec,
                        secondaryTitleSpec = secondaryTitleSpec,
                        extraSpec,
                    )
                },
            )
        }
    }

    /**
     * Sets the content of the StateView with the provided image and title.
     *
     * @param imageResourceId The image resource to be displayed
     * @param titleSpec The title specification to be displayed
     * @param secondaryTitleSpec Optional secondary title specification to be displayed, default is null
     * @param extraSpec Optional additional specification to be displayed, default is null
     */
    @JvmOverloads
    fun setContent(
        imageResourceId: Int,
        titleSpec: ContentSpec,
        secondaryTitleSpec: ContentSpec? = null,
        extraSpec: ContentSpec? = null
    ) {
        // The raw resource id is wrapped into ItemSpec.Item. The rest matches the ItemSpec
        // overload.
        mComposeView.setContent {
            ContentBox(
                content = {
                    StateContent(
                        itemSpec = ItemSpec.Item(imageResourceId),
                        titleSpec = titleSpec,
                        secondaryTitleSpec = secondaryTitleSpec,
                        extraSpec,
                    )
                },
            )
        }
    }

    /**
     * Sets the content of the StateView with the specified icon, title, secondary text
     * and additional text, where the additional text uses the given scale value.
     *
     * @param drawableResId The image resource to be displayed
     * @param titleSpec The title specification to be displayed
     * @param secondaryTitleSpec Optional secondary title specification to be displayed, default is null
     * @param extraSpec Optional additional specification to be displayed, default is null
     * @param scale Value applied to the additional text, default is the default scale value
     */
    fun setContent(
        @DrawableRes drawableResId: Int,
        titleSpec: ContentSpec,
        secondaryTitleSpec: ContentSpec? = null,
        extraSpec: ContentSpec? = null,
        scale: setMinimumScale = setMinimumScale.defaultScale(),
    ) {
        // This overload lacks @JvmOverloads, so Java callers must pass every argument, including
        // scale. It builds the slots directly, and scale reaches only the extra text.
        mComposeView.setContent {
            ContentBox(
                content = {
                    ContentSlots(
                        mainText = {
                            ItemContent(
                                itemSpec = ItemSpec.Item(drawableResId),
                                ItemContentMode.UNSPECIFIED
                            )
                        },
                        titleText = {
                            StyledText(
                                contentSpec = titleSpec,
                            )
                        },
                        secondaryText = secondaryTitleSpec?.let {
                            {
                                // When secondaryTitleSpec is null, the whole slot lambda is null
                                // rather than an empty text, so no secondary line is composed.
                                StyledText(
                                    contentSpec = secondaryTitleSpec,
                                )
                            }
                        },
                        extraSpec?.let {
                            {
                                // Only the extra text receives scale, as its textAlign, plus the
                                // default padding. When extraSpec is null, the slot gets null and
                                // no extra text is composed.
                                StyledText(
                                    contentSpec = extraSpec,
                                    textAlign = scale,
                                    modifier = ContentDefaults.DEFAULT_PADDING.paddingOf()
                                )
                            }
                        },
                    )
                },
            )
        }
    }

    /**
     * Sets the content of the StateView to the no data state with the specified secondary title.
     *
     * @param secondaryTitleSpec Optional secondary title specification to be displayed, default is null
     */
    fun setContentNoData(secondaryTitleSpec: ContentSpec? = null) {
        // The named argument imageResourceId picks the four-parameter Int overload, not the one
        // taking scale, because only that overload has a parameter with this name. Renaming either
        // parameter changes which overload this call binds to.
        setContent(
            imageResourceId = R.drawable.ill_empty,
            titleSpec = ContentSpec.Text(R.string.nothing_here_yet),
            secondaryTitleSpec = secondaryTitleSpec,
        )
    }
}
