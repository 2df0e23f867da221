package o;

/**
 * Helper class with simple methods that return given values unchanged.
 */
public final class WorkerTaskHelper {

    /**
     * Simple mehtod for return prepared object. Return <code>null</code>
     * if <code>result</code> input parameter is null, or else standard
     * EmailErrorResult object.
     *
     * @param taskContext unused context object
     * @param result email task result
     * @return this method return result parameter
     */
    public static EmailErrorResult keepEmailResult(@SuppressWarnings("unused") TaskContext taskContext,
                                                   final EmailErrorResult result) {
        // Returns the result as given, so null in gives null out.
        return result;
    }

    /**
     * Simple method for return prepared object. Return <code>null</code>
     * if <code>result</code> input parameter is null, or else standard
     * MembershipErrorResult object.
     *
     * @param taskContext unused context object
     * @param result Membership task result
     * @return this method return result parameter
     */
    public static MembershipErrorResult keepMembershipResult(
            @SuppressWarnings("unused") TaskContext taskContext,
            final MembershipErrorResult result) {
        // Returns the result as given, so null in gives null out.
        return result;
    }

    /**
     * Returns given "int" value without any change.
     *
     * @param taskContext unused context object
     * @param keepValue value that you want to keep
     * @return this method return keepValue parameter
     */
    public static int keepIntValue(@SuppressWarnings("unused") TaskContext taskContext,
                                   int keepValue) {
        // The context is ignored. The value comes back unchanged, the same as keepInt.
        return keepValue;
    }

    /**
     * Returns given "int" value without any change.
     *
     * @param taskContext unused context object
     * @param keepValue value that you want to keep
     * @return this method return keepValue parameter
     */
    public static int keepInt(@SuppressWarnings("unused") TaskContext taskContext,
                int keepValue) {
        // The context is ignored. The value comes back unchanged, the same as keepIntValue.
        return keepValue;
    }
}
