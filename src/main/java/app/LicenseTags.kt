/*
 * Holds a local value of an entry set whose default is null.
 */
package app

public object LicenseTags {
    @JvmStatic
    public val emptySetTag: LocalValue<Set<Entry>?> =
        LocalValues.create { null }
}
