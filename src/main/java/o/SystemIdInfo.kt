package o

// Maps a work spec id and its generation to a system id
data class SystemIdInfo(@JvmField val workSpecId: String, val generation: Int, @JvmField val systemId: Int)
