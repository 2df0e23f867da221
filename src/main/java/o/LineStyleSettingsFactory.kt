/*
 * Returns a fresh settings object on each call; nothing is cached here.
 */
package o

fun lineStyleSettings(): LineStyleSettings {
    return LineStyleSettings()
}
