package o

import android.os.Bundle
import android.view.View

import com.dradenia.locus.gis.core.MainActivityGis

class MeasuringAction internal constructor() : MainMenuItem.ActionHandler {
    override fun onAction(
        activity: CoreActivity,
        view: View?,
        action: UiAction,
        extraParams: Bundle?
    ) {
        // Uses the globally provided main activity rather than the passed one; the call throws if
        // there is none or it is not a MainActivityGis.
        val mainActivityGis = ActivityProvider.getMainActivity()!! as MainActivityGis
        mainActivityGis.gisController().update()
    }
}
