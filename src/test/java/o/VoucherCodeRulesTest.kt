package o

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The rules of the voucher dialog (`o/VoucherConsumeDialogFragment.kt`): a code not of two groups
 * of four letters or digits is refused in the dialog and never sent; a code handed to the dialog
 * is asked for at once; a voucher of text shows its text, one not available shows no items; a
 * voucher whose one item is the item named to the dialog is consumed without a tap (the store's
 * refusal shown, nothing given), any other voucher is only shown.
 */
@RunWith(RobolectricTestRunner::class)
class VoucherCodeRulesTest {

    private val tag = "DIALOG_TAG_VOUCHER"

    @After
    fun tearDown() {
        // the main screen leaves a project behind
        val projects = ProjectsManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
        AppSettings.userProfile = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        idle()
    }

    private fun voucher(available: Boolean, text: String, vararg items: Pair<Long, String>) =
        """{"responseStatus":${StoreAnswers.OK},"voucher":{"text":"$text","available":$available,"items":[""" +
                items.joinToString(",") { """{"id":${it.first},"name":"${it.second}","status":1}""" } + "]}}"

    /** The voucher dialog shown over the main screen with [args]. */
    private fun show(args: Bundle? = null): android.app.Dialog {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        VoucherConsumeDialogFragment().apply { arguments = args }.show(main.supportFragmentManager, tag)
        idle()
        return (main.supportFragmentManager.findFragmentByTag(tag) as VoucherConsumeDialogFragment).dialog!!
    }

    private fun positive(dialog: android.app.Dialog): Button? =
        dialog.window!!.decorView.findViewWithTag(DialogInterface.BUTTON_POSITIVE)

    /** The voucher's content shown in place of the code input. */
    private fun shown(dialog: android.app.Dialog) =
        dialog.findViewById<View>(R.id.linear_layout_container_first)!!.visibility == View.GONE

    private fun error(dialog: android.app.Dialog) = dialog.findViewById<TextView>(R.id.text_view_detail_error)!!

    @Test
    fun codeNotOfTwoGroupsOfFourIsNeverSent() {
        StoreAnswers().answer(StoreAnswers.VOUCHER_DETAIL, StoreAnswers.status(40401, "Unknown voucher code")).use { store ->
            val dialog = show()
            val edit = dialog.findViewById<EditText>(R.id.edit_text_voucher_code)!!
            for (code in listOf("", "ABC-1234", "ABCD1234", "ABCD-12345", "ABCD-12_4", "ABCD--1234")) {
                edit.error = null
                edit.setText(code)
                positive(dialog)!!.performClick()
                idle()
                assertEquals(code, dialog.context.getString(R.string.voucher_code_invalid), edit.error?.toString())
                assertEquals(code, View.VISIBLE, dialog.findViewById<View>(R.id.linear_layout_container_first)!!.visibility)
            }
            Thread.sleep(200)
            assertTrue(store.asked.toString(), store.asked.isEmpty())

            // two groups of four, in any case and with blanks around: sent as typed, trimmed
            edit.setText(" ab12-CD34 ")
            positive(dialog)!!.performClick()
            waitFor { error(dialog).visibility == View.VISIBLE }
            assertEquals("code=ab12-CD34", store.askedFor(StoreAnswers.VOUCHER_DETAIL).single().substringAfter('?'))
        }
    }

    @Test
    fun codeHandedToDialogIsAskedAtOnce() {
        StoreAnswers().answer(StoreAnswers.VOUCHER_DETAIL, StoreAnswers.status(40401, "Unknown voucher code")).use { store ->
            val dialog = show(Bundle().apply { putString("KEY_S_VOUCHER_CODE", "WXYZ-9876") })
            waitFor { error(dialog).visibility == View.VISIBLE }
            assertEquals("code=WXYZ-9876", store.askedFor(StoreAnswers.VOUCHER_DETAIL).single().substringAfter('?'))
            assertEquals("Unknown voucher code", error(dialog).text.toString())
            // an error leaves no button
            assertNull(positive(dialog))
        }
    }

