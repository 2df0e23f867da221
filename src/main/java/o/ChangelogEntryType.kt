/*
 * Enumerates seven changelog entry kinds, from ADDED through TITLE and UNDEFINED.
 */
package o

enum class ChangelogEntryType {
     ADDED,
     FIXED,
     CHANGED,
     INFORMATION,
     REMOVED,
     TITLE,
     UNDEFINED
    }
