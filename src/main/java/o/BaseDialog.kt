package o

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/**
 * Base of the app's dialogs: an AppCompat dialog with the given theme.
 */
open class BaseDialog(context: Context, theme: Int) : AppCompatDialog(context, theme)
