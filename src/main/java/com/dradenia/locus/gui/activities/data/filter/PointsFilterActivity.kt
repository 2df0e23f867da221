package com.dradenia.locus.gui.activities.data.filter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dradenia.locus.core.R
import o.ActionBarHelper
import common.ActionDispatcher
import o.AppSettings
import common.AttributeGrid
import common.BadgeDrawer
import o.BaseActivity
import o.ButtonsPanel
import o.DataManager
import common.DateFieldHelper
import common.DistanceFormat
import common.DrawableHelper
import o.Events
import o.PointFilter
import o.FragmentPagerStateAdapter as FragmentPagerAdapter
import common.GcDataHelper
import common.IconLoader
import common.IconResolver
import o.InfoTextView
import o.MenuHelper
import app.DialogBuilder
import o.NumberParser
import o.PagerHelper as PagerBuilder
import common.PointItem
import o.RadioGroupSet
import common.RangeSeekBar
import o.ResourceUtils
import common.TabPref
import o.ThemeColors
import common.UiHelper
import common.bindChecked
import common.dpToPx
import o.hide
import o.show
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import app.Logger4

class PointsFilterActivity : BaseActivity() {
    
    companion object {
        /**
         * The point list is handed over through this static field rather than the intent.
         * setupTabs requires it to be set by show(), and finishFilter sets it back to null.
         */
        private var filters: List<PointItem>? = null

        fun show(frag: Fragment, requestCode: Int, folderId: Long, filterGcData: Boolean, allData: List<PointItem>) {
            filters = allData
            val i = Intent(frag.activity, PointsFilterActivity::class.java)
            i.putExtra("folderId", folderId)
            i.putExtra("filterGcData", filterGcData)
            frag.startActivityForResult(i, requestCode)
        }

        /**
         * The result is stored as an ordinal, so the order of FilterAction constants must stay
         * fixed. A missing "result" extra reads as CLEAR_FILTER.
         */
        fun parseResult(data: Intent): FilterAction =
                FilterAction.values()[data.getIntExtra("result", FilterAction.CLEAR_FILTER.ordinal)]
    }

    enum class FilterAction {
        FILTER,
        SHOW_ON_MAP,
        CLEAR_FILTER
    }
    
    // ID of folder
    private var folderId: Long = 0
    private var filterGcData = false

    /** Last used tab. */
    private lateinit var lastTab: TabPref

    /** Filter activity updates this object. */
    private lateinit var filWork: PointFilter
    /**
     * Keys are the group keys from setupTabs. They are also used as checkbox tags and stored in
     * filWork.filterImg.
     */
    private val images = Hashtable<String, IconGroup>()

    private class IconGroup {
        var bitmap: Bitmap? = null
        var selectedCount: Int = 0
        var totalCount: Int = 0
    }
    
    /**
     * Finish activity.
     * @param action action to perform.
     */
    private fun finishFilter(action: FilterAction) {
        // filters is set to null at the end of this method, so any later call returns here without
        // setting a result. This covers the Enter key and the buttons both firing.
        if (filters == null) {
            Logger4.d("finishFilter($action), invalid parameters: $filters, $filWork")
            return
        }
        if (action == FilterAction.CLEAR_FILTER) {
            filWork.clear()
        } else {
            // An icon set that holds every group counts as no icon restriction and is emptied.
            // This matches BasicFragment, which treats an empty set as everything selected.
            if (images.size == filWork.filterImg.size) {
                // nothing is selected in fact
                filWork.filterImg.clear()
            }
        }

        // build intent
        val i = Intent()
        // The "changed" extra compares a new PointFilter for this folder with the edited one.
        val changed = PointFilter(folderId).apply { load() }.update(filWork)
        i.putExtra("result", action.ordinal)
        i.putExtra("changed", changed)

        // clear temporary variables
        filters = null
        // The icon groups are rebuilt by setupTabs, so they are dropped here along with the point
        // list.
        images.clear()

        // return result
        setResult(RESULT_OK, i)
        finish()
    }
    
