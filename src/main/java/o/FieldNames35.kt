package o

internal object FieldNames35 : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        // Returns a fresh IntSpec on each call, with no fields assigned.
        return IntSpec()
    }
}
