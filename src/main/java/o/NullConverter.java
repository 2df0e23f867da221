/*
 * Converter whose convertException ignores the OperationResult and always returns null.
 */
package o;

final class NullConverter implements AsyncOperations.Converter {
    NullConverter() {
    }

    @Override
    public final Object convertException(OperationResult result) {
        return null;
    }
}
