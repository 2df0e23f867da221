package o

/**
 * Setting for [com.dradenia.android.library.ntrip.service.model.NtripCasterParams] for NTRIP client.
 *
 * @param key    key for settings value
 */
internal class ClientCasterParamsSetting(
    key: String): Comparer(key, "")