    // ///////////////////////////////////////////////
    // OVERRIDDEN METHODS
    // ///////////////////////////////////////////////
    
    /**
     * Creation of activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // super
        super.onCreate(savedInstanceState)
        
        // get reference to folder ID
        folderId = intent.getLongExtra("folderId", -1)
        
        // possibility to enable/disable geocaching data
        filterGcData = intent.getBooleanExtra("filterGcData", false)

        // try to get value for folder
        if (savedInstanceState == null) {
            filWork = PointFilter(folderId).apply { load() }
        } else {
            // restore instance state
            filWork = PointFilter(folderId).apply { load() }
            // The filter is rebuilt from the string written in onSaveInstanceState. An empty
            // default is used when the key is missing.
            filWork.load(savedInstanceState.getString("filWork", ""))
        }
        // The last tab is remembered per folder, because the folder id is part of the preference
        // key.
        lastTab = TabPref("PREF_I_LAST_TAB_$folderId", 0).apply {
            load(AppSettings.defaultTab())
        }

        // get folder title
        val folderName = getString(R.string.filter) + " (" +
                DataManager.manager().folder(folderId)?.name + ")"

        // prepare graphic elements
        ActionBarHelper.setup(this, R.layout.points_filter_activity, folderName)
        // setup tabs
        setupTabs()

        val panel = findViewById<ButtonsPanel>(R.id.panel_buttons)
        panel.closeAfter = {
            finish()
        }
        panel.setButton(
            DialogInterface.BUTTON_POSITIVE,
            R.string.filter
        ) {
            finishFilter(FilterAction.FILTER)
            false
        }
        // Cancel calls no finishFilter and sets no result, so if the activity finishes this way
        // the caller receives RESULT_CANCELED.
        panel.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.cancel) { true }
        panel.setButton(
            DialogInterface.BUTTON_NEUTRAL,
            R.string.clear_filter
        ) {
            finishFilter(FilterAction.CLEAR_FILTER)
            false
        }
    }
    
    /**
     * Before activity is terminated, store all values.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        // call super
        super.onSaveInstanceState(bundle)
        
        // save filter
        bundle.putString("filWork", filWork.serialize())
    }
    
    /**
     * Create options menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item ids 2 and 3 must match the branches in onOptionsItemSelected.
        MenuHelper.addItem(menu, this, 2, R.string.show_on_map, R.drawable.ic_map, 0)
        MenuHelper.addItem(menu, this, 3, R.string.filters_manager, R.drawable.ic_filter, 0)
        return super.onCreateOptionsMenu(menu)
    }
    
    /**
     * Catch events from options menu.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        // show points on map
            2 -> {
                finishFilter(FilterAction.SHOW_ON_MAP)
                return true
            }

        // filters manager
            3 -> {
                ActionDispatcher.getInstance().dispatch("points_filter_manager", this) {
                    PointFiltersList.show(this, filWork)
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
    
    // ///////////////////////////////////////////////
    // BASIC REQUIRED METHODS
    // ///////////////////////////////////////////////
    
    /**
     * Setup tabs
     */
    private fun setupTabs() {
        // load all available icons for current data
        this.images.clear()
        val manager = DataManager.manager()
        // The folder must exist and show() must have set filters; both are dereferenced with !!.
        val folder = manager.folder(folderId)!!
        val defIcon = folder.mediaItemName()
        for (item in filters!!) {
            // Points are grouped by attribute id for attributes, otherwise by icon name, or by the
            // folder's icon when the name is empty. A null key skips the point entirely.
            val key = if (item.isAttribute) item.attribute()!!.id.toString()
            else if (item.iconName.isNotEmpty()) item.iconName else defIcon
            if (key != null) {
                // check if we already have this bitmap
                var group = this.images[key]
                if (group == null) {
                    // create bitmap
                    val bmp = if (item.isAttribute)
                        // Attribute groups use the attribute's icon; other groups use the icon
                        // named by the group key.
                        IconResolver.resolve(GcDataHelper.icon(item.attribute()!!.id))
                    else IconResolver.resolve(key)
                    group = IconGroup().apply { bitmap = bmp }
                    this.images[key] = group
                }

                // update counts
                if (manager.filters().isUsed(item.typeId())) group.selectedCount += 1
                group.totalCount += 1
            }
        }

        PagerBuilder.setupPager(this, TabsAdapter(), object : PagerBuilder.Callback {
            override fun onPagerReady(pager: ViewPager) {
                // The remembered tab is applied once the pager is ready and is updated on every
                // page change.
                pager.currentItem = lastTab.value()
            }

            override fun onPageSelected(position: Int) {
                lastTab.set(position)
            }
        })
    }

