package o

/** State of a feature of the app: whether it is enabled (read through hidden code by the map details dialog). */
interface FeatureState {
    fun isEnabled(): Boolean
}
