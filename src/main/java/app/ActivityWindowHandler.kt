package app

/**
 * Handles the window of an activity that may go immersive: [attach] is called once the
 * activity's window exists.
 */
interface ActivityWindowHandler {

    fun attach(window: ImmersiveActivity)
}
