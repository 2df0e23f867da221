/*
 * Interface that lists supported primitives and hands out key handlers, by default or by class.
 */
package o;

import java.util.Set;

interface PrimitiveSetProvider {
    Set getPrimitives();

    java.lang.Class getInputClass();

    KeyPrimitiveHandler getPrimitive();

    KeyPrimitiveHandler getPrimitive(java.lang.Class cls);

    java.lang.Class getSourceClass();
}
