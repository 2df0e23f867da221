/*
 * Hosts one fragment whose class name arrives in the "fragment" extra. startFragment stores a
 * class's canonical name there and starts this activity. onCreate then builds a container view,
 * instantiates the named class by reflection and shows it in the container.
 */
package app

import o.BaseActivity
import o.showFragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView

class SingleFragmentActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = FragmentContainerView(this)
        // The container needs an id because the fragment is attached to it by that id.
        container.id = View.generateViewId()
        setContentView(container)
        // If the extra is absent, the !! throws here.
        val fragmentName = getIntent().getStringExtra("fragment")!!
        showFragment(
            container.id,
            Class.forName(fragmentName).newInstance()!! as Fragment,
        )
    }

    companion object instance {
        fun <T : Fragment> startFragment(
            activity: Activity,
            fragmentClass: Class<T>,
        ) {
            val intent =
                Intent(
                    activity,
                    SingleFragmentActivity::class.java,
                )
            intent.putExtra("fragment", fragmentClass.getCanonicalName())
            // A negative request code means no result is delivered back to the caller.
            activity.startActivityForResult(intent, -1, null)
        }
    }
}
