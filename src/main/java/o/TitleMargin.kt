/*
 * Enumerates three title margin modes; no behavior is attached to them.
 */
package o

internal enum class TitleMargin
{ Default, UserInput, PreventUserInput }
