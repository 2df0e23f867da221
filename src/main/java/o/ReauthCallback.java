/*
 * Reacts to a StateMonitor result by passing it to AuthFlowController.setRunning. On true it then
 * finishes the controller. On false it calls the controller's handler only when shouldRetry
 * returns true.
 */
package o;

final class ReauthCallback implements StateMonitor.Listener {

    final AuthFlowController controller;

    ReauthCallback(AuthFlowController authFlowController) {
        this.controller = authFlowController;
    }

    @Override
    public final void onResult(boolean state) {
        if (state) {
            AuthFlowController.setRunning(this.controller, true);
            this.controller.finish();
        } else {
            AuthFlowController.setRunning(this.controller, false);
            if (this.controller.shouldRetry()) {
                AuthFlowController.getHandler(this.controller).handle();
            }
        }
    }
}
