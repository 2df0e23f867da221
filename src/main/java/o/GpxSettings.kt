package o

/** Settings of the GPX export. */
object GpxSettings {

    /** Version of the GPX format written. */
    enum class GpxVersion { V10, V11 }
}
