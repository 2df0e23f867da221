/*
 * Routes activity results to handlers chosen by request code: first from a per-instance map,
 * otherwise from one process-wide map held in the companion object. Feature request codes are a
 * shared base plus a fixed per-feature offset.
 */
package o

import android.content.Intent
import java.util.HashMap

class CallbackRegistry : ActivityResultHandler2 {
  interface ResultHandler {
    fun handleResult(resultCode: Int, data: Intent?): Boolean
  }

  private val handlers: MutableMap<Int, ResultHandler>

  init {
    handlers = HashMap()
  }

  /**
   * A later registration for the same code replaces the earlier one, unlike the global register,
   * and this map is not synchronized.
   */
  fun register(requestCode: Int, handler: ResultHandler) {
    handlers.put(requestCode, handler)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    val handler = handlers[requestCode]
    // Unknown codes fall through to the global map, and false means no handler claimed the result.
    return if (handler == null) {
      GlobalRegistrar.dispatch(requestCode, resultCode, data)
    } else {
      handler.handleResult(resultCode, data)
    }
  }

  // Offsets added to the base request code, one per feature
  enum class RequestCodeOffset private constructor(private val offset: Int) {
    Login(0), Share(1), Message(2), Like(3), GameRequest(4), AppGroupCreate(5), AppGroupJoin(6),
    AppInvite(7), DeviceShare(8), GamingFriendFinder(9), GamingGroupIntegration(10),
    Referral(11), GamingContextCreate(12), GamingContextSwitch(13), GamingContextChoose(14),
    TournamentShareDialog(15), TournamentJoinDialog(16);

    /**
     * For example, with a base of 100, Share yields 101 and TournamentJoinDialog yields 116.
     */
    fun requestCode(): Int {
      return ConfigStore.requestCodeBase() + offset
    }

  }

  companion object GlobalRegistrar {
    private val globalHandlers: MutableMap<Int, ResultHandler>
    init {
      globalHandlers = HashMap()
    }

    // The first handler registered for a request code is kept
    fun register(requestCode: Int, handler: ResultHandler) {
      // Locking on the companion keeps the check and the insert atomic across threads.
      synchronized(this) {
        if (globalHandlers.containsKey(requestCode)) {
          return
        }
        globalHandlers.put(requestCode, handler)
      }
    }

    private fun findGlobal(requestCode: Int): ResultHandler? {
      synchronized(this) {
        return globalHandlers[requestCode]
      }
    }

    private fun dispatch(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
      val handler = findGlobal(requestCode) ?: return false
      return handler.handleResult(resultCode, data)
    }
  }
}
