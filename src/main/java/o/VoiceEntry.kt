package o

/**
 * One text-to-speech engine or voice in a chooser: its label shown, the engine name or locale as
 * its data.
 */
class VoiceEntry(id: Long) : SpinnerItem(id) {

    var label: CharSequence?
        get() = title
        set(value) {
            title = value
        }
}
