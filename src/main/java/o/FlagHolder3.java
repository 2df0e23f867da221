/*
 * Empty interface; FlagsBuilder declares its holder field with this type.
 */
package o;

public interface FlagHolder3 {
}
