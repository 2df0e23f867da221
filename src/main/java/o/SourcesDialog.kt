/*
 * Dialog that lists location sources for the hosting LocationPickerActivity as SpinnerItem rows in
 * a RecyclerView. onAttach stores the host and its picker params, onCreateDialog builds the
 * recycler, and onResume fills it through populateList. populateList runs again after a delete so
 * the list shows the change. Unless id 0 is excluded, the list starts with an own-location entry
 * between section headers, and then comes each source from Location.loadSources that the params
 * allow. Tapping a row either toggles a source's visibility or, for the own-location entry, makes
 * a reflective call whose callback opens the add-own-location dialog.
 */
package o

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.dradenia.locus.features.locationPicker.dialogs.AddNewOwnLocationDialog as AddOwnLocationDialog
import common.CustomDialog
import core.RecyclerViewBuilder
import o.SpinnerItem as LocationItem

internal class SourcesDialog : BaseDialogFragment() {
  private lateinit var host: LocationPickerActivity
  private lateinit var recycler: RecyclerView
  /**
   * Set in onAttach and read by populateList and addItem, so neither can run before the fragment
   * is attached.
   */
  private lateinit var settings: LocationPicker.Params

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Throws ClassCastException unless the hosting context is a LocationPickerActivity.
    host = context as LocationPickerActivity
    settings = host.getPickerParams()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val (view, r) = RecyclerViewBuilder(host).inflateWithShadows()
    // Kept so populateList can attach its adapter, which happens later from onResume.
    recycler = r

    return CustomDialog.Builder(host, true).run {
      setTitle(R.string.source_of_location, R.drawable.ic_edit)
      setView(view, true)
      create()
    }
  }

  override fun onResume() {
    super.onResume()
    // Rebuilds the list on every resume, so changes made while the dialog was paused appear.
    populateList()
  }

  fun populateList() {
    val items = ArrayList<LocationItem>()
    // Id 0 is the own-location entry; excluding it also drops both headers, which leaves only the
    // plain sources.
    if (!settings.isExcluded(0)) {
      items.add(LocationItem.header(R.string.special_modules))
      val item = LocationItem(0)
      val handle = ReflectiveHandleCache.getHandle()
      val ownLocation = R.string.own_location
      // Gets the row's value by reflection: the class returned by ClassResolver is asked for a
      // read(int) method, which is invoked on the cached handle with the own_location string id.
      val value =
        try {
          (
            ClassResolver.resolve(
              TextUtils.indexOf("", "") + 12,
              (53181 - View.MeasureSpec.getMode(0)).toChar(),
              10 - SystemClock.uptimeMillis().compareTo(0L),
            ) as Class<*>
          ).getMethod("read", Int::class.javaPrimitiveType).invoke(handle, ownLocation)
        } catch (e: Throwable) {
          // Reflection wraps thrown errors, so the underlying cause is rethrown whenever there is
          // one.
          throw e.cause ?: e
        }
      item.setValue(value)
      item.setTitle(ResourceUtils.getString(R.string.own_location_desc))
      item.setIcon(R.drawable.ic_pick_own_location)
      items.add(item)

      items.add(LocationItem.header(R.string.basic_modules))
    }
    // Each loaded source goes through addItem, which may skip it or change its title, summary and
    // selected flag.
    for (item in Location.loadSources()) {
      addItem(items, item)
    }

    MenuListBuilder(host) {
      setItems(items)
      prepare()
      setItemClickListener(
        object : MenuAdapter.ItemClickListener {
          override fun onItemClick(port: MenuAdapter, item: LocationItem, position: Int) {
            // The own-location entry returns early, so it never reaches the selection check
            // below.
            if (item.getId() == 0L) {
              val handle = ReflectiveHandleCache.getHandle()
              val onAdd: () -> Unit = {
                host.showDialogFragment(AddOwnLocationDialog(), "DIALOG_TAG_ADD_NEW_OWN_LOCATION")
              }
              // Reflective call on the cached handle that passes a key, the host and onAdd; its
              // Boolean result is cast and then discarded.
              try {
                (
                  ClassResolver.resolve(
                    12 - KeyEvent.keyCodeFromString(""),
                    ((ViewConfiguration.getTapTimeout() shr 16) + 53181).toChar(),
                    Process.getGidForName("") + 10,
                  ) as Class<*>
                ).getMethod(
                  "MediaBrowserCompat\$CustomActionResultReceiver",
                  String::class.java,
                  BaseActivity::class.java,
                  Function0::class.java,
                ).invoke(handle, "get_location_add_source", host, onAdd) as Boolean
              } catch (e: Throwable) {
                throw e.cause ?: e
              }
              return
            }
            // Only rows whose tag has no track toggle here; rows that have one respond through the
            // item menu instead.
            if (!isSelected(item)) {
              Location.setSourceVisible(item.getId(), !Location.isSourceVisible(item.getId()))
            }
          }
        },
      )
      setItemMenuListener(
        object : MenuAdapter.ItemMenuListener {
          // Enables the delete menu only for rows whose SourceData tag carries a track.
          override fun canShowMenu(item: LocationItem): Boolean = isSelected(item)

          override fun onShowMenu(
            item: LocationItem,
            view: View,
          ) {
            ActionPopup(host, view).run {
              // Deleting removes the source and then rebuilds the whole list from scratch.
              addAction(0, R.string.delete, R.drawable.ic_delete) {
                Location.removeSource(item)
                populateList()
                true
              }
              show()
            }
          }
        },
      )
    }.attach(recycler)
  }

  private fun addItem(
    items: MutableList<LocationItem>,
    item: LocationItem,
  ) {
    // Skips any source whose id the picker params exclude, so it never reaches the list.
    if (settings.isExcluded(item.getId().toInt())) {
      return
    }

    // Clears the title. A row whose tag holds a track is then flagged not selected and gets no
    // summary; every other row is flagged selected and summarised with its source name.
    item.setTitle("")
    if (isSelected(item)) {
      item.setSelected(false)
    } else {
      item.setSelected(true)
      item.setSummary(Location.getSourceName(item.getId()))
    }
    items.add(item)
  }

  /**
   * True only when the tag is a SourceData with a non-null track; any other tag, including null,
   * gives false.
   */
  private fun isSelected(item: LocationItem): Boolean = (item.getTag() as? SourceData)?.track != null
}
