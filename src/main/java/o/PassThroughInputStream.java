/*
 * Returns the source's bytes unchanged through the inherited forwarding methods.
 */
package o;

class PassThroughInputStream extends DelegatingInputStream {

    public PassThroughInputStream(RawEntryStream<?> inputStream) {
        super(inputStream);
    }

}
