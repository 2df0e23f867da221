/*
 * Holds one signed-in user's account data and moves it between a Firebase user object, a JSON
 * object and a table of loose meta values. update copies fields from a FirebaseUser, loadFrom
 * merges a JSON object over the current values, and toJsonObject writes them back under the key
 * names loadFrom checks last, so most fields reload as written. GDPR consent is kept in the meta
 * table as confirmation timestamps, one per app variant; setConsent writes them and hasGdprConsent
 * reads them. The nested ProviderInfo follows the same update, load and save pattern for each
 * sign-in provider.
 */
package o

import android.net.Uri
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import o.UserInfo
import java.util.Hashtable
import app.Logger4

/** Object that represents one user of LW. */
open class LocusWorldUser {

    /** Raw value of user ID. */
    var localId: String = ""
        private set
    /** Raw value of user ID from LW sources. */
    var uid: String = ""
        /**
         * Only setConsent and the "uidAs" key in loadFrom change this; update fills localId
         * instead.
         */
        private set
    /** Unique ID (not only) used for authorization feature. */
    var idToken: String = ""
    /** Authorized user e-mail for identification. */
    var email: String = ""
        private set
    /** Token used to refresh the authorization. */
    var refreshToken: String = ""
        private set
    /** Timestamp when the authorization expires. */
    var expiresAt: Long = 0
    /** Tells whether e-mail has been verified. */
    var emailVerified: Boolean = false
    /** Full (display) name for a user. */
    var displayName: String = ""
    /** Pre-set user picture. */
    var photoUrl: Uri? = null
    /** Tells whether account has been disabled. */
    private var disabled: Boolean = false
    /** Timestamp when account was created. */
    private var createdAt: Long = 0
    /** Timestamp of user's latest login. */
    private var lastLoginAt: Long = 0
    /** Main user provider. */
    var providerId: String = ""
        private set
    /** List of all user's providers. */
    private var providerUserInfo: MutableList<ProviderInfo>? = null
    /** Access to LW store object. */
    var profileStore: UserProfileStore? = null
    /** Firebase user object. */
    var firebaseUser: FirebaseUser? = null
        /**
         * Set only by update and never written by toJsonObject, so it stays null on an object
         * filled only through loadFrom.
         */
        private set

    /** Miscellaneous variables. */
    private val meta = Hashtable<String, Any?>()

    /**
     * Default constructor.
     */
    init {
        // set default values
        meta["locale"] = Parameters.getLocale()
        // Hashtable rejects null values, so both defaults must be non-null or construction throws;
        // loadFrom may later overwrite them with values from "meta".
        meta["gdpr_confirm"] = FeatureFlags.gdprConfirm.current().value()
    }

    /**
     * @return <code>true</code> if user has successfully confirmed GDPR
     */
    fun hasGdprConsent(): Boolean {
        // The GIS variant is checked before the Map variant; a stored timestamp of 0 counts as no
        // consent.
        return if (LocusVersionType.isGis()) {
            IntParser.parseLong(
                    meta["gdpr_locus_gis_confirmed_at"]) > 0
        } else if (LocusVersionType.isMap()) {
            IntParser.parseLong(
                    meta["gdpr_locus_map_confirmed_at"]) > 0
        } else {
            // Any other variant is treated as consented, with no meta lookup.
            true
        }
    }

    /**
     * Called to set GDPR confirmation.
     */
    fun setConsent(consent: ConsentRecord) {
        // Map and GIS timestamps are stored separately, so hasGdprConsent reads only the one for
        // the running variant.
        uid = consent.uid
        meta["gdpr_locus_map_confirmed_at"] = consent.mapConfirmedAt
        meta["gdpr_locus_gis_confirmed_at"] = consent.gisConfirmedAt
    }

