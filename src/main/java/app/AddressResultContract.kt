/*
 * Activity-result contract that launches LocationPickerActivity with the request written into its
 * intent, then turns the returned result into a TrackResult. A null track from
 * AddressPicker.getTrack yields null; otherwise the track's name and point are paired with the
 * source code.
 */
package app

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import o.AddressPicker
import o.AddressPickerData
import o.LocationPickerActivity

public class AddressResultContract : ActivityResultContract<AddressPickerData.AddressRequest, TrackResult?>() {

  override fun createIntent(context: Context, input: AddressPickerData.AddressRequest): Intent {
    return Intent(context, LocationPickerActivity::class.java)
      .apply {
        input.addToIntent(this)
      }
  }

  override fun parseResult(resultCode: Int, intent: Intent?): TrackResult? {
    val track: AddressPicker.Result? = AddressPicker.getTrack(resultCode, intent)
    return track?.let {
      // getSource is only called once a track exists, so a missing track skips it entirely.
      val code: Int = AddressPicker.getSource(resultCode, intent)
      val name = it.name
      val point = it.point
      return@let TrackResult(code, name, point)
    }
  }
}