    /**
     * Each fragment is created for a page id; unknown ids yield no fragment and no title.
     */
    inner class TabsAdapter
        : FragmentPagerAdapter(supportFragmentManager)
    {
        override fun getItem(id: Long): Fragment? = when(id) {
            0L -> BasicFragment()
            1L -> GeocachingFragment()
            else -> null
        }
        override fun getTitle(id: Long): CharSequence = when(id) {
            0L -> getString(R.string.tab_basic)
            1L -> getString(R.string.geocaching)
            else -> ""
        }
        // Page ids must match getFragment and getTitle. The geocaching page (1) exists only when
        // filterGcData is set.
        override fun getPages(): List<Long> =
            ArrayList<Long>().apply {
                add(0L)
                if (filterGcData) {
                    add(1L)
                }
            }
    }

    /**
     * Handle change of the folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Events.FolderEvent) {
        // update folder
        folderId = event.folder().id

        // update UI
        setupTabs()
    }

    // ///////////////////////////////////////////////
    // BASE FRAGMENT
    // ///////////////////////////////////////////////

    abstract class AFilterFragment : Fragment() {
        lateinit var act: PointsFilterActivity

        override fun onAttach(ctx: Context) {
            super.onAttach(ctx)
            // These fragments only work inside PointsFilterActivity; any other host fails the
            // cast.
            act = activity as PointsFilterActivity
        }
    }
    
    // ///////////////////////////////////////////////
    // BASIC FRAGMENT
    // ///////////////////////////////////////////////

    /**
     * Fragment with basic parameters of points filter.
     */
    class BasicFragment : AFilterFragment() {
        
        // ///////////////////////////////////////////////
        // OVERRIDDEN METHODS
        // ///////////////////////////////////////////////
        
