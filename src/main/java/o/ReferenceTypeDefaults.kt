/*
 * Four static entry points share the same pattern. Each one wraps verifyPin's three-argument
 * method as a callback using `write`. It then passes that callback, along with rootId, transform
 * and value, to one method of the shared read_3 helper and returns that helper's Int unchanged.
 * The four differ only in which read_3 method they call.
 */
package o

/**
 * Static forwarders that hand a [getReferenceType] to the shared helper as a callback.
 */
object ReferenceTypeDefaults {

    /**
     * Forwards to read_3's `MediaBrowserCompat$CustomActionResultReceiver` method.
     */
    @JvmStatic
    fun firstResult(
        verifyPin: getReferenceType,
        rootId: getUser,
        transform: GetMetadataResponseEntity,
        value: Int
    ): Int {
        return `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.read_3.`MediaBrowserCompat$CustomActionResultReceiver`(
            `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.write { scope, item, bound ->
                verifyPin.`MediaBrowserCompat$CustomActionResultReceiver`(scope, item, bound)
            },
            rootId,
            transform,
            value)
    }

    /**
     * Forwards to read_3's IconCompatParcelizer method.
     */
    @JvmStatic
    fun secondResult(
        verifyPin: getReferenceType,
        rootId: getUser,
        transform: GetMetadataResponseEntity,
        value: Int
    ): Int {
        return `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.read_3.IconCompatParcelizer(
            `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.write { scope, item, bound ->
                verifyPin.`MediaBrowserCompat$CustomActionResultReceiver`(scope, item, bound)
            },
            rootId,
            transform,
            value)
    }

    /**
     * Forwards to read_3's read method.
     */
    @JvmStatic
    fun thirdResult(
        verifyPin: getReferenceType,
        rootId: getUser,
        transform: GetMetadataResponseEntity,
        value: Int
    ): Int {
        return `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.read_3.read(
            `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.write { scope, item, bound ->
                verifyPin.`MediaBrowserCompat$CustomActionResultReceiver`(scope, item, bound)
            },
            rootId,
            transform,
            value)
    }

    /**
     * Forwards to read_3's RemoteActionCompatParcelizer method.
     */
    @JvmStatic
    fun fourthResult(
        verifyPin: getReferenceType,
        rootId: getUser,
        transform: GetMetadataResponseEntity,
        value: Int
    ): Int {
        return `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.read_3.RemoteActionCompatParcelizer(
            `$r8$lambda$u2r5Hbazxa6EnIwslsFOhEupEXM`.write { scope, item, bound ->
                verifyPin.`MediaBrowserCompat$CustomActionResultReceiver`(scope, item, bound)
            },
            rootId,
            transform,
            value)
    }
}
