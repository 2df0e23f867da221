/*
 * Interface that only inherits setMinimumHeight.IconCompatParcelizer and adds no members of its
 * own.
 */
package o

interface LineHeight<T>: setMinimumHeight.IconCompatParcelizer<T>
