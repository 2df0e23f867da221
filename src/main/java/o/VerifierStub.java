package o;

/**
 * Empty EnumValueMap implementation with no state or methods of its own.
 */
final class VerifierStub implements EnumValueMap {
    VerifierStub() {
    }
}
