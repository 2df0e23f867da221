/*
 * Turns a source's interaction stream into a remembered Boolean state for composition, pairing
 * that remembered state with a remembered suspend collector.
 */
package o

import androidx.compose.runtime.Composer

import androidx.compose.runtime.MutableState

object setInterpolatedProgress {

    /**
     * Returns a state that is `true` while at least one started interaction of [source] has not ended yet.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun IconCompatParcelizer(source: setOnShow, code: Composer, changed: Int): setKeyline<Boolean> {
        code.RemoteActionCompatParcelizer(1206586544)
        code.RemoteActionCompatParcelizer(-492369756)
        // A stored Composer.Empty marks the first composition; a false state is then created and
        // written, and later passes reuse it.
        var remembered = code.initViewTreeOwners()
        if (remembered === Composer.Empty) {
            remembered = setDividerEndVisibility.write(false)
            code.write(remembered)
        }
        code.MediaDescriptionCompat()
        val state = remembered as MutableState<Boolean>
        code.RemoteActionCompatParcelizer(511388516)
        val sourceChanged = code.RemoteActionCompatParcelizer(source)
        val stateChanged = code.RemoteActionCompatParcelizer(state)
        var effect = code.initViewTreeOwners()
        // The collector block is rebuilt only when source or state compares as changed, or when
        // nothing was stored yet.
        if (sourceChanged or stateChanged || effect === Composer.Empty) {
            val block: suspend bth.() -> Unit = {
                val started = ArrayList<setScene.CustomActionResultReceiver>()
                source.RemoteActionCompatParcelizer().IconCompatParcelizer(object : bvl<setInteractionEnabled> {
                    override suspend fun RemoteActionCompatParcelizer(value: setInteractionEnabled) {
                        if (value is setScene.CustomActionResultReceiver) {
                            started.add(value)
                        } else if (value is setScene.write) {
                            // remove drops the first equal entry: starting A and then B gives
                            // true; ending A leaves [B], still true; ending B empties the list,
                            // giving false.
                            started.remove(value.read())
                        }
                        state.write(started.isNotEmpty())
                    }
                })
            }
            effect = block
            code.write(effect)
        }
        code.MediaDescriptionCompat()
        // The flags combine as (changed and 0xe) or 0x40, e.g. changed 0x7 becomes 0x46.
        getProfiles.IconCompatParcelizer(source, effect as suspend bth.() -> Unit, code, changed and 0xe or 0x40)
        code.MediaDescriptionCompat()
        return state
    }
}
