package o;

/**
 * Has no members; it satisfies ClientOptions without adding any state.
 */
public final class EmptyCallback implements ClientOptions {
}
