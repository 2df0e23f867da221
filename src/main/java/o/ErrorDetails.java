/*
 * Extends PackKey with two ints and a long, stored from the third, fourth and fifth constructor
 * arguments whatever those parameters are named.
 */
package o;

final class ErrorDetails extends PackKey {

  final int errorCode;
  final int subcode;
  final long timestamp;

  ErrorDetails(int filePath, String packKey, int offset, int chunk, long errorCode) {
    super(filePath, packKey);
    this.errorCode = offset;
    this.subcode = chunk;
    this.timestamp = errorCode;
  }
}
