package o;

public final class TypeBuilder extends BuilderBase {
    private TypeBuilder() {
        super(LabelMessage.DEFAULT_INSTANCE);
    }

    TypeBuilder(EnumMapping mapping) {
        super(LabelMessage.DEFAULT_INSTANCE);
    }
}
