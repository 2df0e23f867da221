package common

/**
 * File name extensions (with their dot) of the file types the app reads.
 */
object FileTypes {

    /** XML files (project templates). */
    val FILE_XML: List<String> = listOf(".xml")
}
