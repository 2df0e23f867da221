/*
 * Converts integer activity codes to ActivityType and back, reads a track's turn type as a
 * RouteSign, writes a RouteSign back as a turn type and symbol name, and converts between
 * semicircles and degrees, all as stateless functions on one object. The two activity mappings are
 * not exact inverses: several codes decode to one type, and each type encodes to a single code.
 * Turn types are read and written only through IconNames. The heading helpers change trackpoints
 * in place and act only on the codes that isFootActivity accepts.
 */
package o

/**
 * 활동 유형 코드, 경로 표지(RouteSign)와 회전 유형(TurnType), semicircle 좌표 사이의 변환.
 */
object RouteMapper {

    /**
     * 정수 활동 코드 → ActivityType. 알 수 없는 코드는 GENERIC.
     */
    fun toActivityType(code: Int): ActivityType = when (code) {
        0 -> ActivityType.GENERIC
        1 -> ActivityType.CROSS_COUNTRY_SKIING
        2 -> ActivityType.ALPINE_SKIING
        3 -> ActivityType.SNOWSHOEING
        4 -> ActivityType.SWIMMING
        5 -> ActivityType.ROWING
        6 -> ActivityType.KAYAKING
        12 -> ActivityType.DRIVING
        // Three codes decode to MOTORCYCLING, but toCode writes back only 13, so 39 and 40 come
        // back as 13 after a round trip.
        13, 39, 40 -> ActivityType.MOTORCYCLING
        15 -> ActivityType.HIKING
        17 -> ActivityType.INLINE_SKATING
        18 -> ActivityType.RUNNING
        19 -> ActivityType.WALKING
        // Both 20 and 22 decode to CYCLING; toCode gives 20, so 22 is not kept.
        20, 22 -> ActivityType.CYCLING
        24 -> ActivityType.HORSEBACK_RIDING
        26 -> ActivityType.SAILING
        30 -> ActivityType.TRAINING
        33 -> ActivityType.E_BIKING
        36 -> ActivityType.SNOWBOARDING
        37 -> ActivityType.SNOWMOBILING
        else -> ActivityType.GENERIC
    }

    /**
     * ActivityType → 정수 활동 코드. null 및 매핑 없는 유형은 0.
     */
    fun toCode(type: ActivityType?): Int = when (type) {
        // A type that falls to the else branch encodes as 0, the same code as GENERIC, so decoding
        // it again gives GENERIC and the original type is lost.
        ActivityType.GENERIC -> 0
        ActivityType.CYCLING -> 20
        ActivityType.CROSS_COUNTRY_SKIING -> 1
        ActivityType.ALPINE_SKIING -> 2
        ActivityType.E_BIKING -> 33
        ActivityType.HIKING -> 15
        ActivityType.WALKING -> 19
        ActivityType.RUNNING -> 18
        ActivityType.SWIMMING -> 4
        ActivityType.HORSEBACK_RIDING -> 24
        ActivityType.INLINE_SKATING -> 17
        ActivityType.DRIVING -> 12
        ActivityType.MOTORCYCLING -> 13
        ActivityType.KAYAKING -> 6
        ActivityType.ROWING -> 5
        ActivityType.SAILING -> 26
        ActivityType.SNOWBOARDING -> 36
        ActivityType.SNOWMOBILING -> 37
        ActivityType.SNOWSHOEING -> 3
        ActivityType.TRAINING -> 30
        else -> 0
    }

    /**
     * Track의 TurnType → RouteSign.
     */
    fun toRouteSign(track: Track): RouteSign = when (IconNames.getTurnType(track)) {
        // Any turn type not listed here also ends in the else branch as GENERIC. This includes
        // PASS_PLACE, which applySign writes, so reading a point after applySign(SUMMIT) gives
        // GENERIC.
        TurnType.UNDEFINED, TurnType.NO_MANEUVER, TurnType.NO_MANEUVER_NAME_CHANGE -> RouteSign.GENERIC
        TurnType.CONTINUE_STRAIGHT -> RouteSign.STRAIGHT
        TurnType.LEFT_SLIGHT -> RouteSign.SLIGHT_LEFT
        TurnType.LEFT -> RouteSign.LEFT
        TurnType.LEFT_SHARP -> RouteSign.SHARP_LEFT
        TurnType.RIGHT_SLIGHT -> RouteSign.SLIGHT_RIGHT
        TurnType.RIGHT -> RouteSign.RIGHT
        TurnType.RIGHT_SHARP -> RouteSign.SHARP_RIGHT
        // Four turn type groups collapse to LEFT_FORK and four to RIGHT_FORK. applySign writes
        // STAY_LEFT or STAY_RIGHT for these, so an EXIT_LEFT point reads back as STAY_LEFT after a
        // round trip.
        TurnType.STAY_LEFT -> RouteSign.LEFT_FORK
        TurnType.STAY_RIGHT -> RouteSign.RIGHT_FORK
        TurnType.STAY_STRAIGHT -> RouteSign.STRAIGHT
        TurnType.U_TURN, TurnType.U_TURN_LEFT, TurnType.U_TURN_RIGHT -> RouteSign.U_TURN
        TurnType.EXIT_LEFT -> RouteSign.LEFT_FORK
        TurnType.EXIT_RIGHT -> RouteSign.RIGHT_FORK
        TurnType.RAMP_ON_LEFT -> RouteSign.LEFT_FORK
        TurnType.RAMP_ON_RIGHT -> RouteSign.RIGHT_FORK
        // applySign stores MIDDLE_FORK as CONTINUE_STRAIGHT, which this function reads back as
        // STRAIGHT, not MIDDLE_FORK.
        TurnType.RAMP_STRAIGHT -> RouteSign.MIDDLE_FORK
        TurnType.MERGE_LEFT -> RouteSign.LEFT_FORK
        TurnType.MERGE_RIGHT -> RouteSign.RIGHT_FORK
        TurnType.MERGE -> RouteSign.STRAIGHT
        else -> RouteSign.GENERIC
    }

