/*
 * Supplies two bBC implementations that each take the chain's current request, copy it into a
 * builder, add name/value pairs and proceed with the rebuilt request. HeaderInterceptor adds
 * device identity, app package, variant, version code, device build fields and language.
 * AuthInterceptor adds an Authorization value built from a freshly assembled ClientInfo and, on a
 * 401 result, sends the request once more with a newly built value. The only state kept between
 * calls is AuthInterceptor's retried flag, which allows one retry in flight at a time.
 */
package o

import android.os.Build
import java.util.concurrent.atomic.AtomicBoolean
import app.Logger4

object InterceptorFactory {

    class HeaderInterceptor : bBC {

        /**
         * Every value is read again on each call, so a changed language or version shows up on the
         * next request without rebuilding the interceptor.
         */
        override fun IconCompatParcelizer(chain: bBC.RemoteActionCompatParcelizer): bBN {
            val builder = chain.IconCompatParcelizer().`MediaBrowserCompat$SearchResultReceiver`()

            // device ID
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-Device-Id", DeviceIdentity.deviceId())
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-Unsigned-Id", DeviceIdentity.unsignedId())

            // app data
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-App-Id", AppInfo.packageName())
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-App-Name", AppInfo.packageName())
            // Variant id and version code are numbers and are turned into text with toString
            // before being added.
            builder.`MediaBrowserCompat$CustomActionResultReceiver`(
                "X-Dradenia-App-Variant",
                (LocusVersionType.current.flavor().variantId()).toString()
            )
            builder.`MediaBrowserCompat$CustomActionResultReceiver`(
                "X-Dradenia-App-Version",
                (AppInfo.versionCode()).toString()
            )

            // device data
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-Device-Manufacturer", Build.MANUFACTURER)
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-Device-Name", Build.DEVICE)
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-Device-Model", Build.MODEL)

            // language
            builder.`MediaBrowserCompat$CustomActionResultReceiver`("X-Dradenia-App-Lang", LanguageSettings.language())

            // The response of the rebuilt request is returned unchanged.
            return chain.RemoteActionCompatParcelizer(builder.RemoteActionCompatParcelizer())
        }
    }

    class AuthInterceptor : bBC {

        /**
         * Shared by every request through this instance: it is true only while one request is
         * re-sending after a 401.
         */
        private val retried = AtomicBoolean(false)

        override fun IconCompatParcelizer(chain: bBC.RemoteActionCompatParcelizer): bBN {
            // The Authorization value is a fixed prefix plus the token of a ClientInfo built anew
            // for this attempt, so each attempt reads the currently stored account.
            var response = chain.RemoteActionCompatParcelizer(
                chain.IconCompatParcelizer().`MediaBrowserCompat$SearchResultReceiver`()
                    .IconCompatParcelizer("Authorization", "Locus ${clientInfo().build().token()}")
                    .RemoteActionCompatParcelizer()
            )

            // compareAndSet succeeds for one caller at a time, so a concurrent 401 is returned as
            // is. Example: request A gets 401 and sets the flag; request B gets 401 meanwhile and
            // returns its own 401. The first response is closed before the second attempt, and the
            // flag is cleared afterwards so later requests may retry.
            if (response.write() == 401 && retried.compareAndSet(false, true)) {
                response.close()

                response = chain.RemoteActionCompatParcelizer(
                    chain.IconCompatParcelizer().`MediaBrowserCompat$SearchResultReceiver`()
                        .IconCompatParcelizer("Authorization", "Locus ${clientInfo().build().token()}")
                        .RemoteActionCompatParcelizer()
                )

                retried.set(false)
            }

            return response

        }

        /**
         * Identity takes the variant, the version code, the signature's hash (or 0 when there is
         * no signature) and the install time.
         */
        private fun clientInfo(): ClientInfo {
            val info = ClientInfo()

            // set identity
            info.setIdentity(
                ClientIdentity(
                    LocusVersionType.current.flavor().variantId(),
                    AppInfo.versionCode(), SignatureHolder.current.signature()?.hashCode()
                        ?: 0, SignatureHolder.current.installTime()
                )
            )

            // set device
            val device = ClientDevice()
            device.setDeviceId(DeviceIdentity.deviceId())
            device.setManufacturer(Build.MANUFACTURER)
            device.setName(Build.DEVICE)
            device.setModel(Build.MODEL)
            info.setDevice(device)

            // set account details (if necessary)
            val account: UserAccount = AppSettings.loadAccount()
                ?: // no account info
                run {
                    val logger: Logger = MarkUtils.current()
                    // Logs only when the logger's minimum priority is at or below DEBUG.
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(
                            null,
                            LogFormatter.format(logger, null),
                            "prepareClientInfo(), unable to load users account"
                        )
                    }
                    // Without a stored account, info goes back with identity and device only, and
                    // no token refresh is started.
                    return info
                }

            // receive account from current settings
            val accountInfo = AccountInfo()
            accountInfo.setToken(account.token())
            accountInfo.setLanguage(LanguageSettings.language())
            accountInfo.setUserId(account.userId())

            info.setAccount(accountInfo)

            // refresh account token
            AccountLoader.load(
                account,
                false,
                object : ResultCallback {

                    // The result is cast to String and written into the account attached to info;
                    // a result of any other type throws ClassCastException.
                    override fun onSuccess(res: Any) {
                        handleToken(res as String)
                    }

                    // A failure only logs at ERROR level, and info keeps the stored token.
                    override fun onFailed(res: ErrorResult) {
                        val logger: LogCategory = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(null, LogFormatter.format(logger, null), "onFailed(), result: $res")
                        }
                    }

                    fun handleToken(token: String) {
                        val currentAccount = info.account()!!
                        currentAccount.updateToken(token)
                    }
                }
            )

            // The returned info holds the stored token; the callback replaces it with the
            // refreshed one when the load succeeds.
            return info
        }
    }
}
