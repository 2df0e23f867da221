/*
 * A dialog fragment lists contacts from a ContactSelector, narrowed by a name prefix typed into a
 * filter field. Picking a contact hands it to the host activity and dismisses the dialog.
 * onCreateDialog builds the views, gives the recycler the shared filteredContacts list and starts
 * the selector. The selector's connection callback then shows an error message, a loading state or
 * the filtered list. Cancelling runs the host's autorun path when its intent carries
 * EXTRA_AUTORUN.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.RemoteException
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.addon.contacts.lib.AndroidContact
import com.dradenia.locus.core.R

class ContactSelectDialog : DialogFragment() {

    /**
     * Set in onAttach by casting the context, so attaching to any other activity type throws
     * ClassCastException.
     */
    private lateinit var host: HostActivity
    private lateinit var contentPanel: ContactListPanel
    private lateinit var contactsRecycler: RecyclerView
    private lateinit var filterEdit: EditText

    /**
     * Connection changes from the selector go straight into onSelectionChanged, and the selector
     * obtains its request code through requestCode.
     */
    private val selector = ContactSelector(object : ContactSelector.Callback {
        override fun onConnectionChanged(connected: Boolean) {
            onSelectionChanged(connected)
        }

        override fun requestCode(): Int = 3
    })

    /**
     * The recycler is configured with this same list instance, so applyFilter clears and refills
     * it in place and then notifies the adapter instead of assigning a new list.
     */
    private val filteredContacts = mutableListOf<ContactItem>()

    /* LIFECYCLE */

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as HostActivity
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        finishIfAutorun()
    }

    private fun finishIfAutorun() {
        // A missing extra reads as -1, so any stored value, including 0, triggers runAutorun.
        if (host.intent.getIntExtra("EXTRA_AUTORUN", -1) != -1) {
            host.runAutorun()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = View.inflate(host, R.layout.get_location_contacts_fragment, null).apply {
            contentPanel = ContactListPanel(this, R.id.linear_layout_container)
            filterEdit = findViewById(R.id.edit_text_filter)
            contactsRecycler = ContactRecycler(host) {
                it.configure(filteredContacts, 2, true)
                it.objectSeen()
                it.setupAdapter()
                it.setOnItemClickListener(object : ItemListAdapter.OnItemClickListener {
                    override fun onItemClick(
                        adapter: ItemListAdapter,
                        item: ContactItem,
                        position: Int
                    ) {
                        (item.tag as AndroidContact).let { contact ->
                            host.setContactName(contact.address, true)
                            // The contact's address is passed to setContactName before the contact
                            // object itself is handed to the host.
                            host.setContact(contact)
                        }
                        // The dialog closes only after the host has received the picked contact.
                        dismiss()
                    }
                })
            }.attach(this, R.id.recycler_view_contacts)
        }
        // Every edit to the field rebuilds the list from the full contact set with the whole
        // current text.
        filterEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                applyFilter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The filter field starts empty, shows the filter-by-name hint, is limited to one line and
        // is styled in editing mode.
        FilterStyle.Params().apply {
            text = ""
            hint = ResourceTexts.text(R.string.filter_by_name)
            setMaxLines(1)

            mode = FilterStyle.Mode.EDITING
            FilterStyle.DEFAULT.apply(filterEdit, this)
        }

        val db = CustomDialog.Builder(requireContext(), true)
        db.setTitle(R.string.contacts, R.drawable.ic_contact)
        // The custom dialog's own cancel listener also reaches finishIfAutorun, besides the
        // fragment's onCancel.
        db.setOnCancelListener { finishIfAutorun() }
        db.setContentView(v, true)

        // The selector starts only after contentPanel and filterEdit are assigned, because its
        // callback reads both lateinit fields.
        selector.start()

        return db.create()
    }

    override fun onDestroy() {
        super.onDestroy()

        // A configuration change keeps the selector connected; any other destroy releases it.
        if (host.isFinishing || !host.isChangingConfigurations) {
            selector.release()
        }
    }

    /**
     * For example, a lost connection shows the message. A connection without selection enabled
     * shows loading. Otherwise the list is refiltered with whatever the field holds.
     */
    private fun onSelectionChanged(enabled: Boolean) = when {
        !enabled -> contentPanel.showMessageText(PanelContent.Text("T:Unable to connect to add-on"))
        !selector.isSelectionEnabled -> contentPanel.showLoading()
        else -> applyFilter(filterEdit.text.toString())
    }

    private fun applyFilter(s: String) {
        filteredContacts.clear()
        // Matching is a prefix test against searchName, so the typed text "Jo" becomes "jo" and
        // matches only names whose searchName begins with "jo".
        val filter = s.lowercase()
        selector.contacts.also { marks ->
            for (i in marks.indices) {
                // The index given to ContactItem is the position in selector.contacts, not in the
                // filtered list.
                val mark = marks[i] as AndroidContact
                if (filter.isEmpty() ||
                    mark.searchName.startsWith(filter)) {
                    filteredContacts.add(ContactItem(i) {
                        it.userTitle = mark.name
                        it.userDesc = mark.address
                        // A photo is fetched once and cached on the contact. A RemoteException
                        // stores NO_PHOTO, so the null check stops later retries.
                        if (mark.photo == null) {
                            try {
                                mark.photo = selector.loadPhoto(mark)
                            } catch (e: RemoteException) {
                                mark.photo = AndroidContact.NO_PHOTO
                                e.logError("prepareView()")
                            }
                        }
                        (mark.photo ?: byteArrayOf()).also { iconBlob ->
                            it.userIcon = if (iconBlob.isNotEmpty()) {
                                ContactMap.decodeImage(iconBlob)
                            } else {
                                R.drawable.ic_contact
                            }
                        }
                        it.tag = mark
                    })
                }
            }
        }
        // Sorting runs after filtering and orders by displayed name, ignoring case.
        filteredContacts.sortWith { first, second ->
            first.userTitle.toString().compareTo(
                second.userTitle.toString(),
                ignoreCase = true
            )
        }
        contactsRecycler.adapter?.notifyDataSetChanged()
        contentPanel.setEmptyVisible()
    }

}
