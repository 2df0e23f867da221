/*
 * Lists three constants, BEGINNING, MIDDLE and AFTER_DOT, with no fields.
 */
package o;

enum WordPosition {
    BEGINNING,
    MIDDLE,
    AFTER_DOT
}
