package app

import o.AddSecondaryEmailsErrorException
import o.CustomQuotaErrorException
import o.RelinquishFileMembershipErrorException

/**
 * Font families and weights shared by text styles.
 */
object FontTokens {
    /**
     * Built by the same call as familySecondary.
     */
    val familyPrimary: CustomQuotaErrorException =
        RelinquishFileMembershipErrorException.write.write()

    val familySecondary: CustomQuotaErrorException =
        RelinquishFileMembershipErrorException.write.write()

    private val weightStrong: AddSecondaryEmailsErrorException =
        AddSecondaryEmailsErrorException.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`()

    val weightAccent: AddSecondaryEmailsErrorException =
        AddSecondaryEmailsErrorException.RemoteActionCompatParcelizer.IconCompatParcelizer()

    /**
     * Same value that TextMinSizeModifier uses as the fallback weight when a style has none.
     */
    val weightRegular: AddSecondaryEmailsErrorException =
        AddSecondaryEmailsErrorException.RemoteActionCompatParcelizer.read()
}
