package o

import java.util.ConcurrentModificationException

/**
 * Mutable list iterator over a [setTextVerifyPattern].
 */
class ListItr<T>(
        private val pattern: setTextVerifyPattern<T>,
        index: Int
) : setCheckedColor<T>(index, pattern.size), MutableListIterator<T> {

    /**
     * Backing iterator to redirect to.
     */
    private var delegate: setButtonEnabled<out T>? = null

    /**
     * Change counter of the list at the last sync. A different value in the list means that it
     * was changed elsewhere.
     */
    private var modCount = pattern.read()

    /**
     * Index of last returned element.
     */
    private var lastRet = -1

    /**
     * When the list has no array from this call, delegate stays null and elements are read
     * straight from the list's array.
     */
    init {
        setupArray()
    }

    @Suppress("UNCHECKED_CAST")
    override fun previous(): T {
        checkForComodification()
        read()
        lastRet = `MediaBrowserCompat$CustomActionResultReceiver`() - 1

        // element taken straight from the array
        val d = delegate
        if (d == null) {
            val os = pattern.MediaDescriptionCompat()
            `MediaBrowserCompat$CustomActionResultReceiver`(`MediaBrowserCompat$CustomActionResultReceiver`() - 1)
            return os[`MediaBrowserCompat$CustomActionResultReceiver`()] as T
        }
        // Indices past the delegate's count live in the array at an offset. With count 4 and
        // cursor 6, the cursor becomes 5 and os[1] is returned.
        if (`MediaBrowserCompat$CustomActionResultReceiver`() > d.RemoteActionCompatParcelizer()) {
            val os = pattern.MediaDescriptionCompat()
            `MediaBrowserCompat$CustomActionResultReceiver`(`MediaBrowserCompat$CustomActionResultReceiver`() - 1)
            return os[`MediaBrowserCompat$CustomActionResultReceiver`() - d.RemoteActionCompatParcelizer()] as T
        }

        // otherwise step back in the backing iterator
        `MediaBrowserCompat$CustomActionResultReceiver`(`MediaBrowserCompat$CustomActionResultReceiver`() - 1)
        return d.previous()
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        checkForComodification()
        IconCompatParcelizer()
        lastRet = `MediaBrowserCompat$CustomActionResultReceiver`()

        // element taken straight from the array
        val d = delegate
        if (d == null) {
            val os = pattern.MediaDescriptionCompat()
            val i = `MediaBrowserCompat$CustomActionResultReceiver`()
            `MediaBrowserCompat$CustomActionResultReceiver`(i + 1)
            return os[i] as T
        }
        if (d.hasNext()) {
            `MediaBrowserCompat$CustomActionResultReceiver`(`MediaBrowserCompat$CustomActionResultReceiver`() + 1)
            return d.next()
        }

        // appending
        val os = pattern.MediaDescriptionCompat()
        val i = `MediaBrowserCompat$CustomActionResultReceiver`()
        `MediaBrowserCompat$CustomActionResultReceiver`(i + 1)
        // Once the delegate is used up, the tail comes from the array at i minus the delegate's
        // count.
        return os[i - d.RemoteActionCompatParcelizer()] as T
    }

    private fun reset() {
        // Takes the list's size again after a structural change, as the constructor did.
        read(pattern.size)
        modCount = pattern.read()
        lastRet = -1
        setupArray()
    }

    private fun setupArray() {
        val os = pattern.`MediaBrowserCompat$CustomActionResultReceiver`()
        if (os == null) {
            delegate = null
            return
        }
        val snc = setButtonColorSecondary.`MediaBrowserCompat$CustomActionResultReceiver`(pattern.size)
        val snci = bar.RemoteActionCompatParcelizer(`MediaBrowserCompat$CustomActionResultReceiver`(), snc)
        // The last argument for the delegate is derived, e.g. 12 / 5 + 1 = 3.
        val ld = pattern.IconCompatParcelizer() / 5 + 1
        val d = delegate
        if (d == null) {
            delegate = setButtonEnabled<T>(os, snci, snc, ld)
            return
        }
        // An existing delegate is refilled rather than replaced.
        d.read(os, snci, snc, ld)
    }

    override fun add(element: T) {
        checkForComodification()
        pattern.add(`MediaBrowserCompat$CustomActionResultReceiver`(), element)
        `MediaBrowserCompat$CustomActionResultReceiver`(`MediaBrowserCompat$CustomActionResultReceiver`() + 1)
        // The cursor moves past the inserted element. reset then resyncs modCount so this
        // iterator's own change does not throw, and clears lastRet, so remove or set need another
        // next or previous.
        reset()
    }

    override fun remove() {
        checkForComodification()
        checkCanRemove()
        pattern.removeAt(lastRet)
        // After next the removed element lies before the cursor, so the cursor steps back one to
        // avoid skipping an element.
        if (lastRet < `MediaBrowserCompat$CustomActionResultReceiver`()) {
            `MediaBrowserCompat$CustomActionResultReceiver`(lastRet)
        }
        reset()
    }

    override fun set(element: T) {
        checkForComodification()
        checkCanRemove()
        pattern.set(lastRet, element)
        // The counter is resynced after set so the next call does not throw, and lastRet is kept
        // so set can be repeated.
        modCount = pattern.read()
        setupArray()
    }

    /**
     * Check that our [modCount] still matches the counter of the list. If the numbers differ,
     * the list was changed elsewhere and we must throw [ConcurrentModificationException].
     */
    private fun checkForComodification() {
        if (modCount != pattern.read()) {
            throw ConcurrentModificationException()
        }
    }

    /**
     * Make sure that [next] or [previous] was called since the last [add] or [remove].
     */
    private fun checkCanRemove() {
        if (lastRet == -1) {
            throw IllegalStateException()
        }
    }
}
