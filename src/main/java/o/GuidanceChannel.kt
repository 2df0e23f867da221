/*
 * Describes the guidance notification channel, taking its name, text and color from the current
 * guide reported by AppContext3's lastError(). Importance is always HIGH, and refresh() delegates
 * to NotificationHost.
 */
package o

import com.dradenia.locus.core.R

internal object GuidanceChannel : NotificationChannelBase() {

    private var promptVoice: PromptVoiceGuide? = null

    override fun titleRes(): Int {
        return ResourceHelper.getInteger(R.integer.service_worker_guidance)
    }

    override fun importance(): Level {
        return Level.HIGH
    }

    override fun name(): CharSequence {
        val error = AppContext3.getInstance().lastError()
        // The navigation name is used only for a NavigationGuide that is neither an IdleGuide nor
        // a TargetGuide; every other value, null included, gets the guidance name.
        return if (error !is IdleGuide
            && error !is TargetGuide
            && error is NavigationGuide
        ) {
            ResourceHelper.getString(R.string.navigation)
        } else {
            ResourceHelper.getString(R.string.guidance)
        }
    }

    override fun description(): CharSequence {
        val error = AppContext3.getInstance().lastError()
        if (error != null) {
            // An IdleGuide gets an empty description; a guide that is not a TrackGuide falls
            // through to the base text.
            if (error is IdleGuide) {
                return ""
            }
            if (error is TrackGuide) {
                val guidance = error
                // The prompt guide is created once, from the first TrackGuide seen, and reused by
                // later calls.
                if (promptVoice == null) {
                    promptVoice = PromptVoiceGuide(guidance)
                }
                val string = StringBuilder("")
                val waypoint = guidance.waypoint
                if (waypoint != null) {
                    val turnType = IconNames.turnType(waypoint)
                    // A pass-place waypoint shows its own title and other turns show the prompt
                    // file name; a null result or no waypoint leaves the label empty, so the text
                    // starts with a comma.
                    val fileFor = when (turnType) {
                        TurnType.PASS_PLACE -> waypoint.title()
                        else -> promptVoice!!.fileFor(turnType)
                    }
                    if (fileFor != null) {
                        string.append(fileFor)
                    }
                }
                val pref2 = LabelFormatter.getSettings()
                val pref3 = pref2.units()
                // The rest lists distance, ascent and ETA in the user's units and HH:MM time,
                // separated by commas.
                string.append(", ")
                    .append(pref3.format(guidance.distance()))
                    .append(", ")
                    .append(pref3.format(guidance.ascent()))
                    .append(", ")
                    .append(pref2.formatTime(guidance.eta(), TimeFormat.HH_MM))
                return string.toString()
            }
        }
        return super.description()
    }

    override fun color(): Int {
        val error = AppContext3.getInstance().lastError()
        if (error != null) {
            if (error is IdleGuide) {
                return super.color()
            }
            if (error is TrackGuide) {
                val waypoint = error.waypoint
                // Only a TrackGuide with a current waypoint gets a waypoint color; every other
                // case uses the base color.
                if (waypoint != null) {
                    return TrackColors.colorOf(waypoint)
                }
                return super.color()
            }
        }
        return super.color()
    }

    override fun refresh() {
        NotificationHost.instance.refresh()
    }
}
