package o;

/**
 * Basic header of a server response, telling the success or failure of the request; each
 * {@link ResponseBase} starts with a new one.
 */
public class ResponseHeader {

    public ResponseHeader() {
        super();
    }
}
