/*
 * Builds the Android view that lists the notices. ContentBuilder, set up by ViewFactoryInit, makes
 * a scrolling container, and a vertical LinearLayout is added to it to hold the items that
 * NewsUtils.insertNews inserts.
 */
package o

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dradenia.android.library.core.features.startScreen.StartScreen
import app.NewsUtils
import app.NewsVersion as Notice

/**
 * Creates the view with the list of notices.
 */
class ViewFactory(
    private val screen: StartScreen,
    private val items: List<Notice>
) : (Context) -> ViewGroup {
    override fun invoke(context: Context): ViewGroup {
        val view = ContentBuilder(screen, ViewFactoryInit).build()
        // The layout is created with screen as its context, not with the context passed to invoke.
        val viewGroup = LinearLayout(screen).apply {
            orientation = LinearLayout.VERTICAL
        }
        (view.getContent() as ViewGroup).addView(viewGroup)

        //////////////////////
        // NOTICE ITEMS
        NewsUtils.insertNews(screen, viewGroup, items)

        // The root is returned so AndroidView hosts the whole built container, while the notices
        // sit inside its content view.
        return view.getRoot() as ViewGroup
    }
}
