/*
 * Four zero-initialized integers, readable anywhere but settable only inside the class.
 */
package o

class CodeInfo {
  var code: Int = 0
    private set
  var subcode: Int = 0
    private set
  var line: Int = 0
    private set
  var column: Int = 0
    private set
}
