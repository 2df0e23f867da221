/*
 * Empty package-private base class that declares no members of its own.
 */
package o;

class ObjectUtilsBase {
}
