/*
 * Builds the thanks screen. onCreateView refills the items field with section titles and people
 * entries, passes the list to MenuListBuilder, and returns the built view. Each entry's numeric id
 * decides how it reacts to a click. The listener's accept admits only ids from 1 to 999.
 * onItemClick maps an id to popup entries whose action objects open a page or start an email. The
 * helpers format language names as colored HTML fragments and replace a zero icon with the shared
 * default icon.
 */
package com.dradenia.locus.gui.activities.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.R
import common.Icons
import common.Languages.Language
import common.Languages.Language.*
import o.MenuAdapter
import o.MenuListBuilder
import o.SpinnerItem
import o.ResourceUtils


class InfoThanksFragment : Fragment() {
	
	// list of all items to present
	private val items: MutableList<SpinnerItem> = ArrayList()

	override fun onCreateView(inflater: LayoutInflater,
							  container: ViewGroup?,
							  savedInstanceState: Bundle?): View {

		// The field outlives the view, so each later onCreateView call (for example after the view
		// is recreated) would append a second copy of the list without this clear.
		items.clear()
		// hall of fame
		items.add(SpinnerItem.title(ResourceUtils.getS(R.string.hall_of_fame)))
		// The constructor argument is the id that the click handler matches; id 2 gives this entry
		// the PayPal donate popup.
		items.add(SpinnerItem(2).apply {
			name = "Supporter 1"
			subtitle = "${ResourceUtils.getS(R.string.support)}, ${DE.formatLanguage()}"
			icon = Icons.defaultIcon
		})
		// addItem always uses id 0, so accept rejects this entry.
		addItem("Supporter 2", R.drawable.var_user_gynta, "${ResourceUtils.getS(R.string.support)}, ${DE.formatLanguage()}")
		items.add(SpinnerItem(0).apply {
			name = "Designer 1"
			subtitle = "Excellent graphics"
			icon = R.drawable.var_user_scinkk
		})
		
		// translations
		items.add(SpinnerItem.title(ResourceUtils.getS(R.string.translations)))
		// addTranslators gives id 0 and the default icon; the subtitle is the formatted language
		// list.
		addTranslators("Translator 01", ZH_CN)
		addTranslators("Translator 02", PT_PT)
		addTranslators("Translator 03", FR)
		addUserWithLanguages(10, "Translator 04", R.drawable.var_user_array81, IT_IT)
		// Two languages become one subtitle: the ET_EE fragment, then a comma and space, then the
		// FI_FI fragment.
		addUserWithLanguages(0, "Translator 05", R.drawable.var_user_aulo_aasmaa, ET_EE, FI_FI)
		addTranslators("Translator 06", DE)
		addTranslators("Translator 07", ZH_TW)
		addTranslators("Translator 08", NL)
		addTranslators("Translator 09", HU_HU)
		addTranslators("Translator 10", FI_FI)
		// An icon of 0 is replaced by Icons.defaultIcon inside addUserWithLanguages; id 3 selects
		// the Flickr popup.
		addUserWithLanguages(3, "Translator 11", 0, IT_IT)
		addTranslators("Translator 12", PL_PL)
		addTranslators("Translator 13", ES)
		addTranslators("Translator 14", PL_PL)
		addTranslators("Translator 15", IT_IT)
		addTranslators("Translator 16", ES)
		addTranslators("Translator 17", FI_FI)
		addTranslators("Translator 18", ES)
		// Id 5 selects the web-page popup backed by FrenchTranslatorWebAction.
		items.add(SpinnerItem(5).apply {
			name = "Translator 19"
            subtitle = FR.formatLanguage()
            icon = Icons.defaultIcon
		})
		addTranslators("Translator 20", IT_IT)
		addTranslators("Translator 21", SK_SK)
		addTranslators("Translator 22", NB_NO)
		addTranslators("Translator 23", FR)
		addTranslators("Translator 24", NL)
		addTranslators("Translator 25", ZH_TW)
		addTranslators("Translator 26", FR)
		// Both languages arrive as one prebuilt subtitle string, and addItem's id 0 means accept
		// rejects the entry.
		addItem("Translator 27", 0, "${CS_CZ.formatLanguage()}, ${DE.formatLanguage()}")
		addTranslators("Translator 28", PT_PT)
		addTranslators("Translator 29", ZH_CN)
		addTranslators("Translator 30", RU_RU)
		addTranslators("Translator 31", KO_KR)
		addTranslators("Translator 32", HU_HU)
		addTranslators("Translator 33", FI_FI)
		addTranslators("Translator 34", ZH_TW)
		addTranslators("Translator 35", DA_DK)
		addTranslators("Translator 36", ES)
		addTranslators("Translator 37", FI_FI)
		addTranslators("Translator 38", KO_KR)
		addTranslators("Translator 39", ZH_TW)
		addTranslators("Translator 40", PL_PL)
		addTranslators("Translator 41", PL_PL)
		addTranslators("Translator 42", ZH_TW)
		addTranslators("Translator 43", FI_FI)
		addTranslators("Translator 44", ES)
		addUserWithLanguages(0, "Translator 45", R.drawable.var_user_makmar, EL_GR)
		addTranslators("Translator 46", FR)
		addTranslators("Translator 47", KO_KR)
		addTranslators("Translator 48", DA_DK)
		// Id 6 selects the web-page popup whose action is GeocachingAction.
		items.add(SpinnerItem(6).apply {
			name = "Translator 49"
			subtitle = NL.formatLanguage()
			icon = R.drawable.var_user_dibrial
		})
		// Id 8 gets two popup entries, web page (1) and email (2), both handled by
		// SlovakTranslatorAction.
		items.add(SpinnerItem(8).apply {
			name = "Translator 50"
            subtitle = SK_SK.formatLanguage()
            icon = R.drawable.var_user_mato
        })
		addItem("Translator 51", 0, "${CS_CZ.formatLanguage()}, ${EN_US.formatLanguage()}")
		
		addTranslators("Translator 52", PL_PL)
		addTranslators("Translator 53", DE)
		addTranslators("Translator 54", PT_PT)
		// Id 11 gets two popup entries, each with its own action object instead of one shared
		// filter.
		items.add(SpinnerItem(11).apply {
			name = "Translator 55"
            subtitle = RU_RU.formatLanguage()
            icon = Icons.defaultIcon
        })
		addTranslators("Translator 56", ET_EE)
		addTranslators("Translator 57", FI_FI)
		addTranslators("Translator 58", PL_PL)
		addTranslators("Translator 59", PL_PL)
		addTranslators("Translator 60", SL_SI)
		addTranslators("Translator 61", FR)
		addTranslators("Translator 62", ZH_CN)
		addTranslators("Translator 63", PL_PL)
		addTranslators("Translator 64", FR)
		addUserWithLanguages(0, "Translator 65", R.drawable.var_user_viskovitz, ES)
		addTranslators("Translator 66", FI_FI)
		addTranslators("Translator 67", ZH_CN)
		addTranslators("Translator 68", ET_EE)
		addTranslators("Translator 69", EN_US)
		addTranslators("Translator 70", RU_RU)
		addTranslators("Translator 71", ZH_TW)
		addUserWithLanguages(9, "Translator 72", R.drawable.var_user_stefano, IT_IT)
		addTranslators("Translator 73", JA_JP)
		addTranslators("Translator 74", PL_PL)
		addTranslators("Translator 75", HU_HU)
		addTranslators("Translator 76", HU_HU)
		// Id 7 selects the web-page popup handled by PolishTranslatorWebAction.
		addUserWithLanguages(7, "Translator 77", R.drawable.var_user_szporwolik, PL_PL)
		addTranslators("Translator 78", PL_PL)
		addTranslators("Translator 79", JA_JP)
		addTranslators("Translator 80", HR_HR)
		addTranslators("Translator 81", KO_KR)
		addTranslators("Translator 82", KO_KR)
		addTranslators("Translator 83", HU_HU)
		addTranslators("Translator 84", UK_UA)
		
		// create view
		return MenuListBuilder(requireActivity()).apply {
			setItems(items, 2, true)
			setItemListener(object : MenuAdapter.ItemMenuListener {
				
				override fun onItemClick(item: SpinnerItem, view: View) {
					// Fragment.getActivity is null once the fragment is detached, and the let then
					// skips building and showing the popup.
					activity?.let {
						// init popup
						val popup = PopupMenuEx(it, view)

						// Branches key on the list item's id set while filling the list. The popup
						// entry ids (1, 2) are a separate numbering passed on to the filter or to
						// the entry's own action.
						when (item.id) {
							// open designer's web page
							1L -> {
								popup.addItem(1, R.string.info, R.drawable.ic_www)
								// The filter receives the chosen popup entry; DesignerWebAction
								// ignores it and opens its single page.
								popup.setFilter(DesignerWebAction(it))
							}

							// donate by Paypal action
							2L -> {
								popup.addItem(1, R.string.donate, R.drawable.ic_www)
								popup.setFilter(PaypalDonateAction(it))
							}
							
							3L -> {
								popup.addItem(1, "Flickr", R.drawable.ic_www)
								popup.setFilter(FlickrAction(it))
							}
							
							4L -> {
								popup.addItem(1, R.string.email, R.drawable.ic_email)
								popup.setFilter(LocusEmailAction(it))
							}
							
							5L -> {
								popup.addItem(1, R.string.web_page, R.drawable.ic_www)
								popup.setFilter(FrenchTranslatorWebAction(it))
							}
							
							6L -> {
								popup.addItem(1, R.string.web_page, R.drawable.ic_www)
								popup.setFilter(GeocachingAction(it))
							}
							
							7L -> {
								popup.addItem(1, R.string.web_page, R.drawable.ic_www)
								popup.setFilter(PolishTranslatorWebAction(it))
							}
							
						// Both entries share one filter, which tells them apart by the popup entry
						// id, 1 or 2.
						8L -> {
								popup.addItem(1, R.string.web_page, R.drawable.ic_www)
								popup.addItem(2, R.string.email, R.drawable.ic_email)
								popup.setFilter(SlovakTranslatorAction(it))
						}
							
						11L -> {
								// Here each entry carries its own action, so neither action has to
								// check the entry id.
								popup.add(1, R.string.email, R.drawable.ic_email, RussianTranslatorEmailAction(it))
								popup.add(2, R.string.web_page, R.drawable.ic_www, RussianTranslatorWebAction(it))
							}
						}

						popup.show()
					}
				}
				
				override fun accept(item: SpinnerItem): Boolean {
					// Ids from 1 to 999 inclusive pass; the id 0 given by addItem and
					// addTranslators fails, so those rows are rejected.
					return item.id in 1..999
				}
				
			})
	
			// build runs last inside apply, after the items and listener are set; the view read
			// from the builder afterwards is what onCreateView returns.
			build()
		}.view
	}
	
