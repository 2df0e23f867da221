package o

import java.util.Locale

/**
 * Kind of a turn or other action at a navigation point. [id] is stored (for example in
 * ActivityState) and [code] is written into texts as "navig:<code>", so the order of the constants
 * must not change; new ones go at the end. The roundabout exits keep consecutive ids.
 */
enum class TurnType {
    UNDEFINED,
    NO_MANEUVER,
    CONTINUE_STRAIGHT,
    NO_MANEUVER_NAME_CHANGE,
    LEFT_SLIGHT,
    LEFT,
    LEFT_SHARP,
    RIGHT_SLIGHT,
    RIGHT,
    RIGHT_SHARP,
    STAY_LEFT,
    STAY_RIGHT,
    STAY_STRAIGHT,
    U_TURN,
    U_TURN_LEFT,
    U_TURN_RIGHT,
    EXIT_LEFT,
    EXIT_RIGHT,
    RAMP_ON_LEFT,
    RAMP_ON_RIGHT,
    RAMP_STRAIGHT,
    MERGE_LEFT,
    MERGE_RIGHT,
    MERGE,
    ENTER_STATE,
    ARRIVE_DEST,
    ARRIVE_DEST_LEFT,
    ARRIVE_DEST_RIGHT,
    ROUNDABOUT_EXIT_1,
    ROUNDABOUT_EXIT_2,
    ROUNDABOUT_EXIT_3,
    ROUNDABOUT_EXIT_4,
    ROUNDABOUT_EXIT_5,
    ROUNDABOUT_EXIT_6,
    ROUNDABOUT_EXIT_7,
    ROUNDABOUT_EXIT_8,
    PASS_PLACE;

    val id: Int
        get() = ordinal

    val code: Int
        get() = ordinal

    /** Name used in exported files, for example "left_slight". */
    fun getName(): String = name.lowercase(Locale.ROOT)

    companion object {

        /** Unknown ids give [UNDEFINED]. */
        @JvmStatic
        fun fromId(id: Int): TurnType = values().getOrNull(id) ?: UNDEFINED

        @JvmStatic
        fun getByCode(code: Int): TurnType = fromId(code)

        /**
         * Matches the constant's name or [getName], without regard to case, spaces or underscores;
         * anything else gives [UNDEFINED].
         */
        @JvmStatic
        fun fromString(text: String?): TurnType {
            val key = text?.replace("_", "")?.replace(" ", "")?.lowercase(Locale.ROOT)
                ?: return UNDEFINED
            return values().firstOrNull { it.name.replace("_", "").lowercase(Locale.ROOT) == key }
                ?: UNDEFINED
        }

        /**
         * Turn for the change of direction [angle] in degrees, 0 to 360 clockwise, 0 being
         * straight on.
         */
        @JvmStatic
        fun fromAngle(angle: Float): TurnType {
            return when {
                angle < 20f || angle > 340f -> CONTINUE_STRAIGHT
                angle < 60f -> RIGHT_SLIGHT
                angle < 120f -> RIGHT
                angle < 170f -> RIGHT_SHARP
                angle <= 190f -> U_TURN
                angle <= 240f -> LEFT_SHARP
                angle <= 300f -> LEFT
                else -> LEFT_SLIGHT
            }
        }
    }
}

/** The Kotlin code's other name for [TurnType]. */
typealias TurnDirection = TurnType