    /**
     * RouteSign → Track의 TurnType 및 심볼 이름.
     */
    fun applySign(sign: RouteSign, track: Track) {
        // 지점 표지는 PASS_PLACE와 심볼 이름으로, 방향 표지는 해당 TurnType으로 기록.
        when (sign) {
            // Branches that set a symbol cast track to EntryBuilder, so the track must also be an
            // EntryBuilder; otherwise the cast throws ClassCastException. The fork, angled and
            // U-turn branches need no cast.
            RouteSign.LEFT -> { IconNames.setTurnType(track, TurnType.LEFT); IconNames.setSymbol(track as EntryBuilder, "Navaid, White/Red") }
            RouteSign.RIGHT -> { IconNames.setTurnType(track, TurnType.RIGHT); IconNames.setSymbol(track as EntryBuilder, "Navaid, White/Green") }
            RouteSign.STRAIGHT -> { IconNames.setTurnType(track, TurnType.CONTINUE_STRAIGHT); IconNames.setSymbol(track as EntryBuilder, "Navaid, White") }
            // Only the turn type changes here; any symbol name already on the track is left as it
            // is.
            RouteSign.LEFT_FORK -> IconNames.setTurnType(track, TurnType.STAY_LEFT)
            RouteSign.RIGHT_FORK -> IconNames.setTurnType(track, TurnType.STAY_RIGHT)
            RouteSign.MIDDLE_FORK -> IconNames.setTurnType(track, TurnType.CONTINUE_STRAIGHT)
            RouteSign.SLIGHT_LEFT -> IconNames.setTurnType(track, TurnType.LEFT_SLIGHT)
            RouteSign.SHARP_LEFT -> IconNames.setTurnType(track, TurnType.LEFT_SHARP)
            RouteSign.SLIGHT_RIGHT -> IconNames.setTurnType(track, TurnType.RIGHT_SLIGHT)
            RouteSign.SHARP_RIGHT -> IconNames.setTurnType(track, TurnType.RIGHT_SHARP)
            RouteSign.U_TURN -> IconNames.setTurnType(track, TurnType.U_TURN)
            // Every point sign shares PASS_PLACE, so only the symbol name tells them apart.
            // toRouteSign does not read the symbol, so all of them read back as GENERIC.
            RouteSign.GENERIC -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Flag") }
            RouteSign.SUMMIT -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Summit") }
            RouteSign.VALLEY -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Dropoff") }
            RouteSign.WATER -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Drinking Water") }
            RouteSign.FOOD -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Restaurant") }
            RouteSign.DANGER -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Danger Area") }
            RouteSign.FIRST_AID -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Medical Facility") }
            RouteSign.FIRST_CATEGORY -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Number 1, Red") }
            RouteSign.SECOND_CATEGORY -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Number 2, Red") }
            RouteSign.THIRD_CATEGORY -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Number 3, Red") }
            RouteSign.FOURTH_CATEGORY -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Number 4, Red") }
            RouteSign.HORS_CATEGORY -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Number 0, Red") }
            RouteSign.SPRINT -> { IconNames.setTurnType(track, TurnType.PASS_PLACE); IconNames.setSymbol(track as EntryBuilder, "Civil") }
            // These three signs store UNDEFINED, which toRouteSign reads back as GENERIC.
            RouteSign.SEGMENT_START, RouteSign.SEGMENT_END, RouteSign.INVALID ->
                IconNames.setTurnType(track, TurnType.UNDEFINED)
        }
    }

    /**
     * 도보 활동일 때 값이 있는 각 trackpoint의 heading을 2배로.
     */
    fun doubleHeadings(track: Track2) {
        // The raw activity code is checked, not the ActivityType, so codes that share a type do
        // not all qualify.
        if (!isFootActivity(track)) return
        for (pt in track.trackPoints()) {
            if (!pt.hasHeading()) continue
            // The shift doubles the value as an Int, and toShort keeps the low 16 bits. A heading
            // of 20000 becomes 40000, which wraps to -25536.
            pt.setHeading((pt.getHeading().toInt() shl 1).toShort())
        }
    }

    /**
     * 도보 활동일 때 값이 있는 각 trackpoint의 heading을 절반으로.
     */
    fun halveHeadings(track: Track2) {
        // For any other activity code, including 0, the function returns and leaves every heading
        // unchanged.
        if (!isFootActivity(track)) return
        for (pt in track.trackPoints()) {
            if (!pt.hasHeading()) continue
            // The result is cut to a whole Short, so an odd heading loses its low bit. For
            // example, 7 halves to 3 and doubles back to 6.
            pt.setHeading((pt.getHeading() / 2).toShort())
        }
    }

    /**
     * True only for 15, 18 and 19, the codes that toActivityType maps to HIKING, RUNNING and
     * WALKING.
     */
    private fun isFootActivity(track: Track2): Boolean {
        return when (track.activityCode()) {
            15, 18, 19 -> true  // HIKING, RUNNING, WALKING
            else -> false
        }
    }

    /** Semicircle(2^31 = 180°) ↔ 도 변환 헬퍼. */
    fun toDegrees(code: Int): Double = code * 180.0 / 2147483648.0
    /**
     * toInt truncates toward zero and saturates at the Int range. 90.0 gives 1073741824, and 180.0
     * computes 2147483648, which clamps to 2147483647, so toDegrees of the result is just under
     * 180.
     */
    fun toSemicircles(degrees: Double): Int = (degrees * 2147483648.0 / 180.0).toInt()

}