    @Test
    fun voucherContentByKind() {
        StoreAnswers().use { store ->
            // a voucher of text only: its text, its lines kept
            store.answer(StoreAnswers.VOUCHER_DETAIL, voucher(true, "Welcome\\nto the store"))
            val text = show(Bundle().apply { putString("KEY_S_VOUCHER_CODE", "TEXT-0001") })
            val content = text.findViewById<TextView>(R.id.text_view_voucher_content)!!
            waitFor { shown(text) }
            assertEquals(View.VISIBLE, content.visibility)
            assertEquals("Welcome\nto the store", content.text.toString())
            assertEquals(View.GONE, text.findViewById<View>(R.id.linear_layout_voucher_content)!!.visibility)

            // a voucher already used: neither its text nor its items
            store.answer(StoreAnswers.VOUCHER_DETAIL, voucher(false, "", 7L to "Prague city map"))
            val used = show(Bundle().apply { putString("KEY_S_VOUCHER_CODE", "USED-0001") })
            waitFor { shown(used) }
            assertEquals(View.GONE, used.findViewById<View>(R.id.text_view_voucher_content)!!.visibility)
            assertEquals(View.GONE, used.findViewById<View>(R.id.linear_layout_voucher_content)!!.visibility)
            assertTrue(store.askedFor(StoreAnswers.VOUCHER_CONSUME).isEmpty())
        }
    }

    @Test
    fun manyItemsAreListedAsText() {
        StoreAnswers().use { store ->
            val items = (1L..9L).map { it to "Map $it" }.toTypedArray()
            store.answer(StoreAnswers.VOUCHER_DETAIL, voucher(true, "", *items))
            val dialog = show(Bundle().apply { putString("KEY_S_VOUCHER_CODE", "MAPS-0009") })
            waitFor { shown(dialog) }
            val content = dialog.findViewById<TextView>(R.id.text_view_voucher_content)!!
            assertEquals(View.VISIBLE, content.visibility)
            assertTrue(content.text.toString(), content.text.contains("Map 9"))
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.linear_layout_voucher_content)!!.visibility)
        }
    }

    @Test
    fun consumeWithoutLoadedVoucherTellsAnError() {
        val loader = VoucherLoader()
        loader.refresh()
        waitFor { loader.loadState.value !is VoucherState.Empty && loader.loadState.value !is VoucherState.Loading }
        assertTrue(loader.loadState.value.toString(), loader.loadState.value is VoucherState.Error)
    }

    @Test
    fun onlyTheNamedSingleItemIsConsumedWithoutTap() {
        StoreAnswers().use { store ->
            store.answer(StoreAnswers.VOUCHER_DETAIL, voucher(true, "", 7L to "Prague city map"))
                .answer(StoreAnswers.VOUCHER_CONSUME, StoreAnswers.status(40201, "Not paid"))

            // another item named: the voucher is shown with its item, nothing consumed
            val other = show(Bundle().apply {
                putString("KEY_S_VOUCHER_CODE", "MAPS-0007")
                putLong("KEY_L_AUTO_CONSUME_ITEM_ID", 8L)
            })
            val items = other.findViewById<LinearLayout>(R.id.linear_layout_voucher_content)!!
            waitFor { shown(other) }
            assertEquals(View.VISIBLE, items.visibility)
            assertEquals("Prague city map", (items.getChildAt(0) as TextView).text.toString())
            Thread.sleep(200)
            assertTrue(store.askedFor(StoreAnswers.VOUCHER_CONSUME).isEmpty())

            // its item named: consumed at once; the store refuses, the refusal is shown
            val named = show(Bundle().apply {
                putString("KEY_S_VOUCHER_CODE", "MAPS-0007")
                putLong("KEY_L_AUTO_CONSUME_ITEM_ID", 7L)
            })
            waitFor { error(named).visibility == View.VISIBLE }
            assertEquals("code=MAPS-0007", store.askedFor(StoreAnswers.VOUCHER_CONSUME).single().substringAfter('?'))
            // the first commit's loader (o/VoucherLoader.kt) hands on only the refusal's code, not its text
            assertEquals("", error(named).text.toString())
            assertTrue(named.isShowing)
            assertNull(AppSettings.premiumSubscriptions)
        }
    }
}
