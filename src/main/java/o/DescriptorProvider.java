/*
 * Abstract base whose single method supplies a KeyDescriptor.
 */
package o;

public abstract class DescriptorProvider {
    public abstract KeyDescriptor getDescriptor();
}