	/**
	 * Add translators.
	 */
	private fun addTranslators(name: CharSequence, vararg languages: Language) {
		// Passes icon 0 so that addItem falls back to the default icon; the entry's id is always
		// 0.
		addItem(name, 0, joinLanguages(*languages))
	}
	
	/**
	 * Add general item to the list.
	 */
	private fun addItem(name: CharSequence, icon: Int, subtitle: CharSequence) {
		// Id 0 keeps these entries outside accept's 1..999 range.
		items.add(SpinnerItem(0).apply {
			this.name = name
			this.subtitle = subtitle
			// 0 means no icon was given; any other value is used unchanged as a drawable resource.
			this.icon = if (icon == 0) Icons.defaultIcon else icon
		})
	}
	
	/**
	 * Add user with set of languages.
	 */
	private fun addUserWithLanguages(id: Long, name: CharSequence, icon: Int, vararg languages: Language) {
		// Unlike addItem, this keeps the caller's id, so a helper-added entry can reach a popup
		// branch.
		items.add(SpinnerItem(id).apply {
			this.name = name
			this.subtitle = joinLanguages(*languages)
			this.icon = if (icon == 0) Icons.defaultIcon else icon
		})
	}
	
	/**
	 * Join up array of languages to one string.
	 */
	private fun joinLanguages(vararg languages: Language): String {
		val builder = StringBuilder()
		for (lang in languages) {
			// A separator goes before every language except the first; an empty vararg yields an
			// empty string.
			if (builder.isNotEmpty()) {
				builder.append(", ")
			}
			builder.append(lang.formatLanguage())
		}
		return builder.toString()
	}
	
	/**
	 * Create formated language string.
	 */
	private fun Language.formatLanguage(): String {
		// Wraps displayName in an HTML font tag with a fixed color, so every subtitle built here
		// carries this markup.
		return "<font color=\"#880000\">$displayName</font>"
	}

	companion object
}
