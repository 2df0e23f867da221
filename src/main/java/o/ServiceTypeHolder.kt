package o

object ServiceTypeHolder {
    /**
     * Local value for the current service type; null when none is provided.
     */
    val serviceType: LocalValue<ServiceTypeEntity?> = localValueOf {
        null
    }
}
