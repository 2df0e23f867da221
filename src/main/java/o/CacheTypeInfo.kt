package o

/**
 * Type of a geocache by its name ([EventData.CacheType]) and the user's state of it ([state]).
 */
class CacheTypeInfo(val name: String, val state: FoundState) {

    companion object {

        /** The type named [name] (a name of [EventData.CacheType]), null for an unknown name. */
        fun fromName(name: String): CacheTypeInfo? {
            // the state is written after the type name ("Traditional Cache|F"), BASIC when missing
            val parts = name.split("|")
            if ((0 until 12).none { EventData.CacheType.fromId(it) == parts[0] }) return null
            val state = FoundState.values().firstOrNull { parts.getOrNull(1) == it.code.toString() } ?: FoundState.BASIC
            return CacheTypeInfo(parts[0], state)
        }
    }
}
