/*
 * Declares containment, add, remove and update calls, and holds no logic.
 */
package o

interface ExpirationWindow {
     fun contains(x: Int, y: Int): Boolean
     fun remove(weight: Int)
     fun add(marginVertical: Int, size: Int)

     fun update(width: Int, height: Int)
}
