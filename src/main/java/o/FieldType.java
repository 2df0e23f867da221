/*
 * Enumerates serialized field kinds, each tied to the Java type that holds its decoded value.
 */
package o;

public enum FieldType {
    DOUBLE(JavaType.DOUBLE, 1),
    FLOAT(JavaType.FLOAT, 5),
    INT64(JavaType.LONG, 0),
    UINT64(JavaType.LONG, 0),
    INT32(JavaType.INT, 0),
    FIXED64(JavaType.LONG, 1),
    FIXED32(JavaType.INT, 5),
    BOOL(JavaType.BOOLEAN, 0),
    STRING(JavaType.STRING, 2),
    GROUP(JavaType.MESSAGE, 3),
    MESSAGE(JavaType.MESSAGE, 2),
    BYTES(JavaType.BYTE_STRING, 2),
    UINT32(JavaType.INT, 0),
    ENUM(JavaType.ENUM, 0),
    SFIXED32(JavaType.INT, 5),
    SFIXED64(JavaType.LONG, 1),
    SINT32(JavaType.INT, 0),
    SINT64(JavaType.LONG, 0);
    
    private final JavaType javaType;

    private FieldType(JavaType javaType2, int wireType) {
        this.javaType = javaType2;
    }

    /**
     * Several kinds share a Java type: INT32, UINT32, SINT32, FIXED32 and SFIXED32 all return INT,
     * so signedness and encoding can't be told from this value alone.
     */
    public final JavaType getJavaType() {
        return this.javaType;
    }
}
