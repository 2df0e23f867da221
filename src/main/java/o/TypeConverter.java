/*
 * Interface extending TypeSystemBase with type-level queries: descriptor and supertype lookup for
 * a type key, nullability conversions on SimpleType, dynamic and annotation checks, and equality
 * decided by a supplied checker.
 */
package o;

public interface TypeConverter extends TypeSystemBase {
    SimpleType getParameterType(TypeParameterKey type);

    TypeDescriptor getDescriptor(TypeKey type);

    SimpleType makeNullable(SimpleType lowerBound);

    boolean isDynamic(TypeKey type);

    boolean hasAnnotation(TypeKey value);

    SimpleType makeDefinitelyNotNull(SimpleType type);

    TypeSupertypes getSupertypes(TypeKey type);

    TypeDescriptor getCanonicalDescriptor(TypeKey $this$typeConstructor);

    boolean isEqual(SimpleType $this$hasExactlyOneSupertypeWithDifferentTypeConstructor, TypeEqualityChecker typesEqual);
}
