/*
 * Shows a splash screen for an activity and hands it to an exit listener. By SDK level, the
 * private constructor picks either a fallback that builds its own splash view or an API 31+
 * variant backed by the platform splash screen. install() runs applyTheme() before returning, so
 * theme attributes are read and the post-splash theme is set before setOnExitListener() can call
 * attach(). The fallback keeps the theme's background and icon for attach(); the API 31 variant
 * instead watches the decor view and restores window styling when the exit animation starts.
 */
package o

import android.app.Activity
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.widget.ImageView
import android.window.SplashScreenView
import androidx.core.splashscreen.R

class SplashScreenInstaller private constructor(
    activity: Activity,
) {
    private val impl: SplashScreenImpl =
        if (Build.VERSION.SDK_INT >= 31) Api31SplashScreenImpl(activity) else SplashScreenImpl(activity)

    /**
     * The fallback asks this once, on the first layout while attached: false finishes the splash
     * at once, and true leaves it on screen.
     */
    fun interface KeepOnScreenCondition {
        fun keepOnScreen(): Boolean
    }

    fun setOnExitListener(listener: SplashScreenFinisher) {
        impl.attach(listener)
    }

    private fun applyTheme() {
        impl.applyTheme()
    }

    companion object {
        fun install(activity: Activity): SplashScreenInstaller {
            val installer = SplashScreenInstaller(activity)
            install(installer)
            return installer
        }

        private fun install(installer: SplashScreenInstaller) {
            installer.applyTheme()
        }
    }
    interface SplashScreenFinisher {
        fun finish(view: setTargetElevation)
    }

    private open class SplashScreenImpl(
        val activity: Activity,
    ) {
        /**
         * Defaults to the private keepOnScreen(), which returns false, and the setter is private
         * to this class.
         */
        var keepOnScreenCondition = KeepOnScreenCondition { keepOnScreen() }
            private set
        /**
         * These stay null until the background attribute resolves. Both come from one TypedValue:
         * for a literal colour resourceId is 0 and data holds the colour itself.
         */
        private var backgroundResId: Int? = null
        private var backgroundColor: Int? = null
        private var iconDrawable: Drawable? = null
        private var iconHasBackground = false
        private var finishListener: SplashScreenFinisher? = null
        private var splashTarget: setTargetElevation? = null
        private var postSplashThemeResId = 0

        open fun applyTheme() {
            val typedValue = TypedValue()
            val theme = activity.theme
            if (theme.resolveAttribute(R.attr.windowSplashScreenBackground, typedValue, true)) {
                backgroundResId = typedValue.resourceId
                backgroundColor = typedValue.data
            }
            if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, typedValue, true)) {
                iconDrawable = theme.getDrawable(typedValue.resourceId)
            }
            if (theme.resolveAttribute(R.attr.splashScreenIconSize, typedValue, true)) {
                // This is true only when the size attribute resolves to exactly the
                // with-background dimension resource; any other size, or an unresolved attribute,
                // leaves it false.
                iconHasBackground = typedValue.resourceId == R.dimen.splashscreen_icon_size_with_background
            }
            applyPostSplashTheme(
                theme = theme,
                typedValue = typedValue,
            )
        }

        /**
         * Shared with the API 31 subclass. A resolved resource id of 0 leaves the current theme in
         * place. The fallback calls it last, after the splash attributes have been read.
         */
        protected fun applyPostSplashTheme(
            theme: Resources.Theme,
            typedValue: TypedValue,
        ) {
            if (theme.resolveAttribute(R.attr.postSplashScreenTheme, typedValue, true)) {
                postSplashThemeResId = typedValue.resourceId
                if (postSplashThemeResId != 0) {
                    activity.setTheme(postSplashThemeResId)
                }
            }
        }

        open fun attach(
            listener: SplashScreenFinisher,
        ) {
            finishListener = listener

            val splashScreenView = setTargetElevation(activity)
            val backgroundResId = backgroundResId
            val backgroundColor = backgroundColor
            val view = splashScreenView.RemoteActionCompatParcelizer()

            // A resource id wins over a colour, and the decor background is the last resort. For
            // example, a literal colour gives resourceId 0 and non-null data, so
            // setBackgroundColor is used.
            when {
                backgroundResId != null && backgroundResId != 0 -> view.setBackgroundResource(backgroundResId)
                backgroundColor != null -> view.setBackgroundColor(backgroundColor)
                else -> view.background = activity.window.decorView.background
            }

            iconDrawable?.let {
                applyBackground(
                    view = view,
                    iconDrawable = it,
                )
            }

            // This runs on each layout change until one happens while the view is attached. That
            // layout removes the listener, so the keep-on-screen check runs once.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    if (!view.isAttachedToWindow) {
                        return
                    }
                    view.removeOnLayoutChangeListener(this)
                    if (!keepOnScreenCondition.keepOnScreen()) {
                        postFinish(splashScreenView)
                        return
                    }
                    splashTarget = splashScreenView
                }
            })
        }

        private fun keepOnScreen(): Boolean = false

        /**
         * The value named radius is passed as maskDiameter, and CircularMaskDrawable halves it: an
         * icon size of 240 px gives a diameter of 160 and a circle radius of 80. With a
         * background, the background and the icon get masks of the same size; a null background
         * drawable is skipped.
         */
        private fun applyBackground(view: View, iconDrawable: Drawable) {
            val iconView = view.findViewById<ImageView>(R.id.splashscreen_icon_view)
            // The circular mask spans two thirds of the icon size.
            val radius: Float
            if (iconHasBackground) {
                val background = iconView.context.getDrawable(R.drawable.icon_background)
                val iconSize = iconView.resources.getDimension(
                    R.dimen.splashscreen_icon_size_with_background,
                )
                radius = iconSize * 0.6666667f
                if (background != null) {
                    iconView.background = CircularMaskDrawable(
                        drawable = background,
                        maskDiameter = radius,
                    )
                }
            } else {
                radius = iconView.resources.getDimension(
                    R.dimen.splashscreen_icon_size_no_background,
                ) * 0.6666667f
            }
            iconView.setImageDrawable(
                CircularMaskDrawable(
                    drawable = iconDrawable,
                    maskDiameter = radius,
                ),
            )
        }

        /**
         * finishListener is cleared before posting, so a second call, or a call before attach,
         * returns without posting. postOnAnimation delays the bring-to-front and the listener call
         * to the next animation frame.
         */
        fun postFinish(splashScreenView: setTargetElevation) {
            val listener = finishListener ?: return
            finishListener = null

            splashScreenView.RemoteActionCompatParcelizer().postOnAnimation {
                splashScreenView.RemoteActionCompatParcelizer().bringToFront()
                listener.finish(splashScreenView)
            }
        }
    }

    private class Api31SplashScreenImpl(
        window: Activity,
    ) : SplashScreenImpl(activity = window) {
        private var decorFitsSystemWindows = true
        /**
         * Fires on the first SplashScreenView added to the decor, records whether the decor should
         * fit system windows, then unregisters itself so later children are ignored.
         */
        private val hierarchyListener = object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                if (child is SplashScreenView) {
                    decorFitsSystemWindows = shouldFitDecor(view = child)
                    (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
                }
            }

            override fun onChildViewRemoved(
                parent: View?,
                child: View?,
            ) {}
        }

        /**
         * The !== test compares identity, so any new insets object counts. The result is stored in
         * decorFitsSystemWindows.
         */
        fun shouldFitDecor(view: SplashScreenView): Boolean {
            // True when the root view hands back other insets than the empty ones or a non-empty rect.
            val dummyInsets = WindowInsets.Builder().build()
            val rect = Rect(Int.MIN_VALUE, Int.MIN_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
            val computedInsets = view.rootView.computeSystemWindowInsets(dummyInsets, rect)
            return dummyInsets !== computedInsets || !rect.isEmpty
        }

        /**
         * The splash background and icon attributes are not read here. Only the post-splash theme
         * is applied and the decor watch is set up.
         */
        override fun applyTheme() {
            val theme = activity.theme
            applyPostSplashTheme(theme, TypedValue())

            // Waits for the platform splash view to be added to the decor view.
            val decorView = activity.window.decorView as ViewGroup
            decorView.setOnHierarchyChangeListener(hierarchyListener)
        }

        override fun attach(
            listener: SplashScreenFinisher,
        ) {
            // The platform exit callback gives the listener a wrapper built from the platform view
            // and the activity.
            activity.splashScreen.setOnExitAnimationListener { view ->
                // Re-applies the window style from the theme before handing the splash view over.
                applyWindowStyle()
                listener.finish(
                    setTargetElevation(view, activity),
                )
            }
        }

        /**
         * Each attribute is applied only if it resolves in the current theme, which by now is the
         * post-splash theme. For boolean attributes non-zero data means true, so 0 clears
         * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
         */
        private fun applyWindowStyle() {
            val typedValue = TypedValue()
            val theme = activity.theme
            val window: Window = activity.window
            if (theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
                window.statusBarColor = typedValue.data
            }
            if (theme.resolveAttribute(android.R.attr.navigationBarColor, typedValue, true)) {
                window.navigationBarColor = typedValue.data
            }
            if (theme.resolveAttribute(
                    android.R.attr.windowDrawsSystemBarBackgrounds,
                    typedValue,
                    true,
                )
            ) {
                if (typedValue.data != 0) {
                    window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                } else {
                    window.clearFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }
            if (theme.resolveAttribute(
                    android.R.attr.enforceNavigationBarContrast,
                    typedValue,
                    true,
                )
            ) {
                window.isNavigationBarContrastEnforced = typedValue.data != 0
            }
            if (theme.resolveAttribute(android.R.attr.enforceStatusBarContrast, typedValue, true)) {
                window.isStatusBarContrastEnforced = typedValue.data != 0
            }
            val decorView = window.decorView as ViewGroup
            `AppBarLayout$BaseBehavior$SavedState`.RemoteActionCompatParcelizer.read(
                theme,
                decorView,
                typedValue,
            )
            // Unregisters here as well, for the case where no SplashScreenView was ever added. The
            // recorded fit value, true by default, is applied after that.
            decorView.setOnHierarchyChangeListener(null)
            window.setDecorFitsSystemWindows(decorFitsSystemWindows)
        }
    }
}
