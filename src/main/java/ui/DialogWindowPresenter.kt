/*
 * Configures an Android Window for a dialog-style presentation inside a Scope. It keeps the window
 * sized to match its parent on every global layout pass, and picks the animation style and dim
 * from the Config subtype. Cutout and soft-input handling are applied only when their FeatureFlags
 * are on. It then reads a Version from the config's factory and passes its delays and durations to
 * a WindowAnimator: the enter transition plays at once, and the exit is scheduled with timing that
 * depends on whether the IME is visible at start. Finally it listens on the scope's end marker to
 * run the whole setup again with bit 1 added to mods.
 */
package ui

import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import com.dradenia.android.library.core.R

/**
 * Window presenter that sets up layout, animation style, dim amount, cutout and
 * soft input handling of a window and its transitions taken from the [Version]
 * of the given [WindowPresenter.Config].
 */
class DialogWindowPresenter : WindowPresenter {

    override fun applyWindow(
        config: WindowPresenter.Config,
        window: Window,
        s: Scope,
        mods: Int
    ) {
        // Enters a nested scope keyed by a fixed constant; every later call in this method uses
        // this inner scope instead of the parameter.
        @Suppress("NAME_SHADOWING") val s = s.enter(-1079136269)

        // =========================
        // LAYOUT: MATCH SCREEN
        // =========================
        disposableEffect(Unit, { _: EffectScope ->
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                // Resetting the layout on each global layout pass keeps the window at match-parent
                // size even if its size is changed after it is shown.
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            window.decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)

            // Disposing the effect removes the listener, so the view tree observer stops calling
            // into this window once the effect ends.
            object : Disposable {
                override fun dispose() {
                    window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
            }
        }, s, 6)

        // =========================
        // WINDOW ANIMATION STYLE
        // =========================
        val isDialogShape = config is WindowPresenter.Config.Dialog

        // Config.Dialog gets the platform dialog animation; every other config type uses the
        // library's full-screen variant.
        window.setWindowAnimations(
            if (isDialogShape)
                android.R.style.Animation_Dialog
            else
                R.style.Animation_Dialog_FullScreen
        )

        // =========================
        // DIM AMOUNT (OPTIONAL)
        // =========================
        if (config is WindowPresenter.Config.Sheet) {
            // setDimAmount only has a visible effect when FLAG_DIM_BEHIND is set, so the flag is
            // added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(config.dimAmount)
        }

        // Sheet and Dialog both dim; any other config type leaves the dim flag and amount
        // unchanged.
        if (config is WindowPresenter.Config.Dialog) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(config.dimAmount)
        }

        // =========================
        // CUTOUT HANDLING
        // =========================
        if (FeatureFlags.cutoutEnabled) {
            window.attributes.layoutInDisplayCutoutMode =
                if (config.extendIntoCutout)
                    // SHORT_EDGES lets the window draw into the cutout area on the short edges;
                    // otherwise the platform default applies.
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                else
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        }

        // =========================
        // INPUT METHOD HANDLING
        // =========================
        if (FeatureFlags.softInputAdjust) {
            // ADJUST_NOTHING stops the window from resizing or panning when the soft keyboard
            // appears.
            @Suppress("deprecation")
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

        // The factory returns a function, which is called with the inner scope to produce the
        // Version holding the timing values read below.
        val ev = config.versionFactory()(s, 0)

        val enterDelayIdx     = ev.delayIndex
        val enterDurationIdx  = ev.animate
        val exitDelayIdx      = ev.altIndex
        val exitDurationIdx   = ev.persistent
        val exitReversePlay   = ev.useAltDelay
        val exitImeDelayIdx   = ev.fallbackIndex
        val exitImeDuration   = ev.fallbackPersistent

        // =========================
        // TRANSITION MANAGER
        // =========================
        val manager = WindowAnimator.create(window, s, 8, 0)

        // Enter transition: the delay is converted to milliseconds, and the lambda supplies
        // LoCoinRefund.defaultMicros.
        manager.play(
            enterDelayIdx.toMillis(),
            enterDurationIdx
        ) { LoCoinRefund.defaultMicros }

        // =========================
        // INITIAL IME STATE
        // =========================
        val imeChannel = InsetsImpl30.read(
            RootInsetsKey.ime,
            s,
            8
        )

        // initialImeVisible is true only when a value is resolved and its rating matches the key
        // mask; a null result counts as not visible.
        val initialIme = FieldResolver.resolve(imeChannel, s, 0)
        val mask = FieldRef.key.index()
        val initialImeVisible = initialIme?.let {
            FieldRef.matches(it.rating, mask)
        } ?: false

        if (initialImeVisible) {
            // Example: if exitReversePlay is true and the revision is GESTURES, the delay is
            // LoCoinRefund.gesturePredictiveBackDisappearDelay; for any other revision, or when
            // exitReversePlay is false, it is exitDelayIdx in milliseconds.
            val imeDelay = if (exitReversePlay) {
                val context = window.context
                when (FieldResolver.revisionOf(context)) {
                    Revision.GESTURES -> {
                        LoCoinRefund.gesturePredictiveBackDisappearDelay
                    }
                    else -> {
                        exitDelayIdx.toMillis()
                    }
                }
            } else {
                exitDelayIdx.toMillis()
            }

            manager.schedule(
                imeDelay,
                exitDurationIdx,
                false
            ) { LoCoinRefund.defaultMicros }
        } else {
            // Without a visible IME at start, the exit uses the fallback delay and duration pair
            // instead.
            manager.schedule(
                exitImeDelayIdx.toMillis(),
                exitImeDuration,
                false
            ) { LoCoinRefund.defaultMicros }
        }

        // =========================
        // END-MARKER DISMISSAL
        // =========================
        s.endMarker()?.listen { emitterScope, _ ->

            @Suppress("NAME_SHADOWING") val s = emitterScope

            // Each end-marker event reapplies the full configuration with bit 1 set in mods. For
            // example, mods 0 becomes 1 and mods 4 becomes 5, and the result is passed through
            // ModeResolver.resolve.
            applyWindow(
                config,
                window,
                s,
                ModeResolver.resolve(mods or 1)
            )
        }
    }
}
