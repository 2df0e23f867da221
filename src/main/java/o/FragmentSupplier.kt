/*
 * Returns the Fragment given at construction, the same instance on every call.
 */
package o

import androidx.fragment.app.Fragment

class FragmentSupplier(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
