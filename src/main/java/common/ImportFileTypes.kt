package common

/**
 * Extensions of the files the list of projects imports: a project from a ZIP, a template from an
 * XML file (as the project import of the first commit checks them).
 */
object ImportFileTypes {

    /** Projects exported as ZIP. */
    @JvmField
    val PROJECTS = arrayOf("zip")

    /** Project templates. */
    @JvmField
    val TEMPLATES = arrayOf("xml")
}
