package o;

/**
 * Class with base "shared parts" of all server responses
 */
public abstract class ResponseBase extends SerializableBase {

    /**
     * Basic header with information about success/failure of request.
     */
    ResponseHeader header = new ResponseHeader();

    /**
     * Human readable message about success/failure of errror message.
     */
    String message = "";

    /**
     * Humanreadable detailed message about the error.
     */
    String detail = "";

    ///////////////////////////////////////////////////////////

    /**
     * Default constructor.
     */
    ResponseBase() {
        super();
    }

    ///////////////////////////////////////////////////////////

    public ResponseHeader getHeader() {
        // Returns the header object itself, not a copy. Changes made through it affect this
        // response.
        return header;
    }
}
