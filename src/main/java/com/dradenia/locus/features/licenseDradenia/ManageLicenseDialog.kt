/*
 * Shows a license-status dialog whose content and single button are rebuilt from a license view
 * model. The model is obtained on attach, and the content view, loading switcher and buttons panel
 * are built in createDialog2. setupButtons redraws the content and button both when the observed
 * license changes and on each resume. Depending on the model's start time and the license status,
 * the dialog shows loading, an error with a close button, or the valid license with a renew
 * button; each button action opens a confirmation whose positive button opens license renewal.
 */
package com.dradenia.locus.features.licenseDradenia

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import java.util.Calendar
import o.AppState
import common.CustomDialog.ButtonsPanel
import o.ContentBuilder
import o.DisplayFormatter
import app.DialogBuilder
import app.LicenseManager as LicenseController
import o.LicenseViewModel as LicenseModel
import o.LoadingSwitcher
import common.Resource
import o.ResourceUtils
import androidx.lifecycle.ViewModelProvider
import o.observe

class ManageLicenseDialog : DialogFragmentEx() {

    // view model
    private lateinit var model: LicenseModel

    // views
    private lateinit var buttons: ButtonsPanel
    private lateinit var loadingSwitcher: LoadingSwitcher

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // Created here so the model already exists when createDialog2 registers its observer.
        model = ViewModelProvider(this)[LicenseModel::class.java]
    }

    override fun createDialog2(state: Bundle?): Dialog {
        val contentHolder = ContentBuilder(requireContext()) {
            setCancelable(true)
        }.build()

        // Kept for setupButtons, which writes every status screen into this switcher.
        loadingSwitcher = contentHolder.loadingSwitcher!!

        // model
        model.license.observe(this) { setupButtons() }

        return CustomDialog.Builder(requireContext(), true)
            .setTitle(R.string.license_manager, R.drawable.ic_store)
            .setView(contentHolder.view, true)
            .setStyle(CustomDialog.Builder.Style.FLAT)
            .create().also {
                // Captured from the created dialog; setupButtons uses this panel, so it must be
                // assigned before setupButtons runs.
                buttons = it.buttonsPanel
            }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding on resume lets a change in the current time against the start time take
        // effect without a new license value.
        setupButtons()
    }

    private fun setupButtons() {
        // Cleared first so each state ends up with only its own button.
        buttons.clearButtons()

        // trial still running
        if (model.startTime > System.currentTimeMillis()) {
            loadingSwitcher.showError(LicenseController.getLoadingState())
            buttons.setButton(-1, R.string.license_new_code) {
                showNewCodeDialog()
                true
            }
            return
        }

        // check state of the license
        when (model.license.value.status) {
            Resource.Status.EMPTY -> TODO()
            Resource.Status.LOADING -> {
                loadingSwitcher.showLoading()
            }
            Resource.Status.SUCCESS -> {
                val license = model.license.value.data!!
                val message = StringBuilder()
                message.append(
                    ResourceUtils.getS(R.string.license_X_valid, "${license.id.substring(0, 2)}...${license.id.takeLast(2)}")
                )
                message.appendLine()

                Calendar.getInstance().apply {
                    this.timeInMillis = license.validTill
                    // Expiry dates in year 3000 or later add no expiry line, so the message ends
                    // after the validity text.
                    if (get(Calendar.YEAR) < 3000) {
                        message.appendLine()
                        message.appendLine(
                            ResourceUtils.getS(
                                R.string.license_expire_at_X,
                                DisplayFormatter.formatDateRange(license.validTill, DisplayFormatter.DateStyle.FULL, true)
                            )
                        )
                    }
                }

                loadingSwitcher.show(
                    R.drawable.ic_ok,
                    ResourceUtils.getS(R.string.licence_valid),
                    message.toString(),
                    isClickable = true
                )
                buttons.setButton(-1, R.string.license_renew_code) {
                    showRenewDialog()
                    true
                }
            }
            Resource.Status.ERROR -> {
                loadingSwitcher.showError(model.license.value.error!!)
                buttons.setButton(-1, R.string.close) {
                    dismiss()
                    true
                }
            }
        }
    }

    private fun showNewCodeDialog() {
        DialogBuilder(requireActivity(), DialogBuilder.DialogType.QUESTION)
            .setMessage(R.string.license_cancel_trial)
            .setPositive(R.string.license_new_code, NewCodeListener)
            .show()
    }

    private fun showRenewDialog() {
        DialogBuilder(requireActivity(), DialogBuilder.DialogType.QUESTION)
            .setMessage(R.string.license_new_code_question)
            .setPositive(R.string.license_renew_code, RenewListener)
            .show()
    }

    /**
     * Neither listener object holds any state; each fetches the current activity from AppState at
     * click time and returns true from onClick.
     */
    private object NewCodeListener : DialogBuilder.OnClickListener {
        override fun onClick(dialog: DialogBuilder, view: View, buttonId: Int): Boolean {
            AppState.getActivity()!!.also {
                LicenseController.openRenewal(it)
            }
            return true
        }
    }

    private object RenewListener : DialogBuilder.OnClickListener {
        override fun onClick(dialog: DialogBuilder, view: View, buttonId: Int): Boolean {
            AppState.getActivity()!!.also {
                LicenseController.openRenewal(it)
            }
            return true
        }
    }
}
