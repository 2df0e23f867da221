/*
 * The node registers itself with the holder's manager on attach and unregisters before detaching
 * completes.
 */
package o

class StartStopBinding(var holder: BindingHolder) : Modifier.Node(), Bindable {

    override fun onAttach() {
        super.onAttach()
        holder.manager().register(bindable = this)
    }

    override fun onDetach() {
        holder.manager().unregister(bindable = this)
        super.onDetach()
    }
}
