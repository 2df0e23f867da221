/*
 * Declares the data-access operations over Entry records: lookups, insertions and removals by name
 * or key, lists filtered by type, kind or id, sorted and unsorted listings, several counts, and
 * reads of each entry's values, icons, strings and custom info. The implementation decides the
 * storage and ordering behind it.
 */
package o

interface EntryDao {

    fun setLong(index: String, value: Long)

    fun get(key: String): Entry?

    fun remove(name: String)

    fun add(value: Entry)

    fun getIcons(name: String): List<Entry.IconInfo>

    fun listOfType(type: Int): List<Entry>

    fun indexOf(superplayer: EntryCategory.Type, input: String): Int

    fun getValues(key: String): List<EntryValue>

    fun listOfKind(index: Int): List<Entry>

    fun listOfId(key: Long): List<Entry>

    fun isEmpty(): Boolean

    fun getAllSorted(): List<Entry>

    fun getStrings(name: String): List<String>

    fun getAll(): List<Entry>

    fun delete(name: String)

    fun getCustomList(name: String): List<Entry.CustomInfo>

    fun count(): Int

    fun countItems(index: String): Int

    fun removeItem(newPrecision: Entry)

    fun countFor(key: String, value: Long): Int

    fun put(`object`: String, type: EntryValue)

    fun typeOf(name: String): EntryCategory.Type

    fun countRows(index: String): Int
}
