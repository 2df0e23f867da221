/*
 * Extends AudioAttributesCompatParcelizer and keeps maxInit in an observable value, so the lambda
 * can be replaced after construction. The companion exposes a StateSaver built from
 * AudioAttributesImplApi21Saver and AudioAttributesImplApi21Restorer.
 */
package o

class AudioAttributesImplApi21(
    init: Int,
    initializing: Float,
    maxInit: () -> Int
) : AudioAttributesCompatParcelizer(init, initializing) {

    private val write_5 = ObservableValues.create(maxInit)

    fun addOnContextAvailableListener(): ObservableValue<() -> Int> {
        return write_5
    }

    override fun `MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`(): Int {
        // Calls the currently stored lambda each time, so a value assigned through
        // addOnContextAvailableListener changes the result without building a new instance.
        return this.write_5.value.invoke()
    }

    class IconCompatParcelizer {
        fun IconCompatParcelizer(): StateSaver<AudioAttributesImplApi21, *> {
            return AudioAttributesImplApi21.addOnMultiWindowModeChangedListener()
        }
    }

    companion object {
        @JvmField
        val read: IconCompatParcelizer = IconCompatParcelizer()

        /**
         * Saving goes through AudioAttributesImplApi21Saver and restoring through
         * AudioAttributesImplApi21Restorer, so both must agree on list positions.
         */
        private val RemoteActionCompatParcelizer: StateSaver<AudioAttributesImplApi21, *> =
            StateSavers.ofList(
                AudioAttributesImplApi21Saver,
                AudioAttributesImplApi21Restorer
            )

        @JvmStatic
        fun addOnMultiWindowModeChangedListener(): StateSaver<AudioAttributesImplApi21, *> {
            return RemoteActionCompatParcelizer
        }
    }
}
