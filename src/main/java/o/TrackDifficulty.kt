/*
 * Reads an optional difficulty number from a track's JSON and maps it to an easy, medium or hard
 * label.
 */
package o

import com.dradenia.locus.core.R

class TrackDifficulty {

    var difficulty: Difficulty? = null
        private set

    fun load(json: JsonObject) {
        // Without a "rother" object, difficulty keeps its previous value.
        json.getObject("rother")?.let { rother ->
            difficulty = Difficulty().apply {
                value = rother.getInt("difficulty")
            }
        }
    }

    class Difficulty {

        var value: Int = 0

        fun label(): String {
            // Bounds are exclusive: 76 is hard, 75 and 25 are medium, 24 is easy.
            return when {
                value > 75 -> ResourceUtils.get(R.string.track_diff_hard)
                value < 25 -> ResourceUtils.get(R.string.track_diff_easy)
                else -> ResourceUtils.get(R.string.track_diff_medium)
            }
        }

    }

}
