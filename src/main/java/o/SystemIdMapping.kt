package o

import androidx.work.impl.model.WorkGenerationalId as WorkSpecGeneration

// Creates the [SystemIdInfo] of this work spec generation with the given system id
fun WorkSpecGeneration.toSystemIdInfo(systemId: Int) =
        SystemIdInfo(workSpecId, generation, systemId)