    /**
     * Update user information based on FirebaseUser object.
     * @param fbUser FirebaseUser object
     * @param withValues <code>true</code> also user values should be read
     */
    fun update(fbUser: FirebaseUser, withValues: Boolean) {
        localId = fbUser.uid
        email = fbUser.email ?: ""
        emailVerified = fbUser.isEmailVerified
        createdAt = fbUser.metadata?.creationTimestamp ?: 0L
        lastLoginAt = fbUser.metadata?.lastSignInTimestamp ?: 0L
        providerId = fbUser.providerId
        // The provider list is rebuilt from scratch on each call, dropping entries from an earlier
        // update or load.
        providerUserInfo = mutableListOf()
        fbUser.providerData.forEach {
            providerUserInfo?.add(ProviderInfo().also { item -> item.update(it) })
        }
            // The Firebase object is kept even when withValues is false; only the name and photo
            // below are skipped.
            firebaseUser = fbUser

        if (!withValues) {
            return
        }

            // read values from user
        displayName = fbUser.displayName ?: ""
        photoUrl = fbUser.photoUrl

        // check Google provider for user photo
        providerUserInfo?.firstOrNull {it.providerId == GoogleAuthProvider.PROVIDER_ID }?.let {
            // google user
            displayName = it.displayName
            // A Google provider entry wins over the top-level values even when its name is "" or
            // its photo is null.
            photoUrl = it.photoUrl
        }
    }

    /**
     * Load data from JSON object.
     */
    fun loadFrom(json: JsonObject) {
        localId = json.getString("localId", localId)

        uid = json.getString("uidAs", uid)
        // Both camel-case and snake-case token keys are accepted; when both exist the camel-case
        // one is used.
        if (json.containsKey("idToken")) {
            idToken = json.getString("idToken", idToken)
        } else if (json.containsKey("id_token")) {
            idToken = json.getString("id_token", idToken)
        }
        email = json.getString("email", email)
        if (json.containsKey("refreshToken")) {
            refreshToken = json.getString("refreshToken", refreshToken)
        } else if (json.containsKey("refresh_token")) {
            refreshToken = json.getString("refresh_token", refreshToken)
        }
        if (json.containsKey("expiresIn")) {
            // The relative lifetime is in seconds, so "expiresIn": 3600 gives now plus 3,600,000
            // ms.
            expiresAt = System.currentTimeMillis() +
                    json.getLong("expiresIn", 3600L) * 1000L
        } else if (json.containsKey("expires_in")) {
            expiresAt = System.currentTimeMillis() +
                    json.getLong("expires_in", 3600L) * 1000L
        }
        // An absolute timestamp read afterwards overrides the computed one, and "expiresAt2"
        // overrides both, since it is the key toJsonObject writes.
        if (json.containsKey("expiresAt")) {
            expiresAt = json.getLong("expiresAt", expiresAt)
        }
        if (json.containsKey("expiresAt2")) {
            expiresAt = json.getLong("expiresAt2", expiresAt)
        }

        emailVerified = json.getBoolean("emailVerified", emailVerified)
        displayName = json.getString("displayName", displayName)
        // Only a present key touches the photo; an empty string clears it to null.
        if (json.containsKey("photoUrl")) {
            photoUrl = json.getString("photoUrl")
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        Uri.parse(it)
                    }
        }
        disabled = json.getBoolean("disabled", disabled)
        if (json.containsKey("createdAt")) {
            createdAt = json.getLong("createdAt", createdAt)
        }
        if (json.containsKey("createdAt2")) {
            // As with expiry, the "2" keys are read last because toJsonObject saves under them.
            createdAt = json.getLong("createdAt2", createdAt)
        }
        if (json.containsKey("lastLoginAt")) {
            lastLoginAt = json.getLong("lastLoginAt", lastLoginAt)
        }
        if (json.containsKey("lastLoginAt2")) {
            lastLoginAt = json.getLong("lastLoginAt2", lastLoginAt)
        }
        // Unlike the other fields, a fixed default is passed here instead of the current value.
        providerId = json.getString("providerId", "firebase")

        // provider user info
        if (json.containsKey("providerUserInfo")) {
            // The list is replaced only when the key is present; otherwise the current providers
            // are kept.
            providerUserInfo = mutableListOf()
            json.getList("providerUserInfo")?.forEach {
                providerUserInfo?.add(ProviderInfo().also { item ->
                    item.loadFrom(it as JsonObject)
                })
            }
        }

