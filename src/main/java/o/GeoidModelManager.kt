package o

/**
 * The geoid models altitudes can be corrected with: the model held by [GeoidManager] (EGM96).
 */
object GeoidModelManager {

    /** The models on offer; reading them opens the model of [GeoidManager] on first use. */
    fun getModels(): List<GeoidModel> = listOf(GeoidManager.get().value)

    /** Closes the models, so each opens its file anew on its next read (after a download). */
    fun reload() {
        getModels().forEach { it.close() }
    }
}
