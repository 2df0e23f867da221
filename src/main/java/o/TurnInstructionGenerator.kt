/*
 * Builds turn instruction strings from a GuidanceSource, while subclasses supply the turn texts
 * and do the formatting and display through the abstract methods. update reads the next point's
 * turn and may swap it for an alternate roundabout point. It then calls generate for the next
 * maneuver and possibly the one after it, and passes the collected list to showInstructions.
 * showInstructions displays the list and may fire the turn alert. A next point without a usable
 * turn type produces no instructions at all.
 */
package o

import android.graphics.Color
import android.os.Process
import android.text.TextUtils

import java.util.ArrayList
import app.Logger4

abstract class TurnInstructionGenerator(private var source: GuidanceSource) {
    abstract fun getTurnText(turn: TurnType): String
    protected abstract fun displayInstructions(instructions: List<String>)
    abstract fun describe(turnInstructionType: TurnInstruction.Type): String?
    abstract fun reset()
    protected abstract fun generate(instructions: List<String>, isTurn: Boolean, drawImage: Boolean, distance: Double, turnIconLoc: String?, streetIconLoc: String?)

    /**
     * The reflection exceptions declared here come from the logging check and reach the caller
     * unhandled.
     */
    @Throws(IllegalAccessException::class, NoSuchFieldException::class)
    fun update(roundaboutTurn: Boolean) {
        // get turn instruction if available
        var screenName = turnText(source.getNextPoint())

        //logging
        if ((ClassResolver.resolve(4 - Color.alpha(0),
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        TextUtils.getTrimmedLength("") + 261) as Class<*>)
                        .getField("MediaSessionCompat\$Token").getBoolean(null)) {
            // The debug line is written only when the reflectively read static flag is true and
            // the default category's minimum priority allows DEBUG.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(
                        null,
                        LogFormatter.format(logger, null),
                        "generate($roundaboutTurn), angle: $screenName, dist: ${source.getDistanceToNext()}"
                )
            }
        }

        // A null turn text, from a missing, untyped or UNDEFINED next point, skips both generation
        // and display.
        if (screenName != null) {
            // generate instructions
            var isTurn = roundaboutTurn
            // When the next point is not a roundabout but a non-skipped alternate point is, the
            // alternate's text is used and isTurn becomes false, so no second turn is added.
            if (!source.isAlternateSkipped() && !isRoundabout(source.getNextPoint()) && isRoundabout(source.getAlternatePoint())) {
                screenName = turnText(source.getAlternatePoint())
                isTurn = false
            }
            val instructions: MutableList<String> = ArrayList()
            // Twice the configured offset is subtracted, so 250 to the next point with an offset
            // of 10 gives 230.
            val distance = source.getDistanceToNext() - GuidanceConfig.instance.getDistanceOffset() * 2.0f
            var turnIconLoc = source.getLabel()
            if (ListUtils.isNamed(source.getNextPoint())) {
                turnIconLoc = source.getNextPoint()!!.getName()
            }
            // By position, true fills isTurn, the local isTurn fills drawImage, screenName fills
            // turnIconLoc and the label fills streetIconLoc. The second call passes false and true
            // in those same slots.
            generate(instructions, true, isTurn, distance, screenName, turnIconLoc)
            // add the following turn when it comes shortly after the next one
            if (isTurn && AppHolder.instance.getSecondTurnEnabled().getValue()) {
                val secondDistance = source.getDistanceNextToSecond()
                // A second turn is added only for a gap strictly between 0 and 200 while the next
                // point is under 300 away. A gap of 150 with 250 to go qualifies, but not with 320
                // to go. The gap is passed on without the offset correction.
                if (secondDistance > 0 && secondDistance < 200 && source.getDistanceToNext() < 300) {
                    val secondLabel = if (ListUtils.isNamed(source.getSecondPoint())) {
                        source.getSecondPoint()!!.getName()
                    } else {
                        null
                    }
                    val secondTurnName = turnText(source.getSecondPoint())
                    generate(instructions, false, true, secondDistance, secondTurnName, secondLabel)
                }
            }
            showInstructions(distance, instructions)
        }
    }

    private fun turnText(a: Track?): String? {
        var turnType: String? = null
        // A named point counts only if IconNames finds a turn on it, while unnamed points are
        // always tried.
        if (a != null && (!ListUtils.isNamed(a) || IconNames.hasTurn(a))) {
            val extractedTurnType = IconNames.getTurnType(a)
            if (extractedTurnType != TurnType.UNDEFINED) {
                turnType = getTurnText(extractedTurnType)
            }
        }
        return turnType
    }

    private fun isRoundabout(a: Track?): Boolean {
        if (a == null) return false
        val turn: TurnType = IconNames.getTurnType(a)
        // Any id from ROUNDABOUT_EXIT_1 to ROUNDABOUT_EXIT_8, both included, counts as a
        // roundabout.
        return turn.getId() >= TurnType.ROUNDABOUT_EXIT_1.getId()
                && turn.getId() <= TurnType.ROUNDABOUT_EXIT_8.getId()
    }

    /**
     * Show generated instructions.
     *
     * @param distance distance to the next maneuver
     * @param instructions turn instruction list
     */
    fun showInstructions(distance: Double, instructions: List<String>) {
        // check if there are any instructions
        if (instructions.isEmpty()) {
            // An empty list also suppresses the turn alert.
            return
        }
        if (!AppHolder.instance.getInstructionsHidden().getValue()) {
            displayInstructions(instructions)
        }
        // The alert depends only on distance, so it fires even when display is hidden. The values
        // 0 and 5000 themselves do not trigger it.
        if (distance > 0 && distance < 5000) {
            AppHolder.instance.getTurnAlert().trigger()
        }
    }
}
