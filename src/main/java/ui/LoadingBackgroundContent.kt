package ui

import o.BoxChildDataElement
import o.benchmark
import o.flush
import o.getPreferredLanguageCode
import o.getValidTillDefined
import o.isRound
import o.isVisible
import o.setSafeBrowsingAllowlist
import kotlin.jvm.internal.Lambda

internal object LoadingBackgroundContent : Lambda<Unit>(
    4
), Function4<flush, benchmark.CustomActionResultReceiver.read, getPreferredLanguageCode, Int, Unit> {

    override fun invoke(
        scope: flush,
        readStatus: benchmark.CustomActionResultReceiver.read,
        context: getPreferredLanguageCode,
        changed: Int
    ) {
        // Content is drawn unless changed and 0x51 equals 16 and addContentView() returns true.
        // For example, changed = 16 may skip, while changed = 0 always draws.
        if (changed and 0x51 != 16 || !context.addContentView()) {
            val space = BoxChildDataElement.RemoteActionCompatParcelizer(
                isVisible.read(getValidTillDefined.IconCompatParcelizer_3),
                setSafeBrowsingAllowlist.RemoteActionCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(
                    context,
                    6
                ).`MediaBrowserCompat$CustomActionResultReceiver`()
            )
            // The spacer built above is drawn with the same context and a zero flag.
            isRound.`MediaBrowserCompat$CustomActionResultReceiver`(
                space,
                context,
                0
            )
        } else {
            context.addMenuProvider()
        }
    }
}
