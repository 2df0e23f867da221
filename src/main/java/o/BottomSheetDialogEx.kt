package o

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Dialog of a bottom sheet: its content is laid out in a Material bottom sheet.
 */
open class BottomSheetDialogEx(context: Context, theme: Int) : BottomSheetDialog(context, theme)
