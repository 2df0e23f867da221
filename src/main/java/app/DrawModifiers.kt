/*
 * Extension functions append drawing elements to a UiModifier chain through then, and one function
 * builds a cache draw node directly.
 */
@file:JvmName("DrawModifiers")

package app

import androidx.compose.ui.draw.DrawBehindElement
import androidx.compose.ui.draw.DrawWithCacheElement
import androidx.compose.ui.draw.DrawWithContentElement

/**
 * Appends a [DrawBehindElement] running [onDraw].
 */
fun UiModifier.drawBehind(onDraw: VoucherDetail.() -> Unit): UiModifier = this.then(DrawBehindElement(onDraw))

/**
 * Appends a [DrawWithCacheElement] running [block].
 */
fun UiModifier.drawWithCache(block: DrawCacheScope.() -> DrawCacheResult): UiModifier =
    this.then(DrawWithCacheElement(block))

/**
 * Unlike the extensions, this creates the node itself from a fresh DrawCacheScope and the block,
 * instead of appending an element to a modifier chain.
 */
fun drawWithCacheModifier(block: DrawCacheScope.() -> DrawCacheResult): CacheDrawNode =
    CacheDrawNodeImpl(DrawCacheScope(), block)

/**
 * Appends a [DrawWithContentElement] running [block].
 */
fun UiModifier.drawWithContent(block: AvailableItem.() -> Unit): UiModifier = this.then(DrawWithContentElement(block))
