/*
 * Handles one key at a time: if the key is an AddEditRuleDialog.ResultReceiverWrapper, it launches
 * in the given scope a ScrollToKeyCoroutine that scrolls the shared pager state to the key's
 * index, and it ignores every other key. KeyCheckCoroutine itself never suspends. The launched
 * coroutine asks pagerState to scroll and, if that call suspends, finishes with Unit when it is
 * resumed.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import o.AudioAttributesCompatParcelizer
import o.aWa
import o.aXL
import o.aXU
import o.aYM
import o.aYi
import o.bsC
import o.bth
import o.keyType

/**
 * Launches scrolling for each collected key that carries an index.
 */
internal class KeyCheckCoroutine(
    private val scope: bth,
    private val pagerState: AudioAttributesCompatParcelizer,
    completion: aXL<in KeyCheckCoroutine>?
) : aYi(2, completion as aXL<Any?>?), aYM<keyType, aXL<in Unit>, Any?> {

    // collected key, set when the coroutine is created
    private var item: Any? = null
    /**
     * Nothing in this class changes it, so this body never waits and any nonzero value is
     * rejected.
     */
    private var label = 0

    public override fun write(result: Any?): Any? {
        aXU.`MediaBrowserCompat$CustomActionResultReceiver`()
        if (label != 0) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        aWa.read(result)
        val key = item as keyType
        if (key is AddEditRuleDialog.ResultReceiverWrapper) {
            bsC.read(scope, null, null, ScrollToKeyCoroutine(pagerState, key, null), 3, null)
        }
        return Unit
    }

    /**
     * Makes a new instance for each key, so separate keys never share item or label.
     */
    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        val coroutine = KeyCheckCoroutine(scope, pagerState, completion as aXL<in KeyCheckCoroutine>)
        coroutine.item = value
        return coroutine as aXL<Unit>
    }

    override fun write(key: keyType, completion: aXL<in Unit>): Any? {
        return (read(key, completion) as KeyCheckCoroutine).write(Unit)
    }
}

/**
 * Scrolls the state to the index held by the key.
 */
internal class ScrollToKeyCoroutine(
    private val pagerState: AudioAttributesCompatParcelizer,
    private val key: keyType,
    completion: aXL<in ScrollToKeyCoroutine>?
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
            // KeyCheckCoroutine builds this object only after checking that type, so on that path
            // the cast holds.
            val index = (key as AddEditRuleDialog.ResultReceiverWrapper).index()
            // Set before the call so that a resume after suspension takes the label 1 branch.
            label = 1
            if (AudioAttributesCompatParcelizer.read(pagerState, index, 0.0f, null, this, 6, null) === suspended) {
                return suspended
            }
        }
        return Unit
    }

    override fun read(value: Any?, completion: aXL<*>): aXL<Unit> {
        return ScrollToKeyCoroutine(pagerState, key, completion as aXL<in ScrollToKeyCoroutine>) as aXL<Unit>
    }

    override fun write(scope: bth, completion: aXL<in Unit>): Any? {
        return (read(scope, completion) as ScrollToKeyCoroutine).write(Unit)
    }
}
