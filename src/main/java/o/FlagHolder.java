/*
 * Mutable boolean box that lets several holders share and flip one flag.
 */
package o;

final class FlagHolder {
    boolean value;

    FlagHolder(boolean value) {
        this.value = value;
    }
}
