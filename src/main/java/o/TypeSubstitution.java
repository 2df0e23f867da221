/*
 * Maps a type to a projection through the abstract get, with overridable hooks for annotation
 * filtering, per-type substitution and flags whose defaults change nothing. EMPTY answers null for
 * every key, and wrap builds a forwarding object whose trivial and captured flags are always
 * false.
 */
package o;

/**
 * Substitution applied to types; the empty instance substitutes nothing.
 */
public abstract class TypeSubstitution {

    /**
     * Shared instance whose get yields null for every non-null key and which reports itself as
     * empty.
     */
    public static final TypeSubstitution EMPTY = new TypeSubstitution() {
        @Override
        public TypeProjection get(TypeBase key) {
            Intrinsics.checkNotNullParameter(key, "");
            return null;
        }

        @Override
        public String toString() {
            return "Empty TypeSubstitution";
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    };

    public static final Companion Companion = new Companion(null);

    public boolean isTrivial() {
        return false;
    }

    public abstract TypeProjection get(TypeBase key);

    public boolean isCaptured() {
        return false;
    }

    public Annotations filterAnnotations(Annotations annotations) {
        Intrinsics.checkNotNullParameter(annotations, "");
        return annotations;
    }

    /**
     * Default returns the given type as is, after rejecting null for either argument.
     */
    public TypeBase substitute(TypeBase typeBase, TypeOptions typeOptions) {
        Intrinsics.checkNotNullParameter(typeBase, "");
        Intrinsics.checkNotNullParameter(typeOptions, "");
        return typeBase;
    }

    public boolean isEmpty() {
        return false;
    }

    /**
     * Builds a substitutor from this instance and throws if the factory returns null, so callers
     * never receive null.
     */
    public final Substitutor asSubstitutor() {
        Substitutor substitutor = Substitutor.create(this);
        Intrinsics.checkNotNullExpressionValue(substitutor, "");
        return substitutor;
    }

    /**
     * The returned object calls this instance on each delegated call rather than copying its
     * answers.
     */
    public final TypeSubstitution wrap() {
        return new TypeSubstitution() {
            @Override
            public TypeProjection get(TypeBase key) {
                Intrinsics.checkNotNullParameter(key, "");
                return TypeSubstitution.this.get(key);
            }

            @Override
            public Annotations filterAnnotations(Annotations annotations) {
                Intrinsics.checkNotNullParameter(annotations, "");
                return TypeSubstitution.this.filterAnnotations(annotations);
            }

            @Override
            public TypeBase substitute(TypeBase typeBase, TypeOptions typeOptions) {
                Intrinsics.checkNotNullParameter(typeBase, "");
                Intrinsics.checkNotNullParameter(typeOptions, "");
                return TypeSubstitution.this.substitute(typeBase, typeOptions);
            }

            @Override
            public boolean isEmpty() {
                return TypeSubstitution.this.isEmpty();
            }

            // Forced false regardless of this instance, unlike the four delegated methods.
            @Override
            public boolean isTrivial() {
                return false;
            }

            @Override
            public boolean isCaptured() {
                return false;
            }
        };
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only forwards to the private constructor; the marker argument is ignored.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
