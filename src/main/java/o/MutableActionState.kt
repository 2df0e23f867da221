package o

/**
 * Action state whose enabled flag and error handler may be changed.
 *
 * @property enabled <code>TRUE</code> if action is enabled
 * @property visible <code>TRUE</code> if action is visible
 * @property errorHandler handler invoked by [onError]
 */
class MutableActionState(
  var enabled: Boolean,
  val visible: Boolean,
  var errorHandler: (ActionResult.Failure) -> Unit
) : ActionSupport.Base(), ActionState {

  /**
   * enabled may change after creation, so each call reads the current value.
   */
  override fun isEnabled(): Boolean {
    return enabled
  }

  override fun isVisible(): Boolean {
    return visible
  }

  /**
   * The handler is read at call time, so a replaced errorHandler takes effect immediately.
   */
  override fun onError(e: ActionResult.Failure) {
    errorHandler(e)
  }
}
