package o

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * This class represents one editing form section for contact elements entering.
 *
 */
internal class ContactFormSection(
        private val track: ExtraData,
        view: View,
        private val editable: Boolean) {

    private val inflater: LayoutInflater = LayoutInflater.from(view.context)
    private var onDataChanged: (() -> Unit)? = null
    private var trackOut: ExtraData = track

    private val subheader: SubheaderView = view.findViewById(R.id.subheader_cont_advanced)
    private val containerLayout: LinearLayout = view.findViewById(R.id.linear_layout_cont_advanced)
    private val emailsLayout: LinearLayout
    private val phonesLayout: LinearLayout
    private val urlsLayout: LinearLayout

    init {
        emailsLayout = containerLayout.findViewById(R.id.linear_layout_cont_emails)
        phonesLayout = containerLayout.findViewById(R.id.linear_layout_cont_phones)
        urlsLayout = containerLayout.findViewById(R.id.linear_layout_cont_urls)

        if (!editable) {
            updateVisibility()
        } else {
            setupAddButton()
        }
    }

    fun setOnDataChanged(runnable: () -> Unit) {
        this.onDataChanged = runnable
    }

    /**
     * Perform conversion of all contact entries to track item.

     * @param trackDst destination track item
     * *
     * @param isCheckFormat if verify the contact information valid format
     * *
     * @return `true` if there are no errors and contact information are valid.
     */
    fun collect(trackDst: ExtraData, isCheckFormat: Boolean): Boolean {
        // Sections are checked in the order emails, phones, URLs, and the first invalid one stops
        // the rest, so later sections are not stored.
        trackOut = trackDst
        trackDst.select(ExtraData.Type.EMAIL)
        if (!validateLayout(emailsLayout, isCheckFormat)) {
            return false
        }

        trackDst.select(ExtraData.Type.PHONE)
        if (!validateLayout(phonesLayout, isCheckFormat)) {
            return false
        }

        trackDst.select(ExtraData.Type.URL)
        return validateLayout(urlsLayout, isCheckFormat)
    }

    /**
     * A missing or empty layout counts as valid. Otherwise the first failing row ends the loop,
     * and rows before it have already been added to the track.
     */
    private fun validateLayout(layoutRows: LinearLayout?, isCheckFormat: Boolean): Boolean {
        if (layoutRows == null || layoutRows.childCount == 0) {
            return true
        }

        // validate rows to destination track
        var row: Row
        for (i in 0..layoutRows.childCount - 1) {
            // Every child must carry its Row as tag; a child without one throws here.
            row = layoutRows.getChildAt(i).tag!! as Row
            if (!row.validate(isCheckFormat)) {
                return false
            }
        }

        // track is correct
        return true
    }

    private fun updateVisibility() {
        // This only runs in read-only mode: the subheader and container are hidden when the track
        // has no emails, phones or URLs.
        if (totalCount() == 0) {
            ViewVisibility.hide(subheader)
            ViewVisibility.hide(containerLayout)
        } else {
            ViewVisibility.show(subheader)
            ViewVisibility.show(containerLayout)
        }
    }

    private fun setupAddButton() {
        // fill rows with current values
        totalCount()

        // prepare add button
        val addView: Button = containerLayout.findViewById(R.id.button_add_advanced)
        ViewVisibility.show(addView)
        addView.setOnClickListener { onAddClicked(it) }
    }

    private fun onAddClicked(view: View) {
        // hide keyboard before the menu is shown
        PopupKeyboard.hide(view.context)
        // Item ids 1, 2 and 3 pick the email, phone and URL sections in the selection handler
        // below.
        MenuPopup(ContextHolder.getContext(), view).apply {
            // prepare items
            add(1, R.string.email, R.drawable.ic_email)
            add(2, R.string.phone, R.drawable.ic_phone)
            add(3, R.string.url, R.drawable.ic_www)
            setOnItemSelected {
                val id = it.id()
                // The listener runs before the new empty row is added, for any of the three items.
                onDataChanged?.invoke()
                when (id.toInt()) {
                    1 -> addEntry(emailsLayout, null, Kind.EMAIL, true)
                    2 -> addEntry(phonesLayout, null, Kind.PHONE, true)
                    3 -> addEntry(urlsLayout, null, Kind.URL, true)
                }
                true
            }
            show()
        }
    }

    /**
     * Total count of elements for contact view.

     * @return total count.
     */
    private fun totalCount(): Int {
        // get contact lists
        val emails = track.emails
        // Rows are built from these lists, and the returned count is their combined size.
        val phones = track.phones
        val urls = track.urls

        // append rows
        populate(emailsLayout, emails, Kind.EMAIL, editable)
        populate(phonesLayout, phones, Kind.PHONE, editable)
        populate(urlsLayout, urls, Kind.URL, editable)

        return emails.size + phones.size + urls.size
    }

    private fun populate(layout: LinearLayout, list: List<ExtraData.Entry>, kind: Kind, editable: Boolean) {
        // remove previously added views
        if (layout.childCount > 0) {
            ViewTools.clear(layout, false)
        }
        // fill data from input list
        for (one in list) {
            if (!editable) {
                addRow(layout, one, kind)
            } else {
                // row is editable
                addEntry(layout, one, kind, false)
            }
        }
    }

    /**
     * Add one element as non editable row.

     * @param layout parent layout for rows
     * *
     * @param one contact entry
     * *
     * @param kind type of entry
     */
    private fun addRow(layout: LinearLayout, one: ExtraData.Entry?, kind: Kind) {
        // ensure that entry was initialized
        if (one == null) {
            // A null entry adds no row.
            return
        }

        // init row
        val itemRow = when (kind) {
            Kind.EMAIL -> InfoRow(inflater, Txt.resolve(kind.title),
                    StringTools.format(one.value()))
            Kind.PHONE -> InfoRow(inflater, Txt.resolve(kind.title),
                    StringTools.format(one.phone()))
            Kind.URL -> InfoRow(inflater, Txt.resolve(kind.title),
                    StringTools.format(one.value(true)))
        }

        // add to list layout
        layout.addView(itemRow.view(), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A new row has a null entry and gets the keyboard. Rows filled from existing entries do not.
     */
    private fun addEntry(layout: LinearLayout, entry: ExtraData.Entry?, kind: Kind, isNew: Boolean) {
        // add new editable row
        val row = Row(kind, entry)
        layout.addView(row.rootView(), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        // open keyboard for new editable row
        if (isNew) {
            PopupKeyboard.show(row.editText())
        }
    }


    /**
     * Contact type representation definition. Declares display attributes.
     */
    private enum class Kind(val title: Int, val hint: Int, val inputType: Int) {

        /**
         * The class and variation flags use separate bits, so adding them gives the same value as
         * or-ing them.
         */
        EMAIL(R.string.email, R.string.email, InputType.TYPE_CLASS_TEXT +
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),

        PHONE(R.string.phone, R.string.phone, InputType.TYPE_CLASS_PHONE),

        URL(R.string.url, R.string.url, InputType.TYPE_CLASS_TEXT +
                InputType.TYPE_TEXT_VARIATION_URI)
    }

    /**
     * Row used in form for editing contact data.
     * @param kind type of contact
     * *
     * @param entry contact entry
     */
    private inner class Row(private val kind: Kind, entry: ExtraData.Entry?) : BaseRow() {

        init {
            // init view
            val labelText = entry?.label() ?: ""
            // The entry's label, or an empty string when there is no entry, is passed to initView.
            initView(inflater, labelText, true)

            // set field values
            setLabel(kind.title)
            editText().setHint(kind.hint)
            editText().inputType = kind.inputType
        }

        /**
         * Validate new content and store it to output track.

         * @param isCheckFormat if verify the contact information valid format
         * *
         * @return `true` if new content was validated correctly
         */
        fun validate(isCheckFormat: Boolean): Boolean {
            // get content
            val raw = editText().text.toString()

            // check emptiness
            var array: Array<String>
            // Empty text is accepted and adds nothing to the track.
            if (raw.isEmpty()) {
                return true
            } else {
                val parts = raw.split("|")
                when (parts.size) {
                    1 -> array = arrayOf("", parts[0].trim())
                    2 -> array = arrayOf(parts[0].trim(), parts[1].trim())
                    else -> array = arrayOf("", "")
                }
            }

            // check correct format and add to output track
            when (kind) {
                ContactFormSection.Kind.EMAIL -> {
                    // With isCheckFormat false, the value is stored without any check. A failed
                    // check marks the field and stops validation.
                    if (!isCheckFormat || NumberCheck.isEmail(array[1])) {
                        trackOut.add(ExtraData.Type.EMAIL, array[0], array[1])
                    } else {
                        StringUtils.markInvalid(editText())
                        return false
                    }
                }
                ContactFormSection.Kind.PHONE -> {
                    if (!isCheckFormat || NumberCheck.isPhone(array[1])) {
                        trackOut.add(ExtraData.Type.PHONE, array[0], array[1])
                    } else {
                        StringUtils.markInvalid(editText())
                        return false
                    }
                }
                ContactFormSection.Kind.URL -> {
                    if (!isCheckFormat || NumberCheck.isUrl(array[1])) {
                        trackOut.add(ExtraData.Type.URL, array[0], array[1])
                    } else {
                        StringUtils.markInvalid(editText())
                        return false
                    }
                }
            }
            return true
        }
    }
}
