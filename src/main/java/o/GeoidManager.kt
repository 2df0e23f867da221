package o

/**
 * Holds the geoid model in use (EGM96, see [GeoidModel]); the model is opened on first use.
 */
object GeoidManager {

    private val model: Lazy<GeoidModel> = lazy { GeoidModel() }

    /** The geoid model in use; its value opens the model on first read. */
    @JvmStatic
    fun get(): Lazy<GeoidModel> = model

    /** The file of the geoid model. */
    fun getGeoidFile(): GeoidResult = GeoidResult(GeoidModel.file)
}
