/*
 * Task that either sets or resets the enabled state on the registry's service, depending on
 * whether the stored Boolean is null.
 */
package o;

final class SetMeasurementEnabledTask extends TaskBase {
    final ActivityRegistry registry;
    final Boolean value;

    SetMeasurementEnabledTask(ActivityRegistry registry, Boolean bool) {
        super(registry, true);
        this.registry = registry;
        this.value = bool;
    }

    @Override
    final void execute() {
        // Boolean.FALSE leads to setMeasurementEnabled(false, callback), while null leads to
        // resetMeasurementEnabled(callback).
        if (this.value != null) {
            Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).setMeasurementEnabled(this.value.booleanValue(), this.callback);
        } else {
            Preconditions.checkNotNull(ActivityRegistry.getService(this.registry)).resetMeasurementEnabled(this.callback);
        }
    }
}
