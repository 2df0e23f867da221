package o

import android.graphics.Typeface
import org.greenrobot.eventbus.EventBus
import androidx.compose.ui.text.font.FontWeight as AddSecondaryEmailsErrorException
import androidx.compose.ui.text.font.Typeface as GroupsGetInfoErrorException

/**
 * The single factory method takes weight and style as plain ints.
 */
interface Core : GroupsGetInfoErrorException {

    /**
     * Creates a [Typeface] for the given source.
     */
    fun createTypeface(fontFamily: AddSecondaryEmailsErrorException, fontWeight: Int, fontStyle: Int): Typeface

    /**
     * The application's core services, as the screens reach them.
     */
    companion object {

        /** Context of the application with its shared parts. */
        @JvmStatic
        fun getAppContext(): AppContext = AppContext

        /** Event bus of the application. */
        @JvmStatic
        fun getEventBus(): EventBus = EventBus.getDefault()
    }
}
