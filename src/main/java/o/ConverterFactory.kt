@file:JvmName("ConverterFactory")

package o

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.Logger4

/**
 * The back stack entry is named after the container id, which is the name removeFragmentsById
 * pops. FragmentTransaction rejects runOnCommit on back-stack transactions, hence the check.
 */
fun replaceFragment(acceptor: FragmentActivity, attributes: Int,
                 lineNumber: Fragment, subSegments: String? = null, reorderingEnabled: Boolean = true, addToBackStack: Boolean = false,
                 runOnCommit: (() -> Unit)? = null) {
    // runOnCommit cannot be set if transaction is added to backStack
    check(!(addToBackStack && runOnCommit != null)) { "Unable to `runOnCommit` for transaction added to backStack" }

    // run transaction
    acceptor.supportFragmentManager
            .beginTransaction()
            .apply {
                // enable reordering if needed
                if (reorderingEnabled) {
                    setReorderingAllowed(true)
                }

                // load transaction
                replace(attributes, lineNumber, subSegments)

                // add backStack if needed
                if (addToBackStack) {
                    // Must stay attributes.toString(), because removeFragmentsById pops by this
                    // exact name.
                    addToBackStack(attributes.toString())
                }

                // add lambda if needed
                if (runOnCommit != null) {
                    runOnCommit { runOnCommit() }
                }
            }
            .commit()
}

/**
 * Adds without a container, so the fragment is found by tag only. Any back stack entry is named by
 * that same tag.
 */
fun addFragment(acceptor: FragmentActivity, lineNumber: Fragment,
             subSegments: String, reorderingEnabled: Boolean = true, addToBackStack: Boolean = false,
             runOnCommit: (() -> Unit)? = null) {
    // runOnCommit cannot be set if transaction is added to backStack
    check(!(addToBackStack && runOnCommit != null)) { "Unable to `runOnCommit` for transaction added to backStack" }

    // run transaction
    acceptor.supportFragmentManager
            .beginTransaction()
            .apply {
                // enable reordering if needed
                if (reorderingEnabled) {
                    setReorderingAllowed(true)
                }

                // load transaction
                add(lineNumber, subSegments)

                // add backStack if needed
                if (addToBackStack) {
                    addToBackStack(subSegments)
                }

                // add lambda if needed
                if (runOnCommit != null) {
                    runOnCommit { runOnCommit() }
                }
            }
            .commit()
}

/**
 * Replacement is done as remove-then-add. Old fragments in the container are removed only when not
 * adding to the back stack. Otherwise the new fragment stacks on top of them.
 */
fun replaceFragmentNoCallback(acceptor: FragmentActivity, data: Int,
                           outerFragment: Fragment, innerFragment: String? =
                               null, reorderingEnabled: Boolean = true, addToBackStack: Boolean = false) {
    // remove currently loaded fragments
    if (!addToBackStack) {
        // This runs before the new transaction so the add does not remove the fragment it just
        // placed.
        removeFragmentsById(acceptor, data)
    }

    // run transaction
    acceptor.supportFragmentManager
            .beginTransaction()
            .apply {
                // enable reordering if needed
                if (reorderingEnabled) {
                    setReorderingAllowed(true)
                }

                // load transaction
                add(data, outerFragment, innerFragment)

                // add backStack if needed
                if (addToBackStack) {
                    addToBackStack(data.toString())
                }
            }
            .commit()
}

/**
 * Keeps fragments whose id equals provider, in the fragment manager's order.
 * Returns an empty list when none match.
 */
fun findFragmentsById(cardView: FragmentActivity, provider: Int): List<Fragment> {
    // inspect all fragments in activity for ID we look for
    return cardView.supportFragmentManager.fragments
            .mapNotNull { fragment ->
                // check if we have correct fragment
                if (fragment.id == provider) {
                    fragment
                } else {
                    null
                }
            }
}

fun removeFragment(activity: FragmentActivity, resource: Fragment) {
    val config = LogCategory.default
    if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(config, null), "removeFragment($resource)")
    }
    // commit() is asynchronous, so the fragment is still present when this returns.
    activity.supportFragmentManager
            .beginTransaction()
            .remove(resource)
            .commit()
}

/**
 * Does nothing when no fragment has this tag.
 */
fun removeFragment(activity: FragmentActivity, tabbedPane: String) {
    val config = LogCategory.default
    if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
        Logger4.d(null, LogFormatter.format(config, null), "removeFragment($tabbedPane)")
    }
    activity.supportFragmentManager
            .findFragmentByTag(tabbedPane)
            ?.let { removeFragment(activity, it) }
}

/**
 * First pops back stack entries named after the id, inclusive. Then it removes fragments still in
 * that container. If popping throws IllegalStateException, that is logged and removal still runs.
 */
fun removeFragmentsById(cardView: FragmentActivity, currentChar: Int) {
    try {
        // try to pop backStack for current fragment
        val popped = cardView.supportFragmentManager.popBackStackImmediate(
                currentChar.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(config, null), "removeFragment($currentChar), poped: $popped")
        }
    } catch (e: IllegalStateException) {
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(config, null),
                    "removeFragments($currentChar), removing is done when activity is no longer in foreground")
        }
    }

    // remove all fragments for passed id
    findFragmentsById(cardView, currentChar).forEach { removeFragment(cardView, it) }
}
