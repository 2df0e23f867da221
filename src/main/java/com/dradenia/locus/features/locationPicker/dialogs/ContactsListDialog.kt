package com.dradenia.locus.features.locationPicker.dialogs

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
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.addon.contacts.lib.AndroidContact
import com.dradenia.locus.core.R
import android.graphics.BitmapFactory
import o.GroupAnimator
import o.ContactsLoader
import o.LocationPickerActivity as HostActivity
import o.LoadingSwitcher

import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import app.Logger4
import o.ResourceUtils


/**
 * Lists contacts from the add-on with a name filter. Picking one passes it to the host activity
 * and closes the dialog.
 */
class ContactsListDialog : DialogFragmentEx() {

	/**
	 * Loader of contacts from the add-on.
	 */
	private val contactsLoader = ContactsLoader(object : ContactsLoader.Callback {
		override fun getVersion() = 3
		override fun onBindResult(success: Boolean) {
			showLoadResult(success)
		}
	})

	/**
	 * View with LOADED list of contacts.
	 */
	private lateinit var rv: RecyclerView
	private lateinit var loadingSwitcher: LoadingSwitcher

	/**
	 * Search field.
	 */
	private lateinit var etFilter: EditText

	/**
	 * List of spinner items, currently in the list.
	 */
	private val items = ArrayList<SpinnerItem>()

	/**
	 * Host activity.
	 */
	private lateinit var act: HostActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be a HostActivity, or this cast throws ClassCastException.
        act = context as HostActivity
    }

	override fun onCancel(dialog: DialogInterface) {
		super.onCancel(dialog)
		dismissContactDialog()
	}

	/**
	 * Notify the host activity, if it was started in auto-run mode.
	 */
	private fun dismissContactDialog() {
		// -1 is the fallback when the extra is absent, so auto-run starts only for intents that
		// carry it.
		if (act.intent.getIntExtra("EXTRA_AUTORUN", -1) != -1) {
			act.runAutoRun()
		}
	}
	override fun createDialog2(savedInstanceState: Bundle?): Dialog {

		val contentView = View.inflate(act, R.layout.get_location_contacts_fragment, null)
		loadingSwitcher = LoadingSwitcher(contentView, R.id.linear_layout_container)



		// initialize views
		etFilter = contentView.findViewById(R.id.edit_text_filter)
		rv = MenuListBuilder(act) { val builder = this
			// prepare items
			builder.setAdapter(MenuAdapter(act, items).apply { displayMode = 2; multiline = true })
			builder.setupViews()
			// prepare layout
			builder.setLinearLayout()


			builder.setItemClickListener(object : MenuAdapter.ItemClickListener {
				override fun onItemClick(adapter: MenuAdapter,
										 item: SpinnerItem, itemPosition: Int) {
					// get AndroidContact
					val contact = item.data as AndroidContact

					// notify activity
					act.apply {
						onContactSelected(contact.description, true)
						onContactPicked(contact)
					}
					dismiss()
				}
			})

		}.attachTo(contentView, R.id.recycler_view_contacts)


		etFilter.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(
				s: CharSequence,
				start: Int,
				count: Int,
				after: Int
			) {
			}

			override fun onTextChanged(
				s: CharSequence,
				start: Int,
				before: Int,
				count: Int
			) {
			}

			override fun afterTextChanged(s: Editable) {
				filterList(s.toString())
			}


		})

		val config = GroupAnimator.EditTextConfig()
		config.setText("")
		config.setHint(ResourceUtils.getS(R.string.filter_by_name))
		config.setMaxLines(1)
		config.setMode(GroupAnimator.Mode.EDITING)
		GroupAnimator.instance.setupEditText(etFilter, config)

		// create dialog
		return CustomDialog.Builder(act, true).run {
			setTitleAndIcon(R.string.contacts, R.drawable.ic_contact)
			setOnCancelListener(object : DialogInterface.OnCancelListener {
				override fun onCancel(dialog: DialogInterface?) {
					dismissContactDialog()
				}
			})
			setView(contentView, true)

			//Start loader
			contactsLoader.connect()

			create()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// The loader is stopped when the dialog is destroyed. Stops keep it running.
		contactsLoader.disconnect()
	}
	private fun showLoadResult(success: Boolean) {
		// check success
		if (!success) {
			// Failure is checked before readiness, so an error replaces the spinner, and only
			// ready data reaches the list.
			loadingSwitcher.showError("T:Unable to connect to add-on")
			return
		}

		// show loading, if data are not ready yet
		if (!contactsLoader.isConnected()) {
			loadingSwitcher.showLoading()
			return
		}

		// filter list
		filterList(etFilter.text.toString())
	}

	/**
	 * Filter list of received items by string value.
	 * @param filter filter string.
	 */
	private fun filterList(filter: String) {
		// clear old list
		items.clear()

		// filter string
		val filterLow = filter.lowercase()

		// Each item gets the contact's position in the loader's full list, not its position among
		// the filtered results.
		for ((index, con) in contactsLoader.getContacts().withIndex()) {

			// filter out unwanted items
			if (filterLow.isNotEmpty() && !con.name.contains(filterLow, true)) {
				continue
			}

			// add new item
			items.add(SpinnerItem(index).also { item ->
				item.title = con.name
				item.subtitle = con.description
				// prepare icon
				val iconTemp = if (con.image == null) {
					// The image loads once and is cached on the contact. On RemoteException
					// NO_IMAGE is stored, so the load is not retried.
					try {
						con.image = contactsLoader.getPhoto(con)
					} catch (e: RemoteException) {
						con.image = AndroidContact.NO_IMAGE
						Logger4.e(e, "prepareView()")
					}
					con.image
				} else {
					con.image
				}
				// A null or empty image falls back to the contact icon.
				item.icon = if (iconTemp != null) {
					if (iconTemp.isEmpty()) {
						R.drawable.ic_contact
					} else {
						BitmapFactory.decodeByteArray(iconTemp, 0, iconTemp.size)
					}
				} else {
					R.drawable.ic_contact
				}

				// store data
				item.data = con
			})
		}
		// sort items
		items.sortWith(Comparator { first, second ->
			first.title.toString().compareTo(second.title.toString(), true)
		})

		// notify adapter that data changed
		rv.adapter?.notifyDataSetChanged()


		loadingSwitcher.hideLoading()

	}

}
