package o;

/**
 * The Java type the value of a protobuf field is held in (protobuf-lite's JavaType).
 */
public enum JavaType {
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    BOOLEAN,
    STRING,
    BYTE_STRING,
    ENUM,
    MESSAGE
}
