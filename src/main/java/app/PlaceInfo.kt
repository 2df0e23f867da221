package app

import android.content.Intent
import android.os.Bundle
import o.Location2

/** Supports serializing source, title, and point fields into a bundle or intent. */
public class PlaceInfo(
  val source: Int,
  val title: CharSequence,
  val loc: Location2?,
) {
  /**
   * @param index The 'slot' number for the place.
   */
  public fun writeToBundle(bundle: Bundle, index: Int) {
    // The index suffix keeps each slot's keys apart, so several places can share one bundle.
    bundle.putInt("EXTRA_I_LOC_SOURCE_$index", source)
    bundle.putCharSequence("EXTRA_S_LOC_TEXT_$index", title)
    // A null location writes no key at all.
    if (loc != null) {
      bundle.putByteArray("EXTRA_B_LOC_$index", loc.getAsBytes())
    }
  }

  /**
   * @param index The 'slot' number for the place.
   */
  public fun writeToIntent(intent: Intent, index: Int) {
    intent.putExtra("EXTRA_I_LOC_SOURCE_$index", source)
    intent.putExtra("EXTRA_S_LOC_TEXT_$index", title)
    if (loc != null) {
      intent.putExtra("EXTRA_B_LOC_$index", loc.getAsBytes())
    }
  }

  public override fun toString(): String = "DirectionsPlace [source: $source, title: $title, loc: $loc]"

  public companion object {
    /**
     * @param index The 'slot' number for the place.
     */
    public fun fromBundle(bundle: Bundle, index: Int): PlaceInfo {
      // A missing source reads as 0.
      val source = bundle.getInt("EXTRA_I_LOC_SOURCE_$index", 0)
      val title = bundle.getCharSequence("EXTRA_S_LOC_TEXT_$index") ?: ""
      // The location always comes back as a Location2; without stored bytes it stays a default
      // instance, so loc is never null after reading.
      val loc =
        Location2().apply {
          val locBytes = bundle.getByteArray("EXTRA_B_LOC_$index")
          if (locBytes != null) {
            fromBytes(locBytes)
          }
        }
      return PlaceInfo(source, title, loc)
    }

    /**
     * @param index The 'slot' number for the place.
     */
    public fun fromIntent(intent: Intent, index: Int): PlaceInfo {
      // Uses the same keys and defaults as fromBundle, so either carrier reads back the same way.
      val source = intent.getIntExtra("EXTRA_I_LOC_SOURCE_$index", 0)
      val title = intent.getCharSequenceExtra("EXTRA_S_LOC_TEXT_$index") ?: ""
      val loc =
        Location2().apply {
          val locBytes = intent.getByteArrayExtra("EXTRA_B_LOC_$index")
          if (locBytes != null) {
            fromBytes(locBytes)
          }
        }
      return PlaceInfo(source, title, loc)
    }
  }
}