        /**
         * Initialization of fragment.
         * @param inflater UI inflater
         * @param container current container
         * @param savedInstance saved instance if any is available
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View {
            // prepare main layout
            val v = inflater.inflate(R.layout.points_filter_tab_basic, container, false)
            
            // prepare name field
            val textNameView = v.findViewById<EditText>(R.id.edit_text_name)
            // set hint
            val hint = if (act.filterGcData) {
                ResourceUtils.getString(R.string.filter_by_name_and_gc_code)
            } else {
                ResourceUtils.getString(R.string.filter_by_name)
            }
            UiHelper.setup(textNameView, UiHelper.Params().apply {
                title = act.filWork.byName
                this.hint = hint
                lines = 1
                visibility = UiHelper.Visibility.ALWAYS
            })

            // set listener on content change
            textNameView.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    act.filWork.byName = s.toString()
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // enable filter pressing on keyboard click
            textNameView.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                    act.finishFilter(FilterAction.FILTER)
                    true
                } else false
            }

            // prepare linear layout with icons
            val iconsLayout = v.findViewById<LinearLayout>(R.id.linear_layout_icons)
            val iconsView = v.findViewById<View>(R.id.subheader_icons)
            var lastLayout: LinearLayout? = null
            var land = true
            
            // select all icons if none is selected yet
            val selectAll = act.filWork.filterImg.isEmpty()
			// Icon choice is offered only for two or more groups. With zero or one group there is
			// nothing to choose, so the header and layout are hidden.
			if (act.images.size > 1) {
				// add all images to layout
				val keys = act.images.keys()
				// Hashtable enumeration order is not defined, so the order of icon checkboxes is
				// not stable between builds of the view.
				while (keys.hasMoreElements()) {
					val key = keys.nextElement()
					val group = act.images[key]!!
					
					// start new row for every pair of items
					if (land) {
						lastLayout = LinearLayout(act)
						iconsLayout.addView(lastLayout, LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT)
					}
					land = !land
					
					// add layout to UI
					addIconCheckbox(lastLayout!!, group.selectedCount.toString() + "/"
							+ group.totalCount, group.bitmap, key, selectAll)
				}
			} else {
				// we have only one image or no images available, so no need to display layout
				// hide title
				iconsView.hide()
				iconsLayout.hide()
			}

            // date hint
            val dateHintButton = v.findViewById<ImageButton>(R.id.button_date_hint)
            if (act.filterGcData) {
                dateHintButton.show()
                dateHintButton.setOnClickListener {
                    // create dialog
                    DialogBuilder(act, DialogBuilder.DialogType.INFO)
                            .setMessage(R.string.filter_point_date_hint)
                            .show()
                }
            } else {
                dateHintButton.hide()
            }
            

            // DATE FROM

            // get layout
            val dateFromLayout = v.findViewById<LinearLayout>(R.id.linear_layout_date_from)
            // get checkbox
            val cbDateFrom = dateFromLayout.findViewById<CheckBox>(R.id.checkbox_filter_date)
            // add title
            cbDateFrom.setText(R.string.filter_date_from)
            // get date picker + set listener
            val dateStartPicker = object : DateFieldHelper(activity, dateFromLayout, false) {
                public override fun onDateChanged(calendar: Calendar, fromUser: Boolean) {
                    super.onDateChanged(calendar, fromUser)
                    act.filWork.dateFrom = dateOnly.timeInMillis
                }
            }
            // date only, without time
            dateStartPicker.setTimeEnabled(false)
            // set listener to checkbox
            cbDateFrom.setOnCheckedChangeListener { _, isChecked ->
                dateStartPicker.setPickerEnabled(isChecked)
                act.filWork.dateFromEnabled = isChecked
            }
            // set values from work object
            cbDateFrom.bindChecked(act.filWork.dateFromEnabled)
            dateStartPicker.setActive(true)
            dateStartPicker.setDate(act.filWork.dateFrom)


            // DATE TO

            // get layout
            val dateLayoutTo = v.findViewById<LinearLayout>(R.id.linear_layout_date_to)
            // get checkbox
            val cbDateTo = dateLayoutTo.findViewById<CheckBox>(R.id.checkbox_filter_date)
            // add title
            cbDateTo.setText(R.string.filter_date_to)
            // get date picker + set listener
            val dateEndPicker = object : DateFieldHelper(activity, dateLayoutTo, false) {
                public override fun onDateChanged(calendar: Calendar, fromUser: Boolean) {
                    super.onDateChanged(calendar, fromUser)
                    // The end date is inclusive. The start of the chosen day plus 86,400,000 ms
                    // minus 1 gives its last millisecond, for example 00:00:00.000 becomes
                    // 23:59:59.999.
                    act.filWork.dateTo = dateOnly.timeInMillis + TimeUnit.DAYS.toMillis(1) - 1
                }
            }
            // date only, without time
            dateEndPicker.setTimeEnabled(false)
            // set listener to checkbox
            cbDateTo.setOnCheckedChangeListener { _, isChecked ->
                dateEndPicker.setPickerEnabled(isChecked)
                act.filWork.dateToEnabled = isChecked
            }
            // set values from work object
            cbDateTo.bindChecked(act.filWork.dateToEnabled)
            dateEndPicker.setActive(true)
            dateEndPicker.setDate(act.filWork.dateTo)
            
            
			// DISTANCE FILTER
			
			// get references to layouts
			val distanceCheckBox = v.findViewById<CheckBox>(R.id.checkbox_max_distance)
			val distanceView = v.findViewById<EditText>(R.id.edit_text_max_distance)
			
			// set max distance
			distanceCheckBox.setOnCheckedChangeListener { _, isChecked ->
                act.filWork.maxDistEnabled = isChecked
                // The distance field is editable only while its checkbox is checked.
                distanceView.isEnabled = isChecked
            }
			// set current distance
			DistanceFormat.bind(distanceView, act.filWork.maxDist, DistanceFormat.formatter(), 0)
			// set text change listener
			distanceView.addTextChangedListener(object : TextWatcher {
				override fun afterTextChanged(s: Editable) {
					// if we reach here, save changes
					act.filWork.maxDist = DistanceFormat.parse(distanceView, DistanceFormat.formatter()).toFloat()
				}
				
				override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
			})
			// bind to filter
			distanceCheckBox.bindChecked(act.filWork.maxDistEnabled)
			// Focus is moved to the distance checkbox here.
			distanceCheckBox.requestFocus()

			
            
			// INVERT FILTER CHECKBOX
			
			// get reference to check box
			val invertCheckBox = v.findViewById<CheckBox>(R.id.checkbox_invert_filter)
			// bind to UI
			invertCheckBox.setOnCheckedChangeListener { _, isChecked -> act.filWork.invert = isChecked }
			invertCheckBox.bindChecked(act.filWork.invert)
            
            // complete layout
            return v
        }
		
		// ///////////////////////////////////////////////
		// SPECIFIC METHODS
		// ///////////////////////////////////////////////

        /**
         * Add check box with icon to UI layout
         * @param layout layout where view should be added
         * @param title title of checkbox
         * @param bmp bitmap object to display
		 * @param tag tag value that will be used in returning value
		 * @param checked force checked state
         */
		private fun addIconCheckbox(layout: LinearLayout, title: String, bmp: Bitmap?, tag: String, checked: Boolean) {
			// get sized and prepare view
			val checkBox = View.inflate(act, R.layout.view_simple_checkbox, null) as CheckBox
            checkBox.text = title
			// This is a 4 dp gap between the icon and the checkbox text.
			val height = 4.0f.dpToPx()
			checkBox.setCompoundDrawables(DrawableHelper.toDrawable(bmp), null, null, null)
			checkBox.compoundDrawablePadding = height.toInt()
			// initialize checked state
			var cb = act.filWork.filterImg.contains(tag)
			// A forced check also adds the tag to filWork.filterImg when the view is built, not only
			// when the user clicks.
			if (checked) {
				act.filWork.filterImg.add(tag)
				cb = true
			}
			checkBox.isChecked = cb
			
			// add selector
			checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    act.filWork.filterImg.add(tag)
                } else {
                    act.filWork.filterImg.remove(tag)
                }
            }
			// and add whole checkbox to UI
			val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
			layout.addView(checkBox, lp)
		}

    }
	

    // ///////////////////////////////////////////////
    // GEOCACHING FRAGMENT
    // ///////////////////////////////////////////////
    /**
     * Fragment for displaying GC parameters in points filter.
     */
    class GeocachingFragment : AFilterFragment() {
        
        // ///////////////////////////////////////////////
        // OVERRIDDEN METHODS
        // ///////////////////////////////////////////////
        
        /**
         * Initialization of fragment.
         * @param inflater UI inflater
         * @param container current container
         * @param savedInstance saved instance if any is available
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?): View {
            // basic scroll view
            val v = inflater.inflate(R.layout.base_inner_scroll_view_shadow, container, false)

            // main container
            val lv = v.findViewById<LinearLayout>(R.id.linear_layout_inner_container)
            val pad = ResourceUtils.getDimenPx(R.dimen.component_padding)
            // The padding is on left, right and bottom only; the top is left at zero.
            lv.setPadding(pad, 0, pad, pad)

            // setup all components
            buildContent(lv, inflater)

            // if we reach here, the layout is ready
            return v
        }
        
        /**
         * Initialize all components.
         */
        private fun buildContent(layout: LinearLayout, inflater: LayoutInflater) {

            // DIFFICULTLY + TERRAIN
            val rateLabels = Hashtable<Float, String>()
            // Keys are 1.0 to 5.0 in steps of 0.5 (x = 0..8 gives 1.0 + x * 0.5). Only whole
            // values get a label, so x = 2 labels 2.0 and x = 3 leaves 2.5 blank. The keys match
            // the 0.5 step of the seek bars below.
            for (x in 0..8) {
                val markRate = 1.0f + x * 0.5f
                rateLabels[markRate] = if (x % 2 == 0) DistanceFormat.format(markRate, 1, 1) else ""
            }

            // difficulty
            val minMaxDiff = RangeSeekBar(1.0f, 5.0f, 0.5f, rateLabels, act)
            // Min and max come from filWork; the listener writes both values back on every change.
            minMaxDiff.setSelectedMinValue(act.filWork.difficultyFrom)
            minMaxDiff.setSelectedMaxValue(act.filWork.difficultyTo)
            minMaxDiff.setOnRangeSeekBarChangeListener { _, minValue, maxValue ->
                act.filWork.difficultyFrom = minValue
                act.filWork.difficultyTo = maxValue
            }
            addRangeRow(layout, R.string.difficulty, minMaxDiff)

            // terrain
            val minMaxTerr = RangeSeekBar(1.0f, 5.0f, 0.5f, rateLabels, act)
            minMaxTerr.setSelectedMinValue(act.filWork.terrainFrom)
            minMaxTerr.setSelectedMaxValue(act.filWork.terrainTo)
            minMaxTerr.setOnRangeSeekBarChangeListener { _, minValue, maxValue ->
               act.filWork.terrainFrom = minValue
               act.filWork.terrainTo = maxValue
            }
            addRangeRow(layout, R.string.terrain, minMaxTerr)

            

            // FAVORITES

            InfoTextView.addTitle(act, layout, R.string.favorites)
            // main container
            val favLayout = inflater.inflate(R.layout.points_filter_gc_favorites, layout, false) as ViewGroup
            layout.addView(favLayout)

            // minimal favorites
            val cFav = favLayout.findViewById<CheckBox>(R.id.checkbox_gc_min_favorites)
            val eFav = favLayout.findViewById<EditText>(R.id.edit_text_gc_min_favorites)
            cFav.setOnCheckedChangeListener { _, isChecked ->
                act.filWork.favoritesEnabled = isChecked
                eFav.isEnabled = isChecked
            }
            eFav.setText(act.filWork.favoritesMinimum.toString())
            // The watcher is attached after setText, so filling in the stored count does not write
            // it back through setFavCount.
            eFav.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    act.filWork.favoritesMinimum = NumberParser.parseInt(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // The checked state is applied after the listener is attached, so a change here also
            // updates filWork and the enabled state of eFav.
            cFav.isChecked = act.filWork.favoritesEnabled



            // SIZE SELECT

            InfoTextView.addTitle(act, layout, R.string.size)

            // micro
            addSizeRow(layout, inflater, 1, act.filWork.sizeMicro,
                CompoundButton.OnCheckedChangeListener { _, isChecked -> act.filWork.sizeMicro = isChecked })

            // small
            addSizeRow(layout, inflater, 2, act.filWork.sizeSmall,
                CompoundButton.OnCheckedChangeListener { _, isChecked -> act.filWork.sizeSmall = isChecked })

            // regular
            addSizeRow(layout, inflater, 3, act.filWork.sizeRegular,
                CompoundButton.OnCheckedChangeListener { _, isChecked -> act.filWork.sizeRegular = isChecked })

            // large
            addSizeRow(layout, inflater, 4, act.filWork.sizeLarge,
                CompoundButton.OnCheckedChangeListener { _, isChecked -> act.filWork.sizeLarge = isChecked })

            // other
            addSizeRow(layout, inflater, 6, act.filWork.sizeOther,
                CompoundButton.OnCheckedChangeListener { _, isChecked -> act.filWork.sizeOther = isChecked })



            // PARAMETERS

            InfoTextView.addTitle(act, layout, R.string.parameters)

            // basic parameter layout
            val paramLayout = inflater.inflate(R.layout.points_filter_gc_param_table, layout, false) as TableLayout
            layout.addView(paramLayout)

            // found
            addRadioRow(paramLayout, inflater, R.string.cache_found, act.filWork.gcFound) { act.filWork.gcFound = it }

            // disabled
            addRadioRow(paramLayout, inflater, R.string.geocache_disabled, act.filWork.gcDisabled) { act.filWork.gcDisabled = it }

            // archived
            addRadioRow(paramLayout, inflater, R.string.geocache_archived, act.filWork.gcArchived) { act.filWork.gcArchived = it }

            // own
            addRadioRow(paramLayout, inflater, R.string.geocache_own_cache, act.filWork.gcOwn) { act.filWork.gcOwn = it }

            // computed
            addRadioRow(paramLayout, inflater, R.string.computed, act.filWork.gcComputed) { act.filWork.gcComputed = it }

            // premium only
            addRadioRow(paramLayout, inflater, R.string.premium_only, act.filWork.gcPremiumOnly) { act.filWork.gcPremiumOnly = it }



            // ATTRIBUTES

            InfoTextView.addTitle(act, layout, R.string.attributes)

            // main layout for loop creation
            val apaw = AttributeGrid(act)
            layout.addView(apaw, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))

            // add all items
            for (attr in GcDataHelper.Attribute.values()) {
                // Each button starts from the status stored in filWork for that attribute id.
                addAttributeButton(apaw, inflater, attr, act.filWork.getAttribute(attr.id()))
            }
        }
        

        // ///////////////////////////////////////////////
        // OTHER METHODS
        // ///////////////////////////////////////////////

        private fun addRangeRow(layout: LinearLayout, title: Int, rewSb: RangeSeekBar<Float>) {
            InfoTextView.addTitle(act, layout, title)
            layout.addView(rewSb, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }


        private fun addSizeRow(layout: ViewGroup, inflater: LayoutInflater, resId: Int, checked: Boolean,
                               onCheckedListener: CompoundButton.OnCheckedChangeListener) {

            val rootView = inflater.inflate(R.layout.points_filter_gc_size, layout, false) as ViewGroup
            layout.addView(rootView)

            // set title
            rootView.findViewById<TextView>(R.id.text_view_title).setText(
                    GcDataHelper.sizeTitle(resId))
            // set image
            rootView.findViewById<ImageView>(R.id.image_view_symbol).setImageBitmap(
                    GcDataHelper.sizeIcon(resId))
            // set filter
            val cb = rootView.findViewById<CheckBox>(R.id.checkbox)
            cb.setChecked(checked)
            cb.setOnCheckedChangeListener(onCheckedListener)
        }


        private fun addRadioRow(layout: TableLayout, inflater: LayoutInflater, resId: Int, radioProp: Int, onSelect: (Int) -> Unit) {
            val row = inflater.inflate(R.layout.points_filter_gc_param_row, layout, false) as TableRow
            layout.addView(row)

            // set content
            row.findViewById<TextView>(R.id.text_view_title).setText(resId)

            // status
            val group = RadioGroupSet()
			group.add(row.findViewById(R.id.radio_button_item_1))
			group.add(row.findViewById(R.id.radio_button_item_2))
			group.add(row.findViewById(R.id.radio_button_item_3))
            // radioProp selects the initial button. Each click reports the group's current
            // selection through onSelect.
            group.select(radioProp)
            group.setOnClickListener(View.OnClickListener { onSelect(group.getSelectedIndex()) })
        }


        private fun addAttributeButton(gridLayout: ViewGroup, inflater: LayoutInflater, attr: GcDataHelper.Attribute, status: Int) {
            // add button to UI
            val button = inflater.inflate(R.layout.styled_image_button_small, gridLayout, false) as ImageButton
            val pad = ResourceUtils.getDimenPx(R.dimen.image_view_icon_huge_padding)
            button.setPadding(pad, pad, pad, pad)
            gridLayout.addView(button)

            // set current status
            setButtonState(button, attr, status)

            // save current state
            button.tag = status

            // set listener
            button.setOnClickListener { v ->
                val vTag = NumberParser.toInt(v.tag)
                // move to next status
                var row = vTag + 1
                // Statuses run 0 to 4; a click moves to the next status the attribute allows,
                // where 1 and 3 need isPositive and 2 and 4 need isNegative. Past 4 it wraps to 0.
                // For example, a positive-only attribute cycles 0, 1, 3, 0, and an attribute with
                // both flags cycles 0, 1, 2, 3, 4, 0.
                while (row <= 4) {
                    // check possible combination
                    val ok =
                            (row != 1 && row != 3 || attr.isPositive) &&
                                    (row != 2 && row != 4 || attr.isNegative)
                    if (ok) {
                        break
                    } else {
                        row++
                    }
                }
                if (row > 4) row = 0
                // update button look
                setButtonState(button, attr, row)

                // save attribute value
                act.filWork.setAttribute(attr.id(), row)
                // save next attribute status
                v.tag = row
            }

            // add long click listener with corresponding tooltip
            button.setOnLongClickListener { v ->
                val bitmap = iconBitmap(attr, 0)

                UiHelper.showTooltip(v, bitmap, ResourceUtils.getString(attr.title))

                true
            }
        }

        /**
         * Set state of button image. If button should be in active state, icon is fully visible, if button
         * is not active, icon will be partially transparent.
         * @param button button to update
         * @param status status of button
         */
        private fun setButtonState(button: ImageButton, attr: GcDataHelper.Attribute, status: Int) {
            // Statuses 1 to 4 are active and shown fully opaque. Any other value is drawn at alpha
            // 120 of 255, about 47 %.
            if (status == 1 || status == 2 || status == 3 || status == 4) {
                // active item
                button.imageAlpha = 255
            } else {
                // inactive item
                button.imageAlpha = 120
            }

            // set corresponding image
            button.setImageBitmap(iconBitmap(attr, status))
        }


        private fun iconBitmap(attr: GcDataHelper.Attribute, status: Int): Bitmap {
            // draws attribute icon with a colored badge
            val b = { yes: Boolean, no: Boolean, badgeId: Int, color: Int ->
                val source = GcDataHelper.icon(attr.id(), yes, no)
                val badge = IconLoader.load(badgeId).drawable()
                val bd = BadgeDrawer(badge)
                bd.setColor(color)
                bd.compose(source)
            }
            // Statuses 1 and 3 draw the icon with yes set, while 2 and 4 draw it with no set. 1 and 2
            // get the enable badge in the enabled color, 3 and 4 the disable badge in the disabled
            // color. Any other status gets the plain icon.
            return when (status) {
                1 -> b(true, false, R.drawable.gc_log_enable_listing, ThemeColors.colorEnabled())

                2 -> b(false, true, R.drawable.gc_log_enable_listing, ThemeColors.colorEnabled())
    
                3 -> b(true, false, R.drawable.gc_log_temporarily_disable_listing, ThemeColors.colorDisabled())
    
                4 -> b(false, true, R.drawable.gc_log_temporarily_disable_listing, ThemeColors.colorDisabled())

                else -> GcDataHelper.icon(attr.id(), true, false)
            }
        }
    }
}
