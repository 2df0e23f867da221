/*
 * Lists license kinds, each with a display title and the asset path of its text. UNDEFINED has
 * empty values and means no license is set.
 */
package app

import java.io.InputStream
import java.util.zip.ZipEntry

enum class LicenseType(val title: String, val asset: String) {
    UNDEFINED("", ""),

    APACHE_2("Apache", "license/lic_apache_2.0.txt"),

    BSD("BSD", "license/lic_bsd.txt"),

    LGPL_21("LGPL 2.1", "license/lic_lgpl_2.1.txt"),

    LGPL_30("LGPL 3.0", "license/lic_lgpl_3.0.txt"),

    MIT("MIT", "license/lic_mit_common.txt");

    /**
     * Receives each archive entry together with its input stream.
     */
    interface ZipEntryReader {

        /**
         * Callback for archive entry reader
         */
        fun readEntry(input: InputStream, entry: ZipEntry)

    }
}
