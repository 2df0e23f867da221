/*
 * Base type whose protected constructor limits instantiation to subclasses and same-package code.
 */
package o;

public class BaseHolder {
    protected BaseHolder() {
    }
}
