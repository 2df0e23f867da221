package o

/**
 * A part that is given the selected AvailableItem.
 */
interface NtripCasterParams : ViewModifier.Part {

    fun setAvailableItem(item: AvailableItem)

}
