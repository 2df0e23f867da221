package o;

/**
 * The descriptor of a key, given by a {@link DescriptorProvider}.
 */
public interface KeyDescriptor {
}
