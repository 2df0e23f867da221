/*
 * Final class with no members; LanguageMapBuilder.build passes null where one is expected.
 */
package o;

public final class EmptyMarker2 {
}
