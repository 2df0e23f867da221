/*
 * Builds a Measurement whose width, height and values are just the given arguments, and whose
 * measure() calls onUpdate with the current Scope instance while this width and the host's
 * position are in force. Afterwards it puts back the session id, position and state that were
 * there before the call.
 */
package o

fun layout(
    host: MeasureHost,
    width: Int,
    height: Int,
    valueMap: Map<SensorModule, Int> = emptyMap(),
    onUpdate: (UpdateMetadataRequestEntity.Scope) -> Unit
): Measurement = object : Measurement {
    override fun width(): Int = width

    override fun height(): Int = height

    override fun values(): Map<SensorModule, Int> = valueMap

    override fun measure() {
        // Everything measure() changes is read first: the instance, session id, position and a
        // full snapshot. That way the steps after onUpdate can return each of them to its entry
        // value.
        val oldSession = UpdateMetadataRequestEntity.Scope.instance
        val position = host.position()
        val layout = host as? MeasureListener
        val ss = UpdateMetadataRequestEntity.Scope.createEntity()
        val sessionBefore = UpdateMetadataRequestEntity.Scope.Shared.sessionId(UpdateMetadataRequestEntity.Scope.instance)
        val posBefore = UpdateMetadataRequestEntity.Scope.Shared.posBefore(UpdateMetadataRequestEntity.Scope.instance)
        val stateSnapshot = UpdateMetadataRequestEntity.Scope.snapshot()
        // Apply this result's width and position while the block runs, then restore the previous state.
        UpdateMetadataRequestEntity.Scope.appendLine(width)
        UpdateMetadataRequestEntity.Scope.push(position)
        // The host only takes part as a MeasureListener; otherwise layout is null and onResult is
        // skipped.
        val snapshot = UpdateMetadataRequestEntity.Scope.Shared.applyTo(oldSession, layout)
        onUpdate(oldSession)
        layout?.onResult(snapshot)
        // Restoring runs in a fixed order: sessionBefore and posBefore go back first, then ss is
        // written, and the snapshot taken at entry is restored last.
        UpdateMetadataRequestEntity.Scope.appendLine(sessionBefore)
        UpdateMetadataRequestEntity.Scope.push(posBefore)
        UpdateMetadataRequestEntity.Scope.write(ss)
        UpdateMetadataRequestEntity.Scope.restoreState(stateSnapshot)
    }
}
