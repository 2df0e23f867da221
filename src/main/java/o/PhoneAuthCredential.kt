/*
 * Three named constants, STRICT, LOG and QUIET, with no behaviour.
 */
package o

enum class PhoneAuthCredential {

    STRICT,

    LOG,

    QUIET
}
