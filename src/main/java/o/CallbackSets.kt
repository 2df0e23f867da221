package o

// uses the same handler for every callback of the set
fun (CallbackEvent.() -> Unit).toCallbackSet(): CallbackSet {
    // CallbackSet takes six callbacks here; passing this six times fills every slot.
    return CallbackSet(this, this, this, this, this, this)
}
