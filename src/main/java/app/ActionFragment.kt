/*
 * Hosts a view whose key presses are checked against the end of the current target's range. A
 * matching key hands the target to the view model's handler and is consumed. The view model is
 * fetched in onAttach, so it is ready before onCreateView builds the view handler that uses it.
 */
package app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider as ModelProvider
import androidx.lifecycle.ViewModelStoreOwner as ModelStoreOwner

class ActionFragment : BaseViewFragment() {

    // current target
    private  var target: ActionTarget? = null

    // view model of this fragment
    private lateinit var actionModel: ActionViewModel

    // main view handle
    private lateinit var viewHandler: BaseViewFragment.ViewHandler

    /* LIFECYCLE */

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // link object
        actionModel = ModelProvider(this as ModelStoreOwner).get(ActionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initialize view handler
        viewHandler = object : BaseViewFragment.ViewHandler(inflater, container) {

            override fun onKeyPressed(keyCode: Int): Boolean {
                // handle key that matches end of target's range
                 val current = target
                if (current != null) {
                    val range = current.range()
                    if (range != null) {
                        // The end offset is start plus length: a range starting at 3 with length 4
                        // fires only on key code 7.
                        if (keyCode == range.startOffset() + range.length()) {
                            actionModel.handler().handle(target!!)
                            return true
                        }
                    }

            }
                // No target, no range or a different key leaves the key unconsumed.
                return false
            }
        }

        return viewHandler.createView()

    }

}
