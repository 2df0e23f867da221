package o

/**
 * Mapper that returns its input unchanged.
 */
class IdentityMapper private constructor() : StringMapper {
    override fun map(value: String?): String? = value

    companion object {
        /**
         * The mapper holds no state, so this one instance serves every caller. Null passes through
         * unchanged.
         */
        @JvmField
        val INSTANCE: StringMapper = IdentityMapper()
    }
}
