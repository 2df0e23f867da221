/*
 * Coroutine body that moves the shared pager state one position back from its current value. It
 * starts a scroll to that target and, if the scroll suspends, completes with Unit when it is
 * resumed.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import o.AudioAttributesCompatParcelizer
import o.aWa
import o.aXL
import o.aXU
import o.aYM
import o.aYi
import o.bth

/**
 * Scrolls the state to the item before the current one.
 */
internal class ScrollToPreviousCoroutine(
    private val pagerState: AudioAttributesCompatParcelizer,
    completion: aXL<in ScrollToPreviousCoroutine>?
) : aYi(2, completion as aXL<Any?>?), aYM<bth, aXL<in Unit>, Any?> {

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
            // Example: a current value of 2 gives a target of 1. At 0 the target is -1, which is
            // passed on unchanged.
            val current = pagerState.write()
            // Set before the call so that a resume after suspension only checks the result.
            label = 1
            if (AudioAttributesCompatParcelizer.read(pagerState, current - 1, 0.0f, null, this, 6, null) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Each launch gets a fresh instance whose label starts at 0.
     */
    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return ScrollToPreviousCoroutine(pagerState, completion as aXL<in ScrollToPreviousCoroutine>) as aXL<Unit>
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(scope, completion) as ScrollToPreviousCoroutine).write(Unit)
    }
}
