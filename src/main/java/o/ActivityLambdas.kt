/*
 * Each helper casts the reference to NodeReference, then invalidates its attached layer or trims
 * memory.
 */
package o

fun invalidateLayerOf(ref: ReferenceType) {
    PathHelper.attach(ref as NodeReference, NodeKind.of(2))
        .invalidateLayer()
}

fun trimMemory(ref: ReferenceType) {
    PathHelper.detach(ref as NodeReference).onTrimMemory()
}
