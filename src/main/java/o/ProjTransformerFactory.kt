package o

/**
 * Makes the transformers between two coordinate systems (proj4 definitions) and keeps them, so a
 * pair of systems is set up once and shared by the map layers, transforms and calibrations that
 * ask for it.
 */
class ProjTransformerFactory private constructor() {

    private val transformers = HashMap<String, ProjTransformer>()

    /** Transformer from the system [srcProj] to [destProj]. */
    fun create(srcProj: String, destProj: String): ProjTransformer {
        synchronized(transformers) {
            return transformers.getOrPut(srcProj + "\u0000" + destProj) { ProjTransformer(srcProj, destProj) }
        }
    }

    /** Same as [create]. */
    fun createTransformer(srcProj: String, destProj: String): ProjTransformer = create(srcProj, destProj)

    companion object {

        private val instance = ProjTransformerFactory()

        @JvmStatic
        fun getInstance(): ProjTransformerFactory = instance
    }
}
