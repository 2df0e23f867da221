/*
 * Builder for Container messages; both constructors start from Container.getDefaultInstance().
 */
package o;

public final class ContainerBuilder extends BuilderBase {
    private ContainerBuilder() {
        super(Container.getDefaultInstance());
    }

    ContainerBuilder(FieldTypeMap fieldTypeMap) {
        super(Container.getDefaultInstance());
    }
}