        // load meta
        json.getMap("meta")?.let { metaObj ->
            metaObj.keys.forEach { key ->
                metaObj.getValue(key)?.let { meta[key] = it }
            }
        }

        // load store V1
        json.getString("store")
            .takeIf { it.isNotEmpty() }
            ?.let { s ->
                // load XML
                val pull = PullReader.End().apply {
                    // The old format is parsed from XML text; if "storeV2" is also present, the
                    // result below replaces this one.
                    read(DocumentReader.Text.read(s))
                }

                // load store
                profileStore = UserProfileParser.read(pull)
            }

        // load store V2
        json.getString("storeV2")
            .takeIf { it.isEmpty().not() }
            ?.let { s ->
                val moshi = OverrideValue.moshi()
                // A failed V2 parse sets the store to null, even if V1 had just loaded one.
                profileStore = try {
                    moshi.adapter(UserProfileStore::class.java).fromJson(s)
                } catch (e: Exception) {
                    val logger = LogCategory.default
                    // The warning is written only when the default category's minimum priority is
                    // at or below WARN.
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(e, LogFormatter.format(logger, null), "fromJson($s)")
                    }
                    null
                }
            }
    }

    /**
     * Convert user object into JSON object.
     */
    fun toJsonObject(): JsonObject {
        // Only absolute timestamps and the V2 store are written, so no "expiresIn" or "store" key
        // is produced.
        val json = JsonObject()
        json["localId"] = localId
        json["uidAs"] = uid
        json["idToken"] = idToken
        json["email"] = email
        json["refreshToken"] = refreshToken
        json["expiresAt2"] = expiresAt
        json["emailVerified"] = emailVerified
        json["displayName"] = displayName
        // A null photo is omitted rather than written as an empty string.
        photoUrl?.let { json["photoUrl"] = it.toString() }
        json["disabled"] = disabled
        json["createdAt2"] = createdAt
        json["lastLoginAt2"] = lastLoginAt
        json["providerId"] = providerId
        // A null or empty provider list is left out, so loading the result keeps the target's
        // current providers.
        if (!providerUserInfo.isNullOrEmpty()) {
            json["providerUserInfo"] = JsonArray().also { array ->
                providerUserInfo?.forEach { item ->
                    array.add(item.toJsonObject())
                }
            }
        }

        // save meta
        if (meta.isNotEmpty()) {
            // Copies every meta entry, including the defaults set at construction.
            json["meta"] = JsonObject().also {
                meta.keys.forEach { key ->
                    it[key] = meta.getValue(key)
                }
            }
        }

        // store V2
        profileStore?.let { store ->
            json["storeV2"] = OverrideValue.moshi().adapter(UserProfileStore::class.java).toJson(store)
        }

        // return result
        return json
    }

    override fun toString(): String {
        // Uses the full JSON form from toJsonObject, so every saved field appears in the text.
        return "LocusWorldUser: ${toJsonObject().toJsonString()}"
    }

    /**
     * Info about user's provider.
     */
    class ProviderInfo {
        var providerId: String = ""
            private set
        var displayName: String = ""
            private set
        var photoUrl: Uri? = null
            private set
        private var email: String = ""

        fun update(info: UserInfo) {

            // Null name and e-mail become "", while the photo stays nullable.
            providerId = info.providerId
            displayName = info.displayName ?: ""
            photoUrl = info.photoUrl
            email = info.email ?: ""
        }

        fun loadFrom(json: JsonObject) {
            providerId = json.getString("providerId")
            displayName = json.getString("displayName")
            // An empty photo string becomes null, matching toJsonObject, which omits a null photo.
            photoUrl = json.getString("photoUrl").takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
            email = json.getString("email")
        }

        fun toJsonObject(): JsonObject {
            return JsonObject().also {
                it["providerId"] = providerId
                it["displayName"] = displayName
                photoUrl?.let { uri ->
                    it["photoUrl"] = uri.toString()
                }
                it["email"] = email
            }
        }
    }
}
