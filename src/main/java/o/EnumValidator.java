package o;

/**
 * Tells whether a number is a value of an enum of a protobuf message (protobuf-lite's enum
 * verifier).
 */
public interface EnumValidator {

    /**
     * @param number number read for the enum field
     * @return true if it stands for one of the enum's values
     */
    boolean isValid(int number);
}
