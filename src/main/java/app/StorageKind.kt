/*
 * Storage kinds with integer ids 1, 2 and 4, all powers of two.
 */
package app

enum class StorageKind(val id: Int) {
    DATABASE(1),

    MAP_BASIC(2),

    FILE_DATA(4)
}
