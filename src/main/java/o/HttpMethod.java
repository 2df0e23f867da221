package o;

/**
 * Standard methods defined in HTTP protocol
 */
public enum HttpMethod {
    /**
     * Only these seven methods have a constant.
     */
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    OPTIONS,
    TRACE
}
