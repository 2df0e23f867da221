package o

import java.io.File

/** Where the older versions kept the shared location sources (read once by [Location.loadSources]). */
class Address private constructor() {

    fun path(): File = File(AppStorage.getRootDir(), "data/config/loc_sources.lb")

    companion object {
        val instance = Address()
    }
}
