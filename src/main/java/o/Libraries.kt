/*
 * Registry of third-party library credits, kept sorted by name and free of duplicate names. Each
 * entry is built with its license type and url, and some also carry a license file or extra text.
 * Entries only appear in the list after they are passed to addLibrary, and all returns a snapshot
 * array.
 */
package o

import app.LibraryItem as LibraryInfo
import app.LicenseType

object Libraries {

    // PRIVATE VARIABLES

    private val libraries = ArrayList<LibraryInfo>()


    // INIT

    private val autolink = LibraryInfo("Autolink") { p ->
        p.setLicense(LicenseType.MIT)
        p.put("name", "Jane Doe and others")
        p.put("year", "2015-2018")
        p.setUrl("https://code.example/autolink-java")
    }

    val flowLayout = LibraryInfo("FlowLayout",
        com.dradenia.android.library.core.R.string._no_text) { p ->
        p.setLicense(LicenseType.APACHE_2)
        p.setUrl("https://code.example/FlowLayout")
    }

    val okHttp = LibraryInfo("OkHttp",
        com.dradenia.android.library.core.R.string._no_text) { p ->
        p.setLicense(LicenseType.APACHE_2, "license/lic_lib_okhttp.txt")
        p.setUrl("https://square.github.io/okhttp/")
    }

    val coil = LibraryInfo("Coil",
        com.dradenia.android.library.core.R.string._no_text) { p ->
        p.setLicense(LicenseType.APACHE_2, "license/lic_lib_coil.txt")
        p.setUrl("https://coil-kt.github.io/coil/")
    }

    // PUBLIC API

    /**
     * Called to add new library. We verify if library is not already inside. Libraries are
     * sorted by name.
     *
     * @param library element library to add
     */
    fun addLibrary(library: LibraryInfo) {
        // Names are compared exactly, so a second library with the same name is logged and
        // dropped.
        val existing = libraries.firstOrNull { it.name == library.name }
        if (existing != null) {
            app.Logger4.d("addLibrary($library), already exists")
        } else {
            libraries += library
            // Sorting uses each name's string form, so ordering is plain case-sensitive string
            // order.
            if (libraries.size > 1) {
                libraries.sortWith { o1, o2 ->
                    compareValues(o1.name.toString(), o2.name.toString())
                }
            }
        }
    }
    /**
     * toTypedArray returns a new array, so callers cannot change the registry.
     */
    fun all() = libraries.toTypedArray()
}
