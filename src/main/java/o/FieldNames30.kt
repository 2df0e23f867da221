package o

internal object FieldNames30 : () -> FieldSpec {
    override fun invoke(): FieldSpec {
        // Returns a new StructSpec per call, exactly as its constructor leaves it.
        return StructSpec()
    }
}
