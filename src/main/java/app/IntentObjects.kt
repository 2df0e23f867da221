package app

import android.content.Intent
import o.ByteReader
import o.SerializableBase

/** Puts [value] in its stored form ([SerializableBase.getAsBytes]) under [key]. */
fun Intent.putSerializable(key: String, value: SerializableBase) {
    putExtra(key, value.getAsBytes())
}

/** Object of [cls] put under [key] by [putSerializable], `null` when the key is absent. */
fun <T : SerializableBase> Intent.getSerializable(key: String, cls: Class<T>): T? =
    getByteArrayExtra(key)?.let { SerializableBase.read(cls, ByteReader(it)) }
