package o;

/**
 * The methods a generated protobuf-lite message runs through its one dispatch method, in the
 * order of protobuf-lite's MethodToInvoke.
 */
public enum InvokeMethod {
    GET_MEMOIZED_IS_INITIALIZED,
    SET_MEMOIZED_IS_INITIALIZED,
    BUILD_MESSAGE_INFO,
    NEW_MUTABLE_INSTANCE,
    NEW_BUILDER,
    GET_DEFAULT_INSTANCE,
    GET_PARSER
}
