/*
 * Holds a name paired with a work spec id, both immutable.
 */
package o

class WorkSpecRef(val name: String, val workSpecId: String)
