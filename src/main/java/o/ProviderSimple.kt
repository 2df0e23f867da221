/*
 * Holds one web-service provider entry (type, name, service URL and credentials), derives the host
 * and URL suffix from serviceId, builds a list row for it, and serializes itself in a versioned
 * layout. writeObject always emits the newest layout, and readObject branches on version so older
 * records still load; the credential strings written last are encrypted with a key read from a
 * class resolved at runtime.
 */
package o

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.net.MalformedURLException
import java.net.URL

/**
 * Simplified model for provider entry.
 */
class ProviderSimple() : SerializableBase() {

    /** Service type */
    var type = Type.WMS
    /** Provider name */
    var name = ""
    /** Service id (URL of service) */
    var serviceId = ""
    /** User access name */
    var userName = ""
    /** User access password */
    var userPass = ""

    constructor(type: Type, name: String) : this() {
        this.type = type
        this.name = name
    }

    /**
     * Get host name for this service.
     */
    fun host(): String {
        // Returns an empty string, after logging the failure, when serviceId is not a valid URL.
        var ret = ""
        try {
            ret = URL(serviceId).host
        } catch (e: MalformedURLException) {
            e.log("getHostName()")
        }
        return ret
    }

    fun serviceSuffix() = host().let { serviceId.substring(serviceId.indexOf(it) + it.length) }

    /**
     * Both name and password must contain non-whitespace text.
     */
    fun hasCredentials() = !userName.isBlank() && !userPass.isBlank()

    fun createListItem() = ListItem(0L) {
        icon = R.drawable.ic_map
        title = this@ProviderSimple.name
        host = this@ProviderSimple.host()
        provider = this@ProviderSimple
    }

    /**
     * Prints only whether user name and password are set, never their values.
     */
    override fun toString(): String = "ProviderSimple[" +
            "type=" + type +
            ", name='" + name + '\''.toString() +
            ", serviceId='" + serviceId + "'" +
            ", userName='" + !userName.isBlank() + "'" +
            ", userPass='" + !userPass.isBlank() + "'" +
            "]"

    override fun getVersion() = 3

    override fun readObject(version: Int, input: ObjectReader) {
        // An unknown type string falls back to the current type, which is WMS for a default
        // instance.
        type = EnumUtils.parse(Type::class.java, input.readString(), type)

        name = input.readString()
        // skipped value
        input.readString()
        serviceId = input.readString()
        userName = input.readString()
        userPass = input.readString()

        // Version 2 and later store serviceId again after the credentials, overriding the earlier
        // copy.
        if (version >= 2) {
            this.serviceId = input.readString()
        }

        if (version >= 3) {
            // A blank third copy keeps the serviceId read before it; the decrypted credentials
            // below then replace the plain ones read above.
            this.serviceId = input.readString()?.takeIf { it.isNotBlank() } ?: serviceId
            // key for the credentials is read from a class resolved at runtime
            userName = OCfs.decrypt(input.readString(),
                    (ClassResolver.resolve(5 - SystemClock.uptimeMillis().compareTo(0L),
                            View.resolveSize(0, 0).toChar(),
                            261 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)) as Class<*>)
                            .getField("initViewTreeOwners").get(null) as ByteArray)
            userPass = OCfs.decrypt(input.readString(),
                    (ClassResolver.resolve(4 - PointF.length(0f, 0f).compareTo(0f),
                            (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                            260 - Process.getGidForName("")) as Class<*>)
                            .getField("initViewTreeOwners").get(null) as ByteArray)
        }
    }

    /**
     * Order must mirror readObject at the current version: the empty string fills the skipped
     * slot, and serviceId is written three times, once for each position readObject reads it from.
     */
    override fun writeObject(output: ObjectWriter) {
        output.writeString(type.name)
        output.writeString(name)
        output.writeString("")
        output.writeString(serviceId)
        output.writeString(userName)
        output.writeString(userPass)
        output.writeString(serviceId)
        output.writeString(serviceId)
        // key for the credentials is read from a class resolved at runtime
        output.writeString(OCfs.encrypt(userName,
                (ClassResolver.resolve((ViewConfiguration.getJumpTapTimeout() shr 16) + 4,
                        KeyEvent.normalizeMetaState(0).toChar(),
                        261 - Color.alpha(0)) as Class<*>)
                        .getField("initViewTreeOwners").get(null) as ByteArray))
        output.writeString(OCfs.encrypt(userPass,
                (ClassResolver.resolve(TextUtils.indexOf("", '0') + 5,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 262) as Class<*>)
                        .getField("initViewTreeOwners").get(null) as ByteArray))
    }
}
