/*
 * Builds localized spoken navigation phrases from string resources: turn instructions, connectors,
 * distances, remaining-time and point notices. appendDistanceText is the main assembler. It picks
 * the unit system from the shared display formatter and converts the distance through
 * buildDistanceText and formatDistance. The result goes into the caller's word list, with "after"
 * placed according to the shared TTS parameters. Every lookup goes through ResourceHelper with the
 * inherited context and locale.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R
import java.util.Locale
import app.Logger4

class TtsTextGenerator(locale: Locale) :
    GeneratorTtsTranslated(locale) {

    init {
        val logger = LogCategory.default
        // Logs the locale only when the default category's minimum priority is at or below DEBUG,
        // so formatting is skipped otherwise.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "GeneratorTtsTranslated($locale)")
        }
    }

    override fun getTurnText(turn: TurnDirection): String {
        // Starts empty, so any direction with no branch below, handled by else, yields an empty
        // string rather than null.
        var text = ""
        when (turn) {
            TurnDirection.CONTINUE_STRAIGHT -> text =
                ResourceHelper.getString(R.string.straight, context)

            TurnDirection.LEFT_SLIGHT -> text =
                ResourceHelper.getString(R.string.bear_left, context)

            TurnDirection.LEFT -> text =
                ResourceHelper.getString(R.string.turn_left, context)

            TurnDirection.LEFT_SHARP -> text =
                ResourceHelper.getString(R.string.sharp_left, context)

            TurnDirection.RIGHT_SLIGHT -> text =
                ResourceHelper.getString(R.string.bear_right, context)

            TurnDirection.RIGHT -> text =
                ResourceHelper.getString(R.string.turn_right, context)

            TurnDirection.RIGHT_SHARP -> text =
                ResourceHelper.getString(R.string.sharp_right, context)

            TurnDirection.STAY_LEFT -> text =
                ResourceHelper.getString(R.string.stay_on_left_lane, context)

            TurnDirection.STAY_RIGHT -> text =
                ResourceHelper.getString(R.string.stay_on_right_lane, context)

            // Deliberately reuses the same "straight" phrase as CONTINUE_STRAIGHT.
            TurnDirection.STAY_STRAIGHT -> text =
                ResourceHelper.getString(R.string.straight, context)

            // All three U-turn variants share one phrase; the side is not spoken.
            TurnDirection.U_TURN,
            TurnDirection.U_TURN_LEFT,
            TurnDirection.U_TURN_RIGHT -> text = ResourceHelper.getString(R.string.u_turn, context)

            TurnDirection.EXIT_LEFT -> text = ResourceHelper.getString(R.string.take_exit_left, context)
            TurnDirection.EXIT_RIGHT -> text = ResourceHelper.getString(R.string.take_exit_right, context)
            TurnDirection.MERGE_LEFT,
            TurnDirection.MERGE_RIGHT,
            TurnDirection.MERGE -> text = ResourceHelper.getString(R.string.take_motorway, context)

            // The side of the destination is not spoken; all three arrival variants give the same
            // sentence.
            TurnDirection.ARRIVE_DEST,
            TurnDirection.ARRIVE_DEST_LEFT,
            TurnDirection.ARRIVE_DEST_RIGHT -> text = ResourceHelper.getString(R.string.you_have_reached_your_destination, context)

            TurnDirection.ROUNDABOUT_EXIT_1 -> text = ResourceHelper.getString(R.string.exit_first, context)
            TurnDirection.ROUNDABOUT_EXIT_2 -> text = ResourceHelper.getString(R.string.exit_second, context)
            TurnDirection.ROUNDABOUT_EXIT_3 -> text = ResourceHelper.getString(R.string.exit_third, context)
            TurnDirection.ROUNDABOUT_EXIT_4 -> text = ResourceHelper.getString(R.string.exit_fourth, context)
            TurnDirection.ROUNDABOUT_EXIT_5 -> text = ResourceHelper.getString(R.string.exit_fifth, context)
            TurnDirection.ROUNDABOUT_EXIT_6 -> text = ResourceHelper.getString(R.string.exit_sixth, context)
            TurnDirection.ROUNDABOUT_EXIT_7 -> text = ResourceHelper.getString(R.string.exit_seventh, context)
            TurnDirection.ROUNDABOUT_EXIT_8 -> text = ResourceHelper.getString(R.string.exit_eight, context)

            TurnDirection.PASS_PLACE -> text = ResourceHelper.getString(R.string.via_point, context)

            else -> {}
        }
        return text
    }

    override fun appendDistanceText(
        list: MutableList<String>,
        isNow: Boolean,
        distance: Double,
        prefix: String?,
        suffix: String?
    ) {
        // Returns without touching the list when hasText rejects prefix, so a missing action never
        // produces a bare distance.
        if (!prefix.hasText()) {
            return
        }
        // Zero or negative distance means the action is immediate: only prefix is added, without
        // distance or "after".
        if (distance > 0.0) {
            val distanceText = buildDistanceText(distance)
            // If the distance text is not valid, nothing at all is appended, not even prefix.
            if (distanceText.isValid()) {
                // For an immediate action with isAfterFirst false, the order is "after", distance,
                // prefix, suffix, for example [after, 200 meters, turn left]. With isAfterFirst
                // true the word moves behind the distance.
                if (isNow && !TtsParameters.instance.isAfterFirst()) {
                    // add "after", but not if user wants "X meters after" instead
                    // of usual way "After X meters"
                    list.add(ResourceHelper.getString(R.string.after, context))
                } else if (!isNow) {
                    // for not now, but distances, use connector
                    getConnector(Connector.THEN).takeUnless { it.isNullOrBlank() }
                        ?.let { list.add(it) }
                }

                distanceText.appendTo(list)

                // Mirror of the first branch: places "after" behind the distance when the user
                // chose that order.
                if (isNow && TtsParameters.instance.isAfterFirst()) {
                    list.add(ResourceHelper.getString(R.string.after, context))
                }

                // add end data
                if (!prefix.isNullOrBlank()) {
                    list.add(prefix)
                }
                if (!suffix.isNullOrBlank()) {
                    list.add(suffix)
                }
            }
        } else {
            // don't add distance, add directly action
            if (!prefix.isNullOrBlank()) {
                list.add(prefix)
            }
        }
    }

    /**
     * Unlisted connectors return an empty string, which callers such as appendDistanceText skip.
     */
    override fun getConnector(connector: Connector): String {
        var text = ""
        when (connector) {
            Connector.THEN -> text = ResourceHelper.getString(R.string.then, context)
            Connector.VOICE_SET -> text = ResourceHelper.getString(R.string.process_successful, context)
            Connector.SPECIAL_COMMA -> text = ", "
            Connector.SPECIAL_PERIOD -> text = ". "
            else -> {}
        }
        return text
    }

    override fun formatTime(time: Double, distance: Float): String {
        val err = GeneratorTtsTranslated.roundValue(distance)

        // Time is truncated to a multiple of ten before formatting: 137.8 becomes 137, then 130.
        return ResourceHelper.getString(
            R.string.X_on_Y_hours,
            context,
            DisplayFormatter.instance.extractor.format((time.toInt() / 10 * 10).toFloat(), true),
            err.toString()
        )
    }

    override fun formatPoint(time: Double, distance: Float): String {
        return formatPoint("", time, distance)
    }

    /**
     * The public overload passes an empty title, so the resource's title slot is filled with
     * nothing.
     */
    private fun formatPoint(title: String, time: Double, distance: Float): String {
        val err = GeneratorTtsTranslated.roundValue(distance)

        // create formatted element
        return ResourceHelper.getString(
            R.string.tts_notify_point_single,
            context,
            title,
            DisplayFormatter.instance.extractor.format(
                (time.toInt() / 10 * 10).toFloat(),
                true
            ),
            err.toString()
        )
    }

    private fun buildDistanceText(distance: Double): DistanceText {
        val dst = DistanceText()
        // Systems 2 and 3 use feet below 1000 feet, otherwise miles. Systems 4 and 5 use yards
        // below 1609.344 yards, otherwise miles. All others use meters below 1000, otherwise
        // kilometers. For example, 400 m in system 2 is 1312.3 feet, so it is given as 400 /
        // 1609.344 ≈ 0.25 miles.
        when (DisplayFormatter.instance.extractor.unitSystem) {
            2, 3 -> dst.text = formatDistance(
                distance * 3.2808, distance / 1609.344,
                R.string.x_feet, R.string.x_miles, 1000.0
            )

            4, 5 -> dst.text = formatDistance(
                distance * 1.09361, distance / 1609.344,
                R.string.x_yards, R.string.x_miles, 1609.344
            )

            else -> dst.text = formatDistance(
                distance, distance / 1000.0,
                R.string.x_meters, R.string.x_kilometers, 1000.0
            )
        }
        return dst
    }

    private fun formatDistance(
        smallDst: Double,
        bigDst: Double,
        @StringRes smallDstId: Int,
        @StringRes bigDstId: Int,
        convertLimit: Double
    ): String {
        // The limit is in the small unit. Below it, the small value goes through formatValue; at
        // or above it, the big value goes through NumberFormatter with argument 1 and the
        // generator's locale.
        return if (smallDst < convertLimit) {
            ResourceHelper.getString(
                smallDstId,
                context,
                GeneratorTtsTranslated.formatValue(smallDst)
            )
        } else {
            ResourceHelper.getString(
                bigDstId,
                context,
                NumberFormatter.instance.format(bigDst, 1, locale)
            )
        }
    }

    /**
     * Every announcement type is accepted; this generator never filters any.
     */
    override fun shouldAnnounce(announcement: Announcement): Boolean {
        return true
    }
}
