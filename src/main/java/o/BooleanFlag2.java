/*
 * Single boolean reading; ClickIdentifierFlag implements it and FlagHolder4 reads it.
 */
package o;

public interface BooleanFlag2 {
    boolean value();
}
