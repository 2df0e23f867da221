/*
 * Emits one entry for each AddEditRuleDialog.Token and passes true as the first argument only for
 * the entry whose position equals pagerState.write(). Each entry gets a TokenContent showing its
 * title and a TokenClickAction. When invoked, that action launches in the given scope a
 * ScrollToTokenCoroutine, which asks pagerState to scroll to the entry's position. If that request
 * suspends, the coroutine completes with Unit on resume.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda

import o.AudioAttributesCompatParcelizer
import o.aWa
import o.aXL
import o.aXU
import o.aYG
import o.aYM
import o.aYi
import o.aZr
import o.bsC
import o.bth
import o.submitJsonParsingExceptionMetrics

internal class TokenRowRenderer(
    private val pagerState: AudioAttributesCompatParcelizer,
    private val scope: bth
) : aZr(2), aYM<Composer, Int, Unit> {

    override fun write(composer: Composer, changed: Int): Unit {
        // nothing changed and the group may be skipped
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return Unit
        }
        // Entries follow Token's declaration order, so position i pairs Token.values()[i] with
        // pager position i. For example, with a current value of 1 only the second entry gets
        // true.
        for ((index, token) in AddEditRuleDialog.Token.values().withIndex()) {
            // New action and content objects are built on every pass, and every token's composable
            // lambda uses the same fixed key.
            submitJsonParsingExceptionMetrics.`MediaBrowserCompat$CustomActionResultReceiver`(
                pagerState.write() == index,
                TokenClickAction(scope, pagerState, index), null, false,
                composableLambda(composer, 1591657097, true, TokenContent(token)),
                null, 0L, 0L, null, composer, 24576, 492
            )
        }
        return Unit
    }
}

/**
 * Launches scrolling to the token at the given index.
 */
internal class TokenClickAction(
    private val scope: bth,
    private val pagerState: AudioAttributesCompatParcelizer,
    private val index: Int
) : aZr(0), aYG<Unit> {

    /**
     * Each invocation starts a new ScrollToTokenCoroutine with the stored index and no completion.
     */
    override fun read(): Unit {
        bsC.read(scope, null, null, ScrollToTokenCoroutine(pagerState, index, null), 3, null)
        return Unit
    }
}

/**
 * Scrolls the state to the given index.
 */
internal class ScrollToTokenCoroutine(
    private val pagerState: AudioAttributesCompatParcelizer,
    private val index: Int,
    completion: aXL<in ScrollToTokenCoroutine>?
) : aYi(2, completion as aXL<Any?>?), aYM<bth, aXL<in Unit>, Any?> {

    /**
     * Holds 0 before the scroll request and 1 after it; any other value throws.
     */
    private var label = 0

    public override fun write(result: Any?): Any? {
        val suspended = aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            aWa.read(result)
        } else {
            aWa.read(result)
            // Set before the call so that a resume after suspension only checks the result.
            label = 1
            // Uses a different AudioAttributesCompatParcelizer entry point from
            // ScrollToPreviousCoroutine and passes the stored index exactly as given.
            if (AudioAttributesCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(pagerState, index,
                    0.0f, this, 2, null) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Copies pagerState and index into a fresh instance, so repeated launches never share a label.
     */
    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return ScrollToTokenCoroutine(pagerState, index, completion as aXL<in ScrollToTokenCoroutine>) as aXL<Unit>
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(scope, completion) as ScrollToTokenCoroutine).write(Unit)
    }
}
