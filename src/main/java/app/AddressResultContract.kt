package app

import android.content.Context
import android.content.Intent

public class AddressResultContract : ResultContract<AddressRequest.Receiver, TrackResult?>() {

  override fun createIntent(context: Context, input: AddressRequest.Receiver): Intent {
    return Intent(context, Address::class.java)
      .apply {
        // The input writes its own extras into the intent.
        input.addToIntent(this)
      }
  }

  override fun parseResult(resultCode: Int, intent: Intent?): TrackResult? {
    // Returns null when the parser yields no Track. The code is read only when a track exists.
    val track: Track? = Address.resultParser.parse(resultCode, intent)
    return track?.let {
      val code: Int = Address.resultParser.code(resultCode, intent)
      val name = it.name
      val point = it.point
      return@let TrackResult(code, name, point)
    }
  }
}
