/*
 * Builds and shows a fixed list of contributors: a header and supporter rows, then a header and a
 * long list of translator rows. Each time the view is created, onCreateView refills the shared
 * items list, mostly through the addEntry overloads, which turn language lists into subtitle text
 * via labels and label. It then hands the list to an ItemListBuilder, whose click listener opens a
 * ContributorPopup for rows with an id from 1 to 999. Each id has its own row set and action, and
 * rows with id 0 cannot be clicked.
 */
package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dradenia.locus.core.R
import o.Localization.Language

class ContributorsFragment : Fragment() {

    companion object {
        const val MAX_ENTRIES = 8
    }

    /**
     * Holds the rows for the current view; it is filled only inside onCreateView and read by the
     * list builder and the addEntry helpers that append to it.
     */
    private var items = mutableListOf<Contributor>()

    /**
     * Order matters here, because the list is shown in the order rows are appended, so each header
     * has to come before the rows listed under it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // create items
        items.clear()

        // HEADER - list of "Hall of fame" users
        items.add(Contributor.header.create(ResourceTexts.getString(R.string.hall_of_fame)))
        // Built inline because this row needs both a non-zero id (2, which picks the donate branch
        // in onClick) and a free-form subtitle, and no addEntry overload takes both.
        items.add(Contributor(2).apply {
            tag = "patron01"
            subtitle = "${ResourceTexts.getString(R.string.support)}, ${label(Language.DE)}"
            icon = Icons.DEFAULT
        })
        // Uses the title/icon/subtitle overload, so the row gets id 0 and cannot be clicked; a
        // non-zero icon is kept as given.
        addEntry("patron02", R.drawable.var_user_gynta,
                "${ResourceTexts.getString(R.string.support)}, ${label(Language.DE)}")
        // Id 0 keeps this row from being clicked, since isClickable accepts only ids from 1 to
        // 999.
        items.add(Contributor(0).apply {
            tag = "artist01"
            subtitle = "Excellent graphics"
            icon = R.drawable.var_user_scinkk
        })

        // HEADER - list of translators
        items.add(Contributor.header.create(ResourceTexts.getString(R.string.translations)))
        // The title-plus-languages overload gives id 0 and the default icon, with the subtitle
        // built from the given languages.
        addEntry("translator01", Language.ZH_CN)
        // The id overload gives this row click id 12, which onClick matches to open a profile
        // page.
        addEntry(12, "translator02", R.drawable.var_user_ant_madeira, Language.PT_PT)
        addEntry("translator03", Language.FR)
        addEntry(10, "translator04", R.drawable.var_user_array81, Language.IT_IT)
        // Two languages become one subtitle, label(ET_EE) then ", " then label(FI_FI), as joined
        // by labels.
        addEntry(0, "translator05", R.drawable.var_user_aulo_aasmaa, Language.ET_EE, Language.FI_FI)
        addEntry("translator06", Language.DE)
        addEntry("translator07", Language.ZH_TW)
        addEntry("translator08", Language.NL)
        addEntry("translator09", Language.HU_HU)
        addEntry("translator10", Language.FI_FI)
        // Passing icon 0 makes addEntry fall back to Icons.DEFAULT, while id 3 still makes the row
        // clickable.
        addEntry(3, "translator11", 0, Language.IT_IT)
        addEntry("translator12", Language.PL_PL)
        addEntry("translator13", Language.ES)
        addEntry("translator14", Language.PL_PL)
        addEntry("translator15", Language.IT_IT)
        addEntry("translator16", Language.ES)
        addEntry("translator17", Language.FI_FI)
        addEntry("translator18", Language.ES)
        // Built inline with id 5, which onClick maps to the single web page action.
        items.add(Contributor(5).apply {
            tag = "translator19"
            subtitle = label(Language.FR)
            icon = Icons.DEFAULT
        })
        addEntry( "translator20", Language.IT_IT)
        addEntry("translator21", Language.SK_SK)
        addEntry("translator22", Language.NB_NO)
        addEntry("translator23", Language.FR)
        addEntry("translator24", Language.NL)
        addEntry("translator25", Language.ZH_TW)
        addEntry("translator26", Language.FR)
        // The subtitle string is built here, so this overload is used for two languages that need
        // a custom join; the row gets id 0.
        addEntry("translator27", 0, "${label(Language.CS_CZ)}, ${label(Language.DE)}")
        addEntry("translator28", Language.PT_PT)
        addEntry("translator29", Language.ZH_CN)
        addEntry("translator30", Language.RU_RU)
        addEntry("translator31", Language.KO_KR)
        addEntry("translator32", Language.HU_HU)
        addEntry("translator33", Language.FI_FI)
        addEntry("translator34", Language.ZH_TW)
        addEntry("translator35", Language.DA_DK)
        addEntry("translator36", Language.ES)
        addEntry("translator37", Language.FI_FI)
        addEntry("translator38", Language.KO_KR)
        addEntry("translator39", Language.ZH_TW)
        addEntry("translator40", Language.PL_PL)
        addEntry("translator41", Language.PL_PL)
        addEntry("translator42", Language.ZH_TW)
        addEntry("translator43", Language.FI_FI)
        addEntry("translator44", Language.ES)
        addEntry(0, "translator45", R.drawable.var_user_makmar, Language.EL_GR)
        addEntry("translator46", Language.FR)
        addEntry("translator47", Language.KO_KR)
        addEntry("translator48", Language.DA_DK)
        // Ids 6 and 8 tie these rows to their own branches in onClick; each keeps its own icon.
        items.add(Contributor(6).apply {
            tag = "translator49"
            subtitle = label(Language.NL)
            icon = R.drawable.var_user_dibrial
        })
        items.add(Contributor(8).apply {
            tag = "translator50"
            subtitle = label(Language.SK_SK)
            icon = R.drawable.var_user_mato
        })
        addEntry("translator51", 0,"${label(Language.CS_CZ)}, ${label(Language.EN_US)}")
        addEntry("translator52", Language.PL_PL)
        addEntry("translator53", Language.DE)
        addEntry("translator54", Language.PT_PT)
        // Id 11 selects the two-row popup, with an email row and a web page row.
        items.add(Contributor(11).apply {
            tag = "translator55"
            subtitle = label(Language.RU_RU)
            icon = Icons.DEFAULT
        })
        addEntry("translator56", Language.ET_EE)
        addEntry("translator57", Language.FI_FI)
        addEntry("translator58", Language.PL_PL)
        addEntry("translator59", Language.PL_PL)
        addEntry("translator60", Language.SL_SI)
        addEntry("translator61", Language.FR)
        addEntry("translator62", Language.ZH_CN)
        addEntry("translator63",  Language.PL_PL)
        addEntry("translator64", Language.FR)
        addEntry(0, "translator65", R.drawable.var_user_viskovitz, Language.ES)
        addEntry("translator66", Language.FI_FI)
        addEntry("translator67", Language.ZH_CN)
        addEntry("translator68", Language.ET_EE)
        addEntry("translator69", Language.EN_US)
        addEntry("translator70", Language.RU_RU)
        addEntry("translator71", Language.ZH_TW)
        addEntry(9, "translator72", R.drawable.var_user_stefano, Language.IT_IT)
        addEntry("translator73", Language.JA_JP)
        addEntry("translator74", Language.PL_PL)
        addEntry("translator75", Language.HU_HU)
        addEntry("translator76", Language.HU_HU)
        addEntry(7, "translator77", R.drawable.var_user_szporwolik, Language.PL_PL)
        addEntry("translator78", Language.PL_PL)
        addEntry("translator79", Language.JA_JP)
        addEntry("translator80", Language.HR_HR)
        addEntry("translator81", Language.KO_KR)
        addEntry("translator82", Language.KO_KR)
        addEntry("translator83", Language.HU_HU)
        addEntry("translator84", Language.UK_UA)

        // build view
        return ItemListBuilder(requireActivity()).run {
            configure(items, 2, true)
            setClickListener(object : ItemListAdapter.ContributorClickListener {
                // Rows with id 0 (most entries) fall outside 1..999, so they are not clickable.
                override fun isClickable(c: Contributor): Boolean {
                    return c.id in 1L..999L
                }

                override fun onClick(c: Contributor, v: View) {
                    // The fragment may no longer be attached when a click arrives; returning early
                    // avoids building a popup without a context.
                    val context = activity ?: return
                    val popup = ContributorPopup(context, v)

                    // Each branch adds rows whose numbers (1, 2) come back as a.id in the action
                    // lambda; a branch with a single row ignores a.
                    when (c.id) {
                        1L -> {
                            popup.addRow(1, R.string.info, R.drawable.ic_www)
                            // The action returns true after starting the link.
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "http://www.designer.example")
                                true
                            }
                        }

                        2L -> {
                            popup.addRow(1, R.string.donate, R.drawable.ic_www)
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID")
                                true
                            }
                        }

                        3L -> {
                            popup.addRow(1, "Flickr", R.drawable.ic_www)
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "http://www.flickr.com/photos/translator11")
                                true
                            }
                        }

                        4L -> {
                            popup.addRow(1, R.string.email, R.drawable.ic_email)
                            popup.setAction { a ->
                                Links.browser.sendEmail(context, "Locus", "contributor@mail.example")
                                true
                            }
                        }

                        5L -> {
                            popup.addRow(1, R.string.web_page, R.drawable.ic_www)
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "http://www.project.example/")
                                true
                            }
                        }

                        6L -> {
                            popup.addRow(1, R.string.web_page, R.drawable.ic_www)
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "http://www.geocaching.com/")
                                true
                            }
                        }

                        7L -> {
                            popup.addRow(1, R.string.web_page, R.drawable.ic_www)
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "http://www.portfolio.example/")
                                true
                            }
                        }

                        // With two rows, the lambda tells them apart by a.id: 1 opens the page, 2
                        // starts an email with an empty subject.
                        8L -> {
                            popup.addRow(1, R.string.web_page, R.drawable.ic_www)
                            popup.addRow(2, R.string.email, R.drawable.ic_email)
                            popup.setAction { a ->
                                if (a.id == 1L) {
                                    Links.browser.openUrl(context, "www.webpage.example")
                                } else if (a.id == 2L) {
                                    Links.browser.sendEmail(context, "", "translator50@webpage.example")
                                }
                                true
                            }
                        }

                        11L -> {
                            popup.addRow(1, R.string.email, R.drawable.ic_email)
                            popup.addRow(2, R.string.web_page, R.drawable.ic_www)
                            popup.setAction { a ->
                                if (a.id == 1L) {
                                    Links.browser.sendEmail(context, "Locus", "translator55@mail.example")
                                } else if (a.id == 2L) {
                                    Links.browser.openUrl(context, "http://www.portfolio.example/")
                                }
                                true
                            }
                        }

                        12L -> {
                            popup.addRow(1, "Linked-in", R.drawable.ic_www)
                            popup.setAction { a ->
                                Links.browser.openUrl(context, "https://www.linkedin.com/in/translator02/")
                                true
                            }
                        }
                    }
                    // Show is called once, after whichever branch set up the rows and action.
                    popup.show()
                }
            })

            // prepare() is called after configure and the listener are set and before
            // createView(), so the list and the click handling are in place when the view is
            // built.
            prepare()
            createView()
        }
    }

    /**
     * Shortest form: id 0, the default icon (icon 0 maps to it in the overload below) and a
     * subtitle joined from the languages.
     */
    private fun addEntry(title: CharSequence, vararg languages: Language) {
        addEntry(title, 0, labels(*languages))
    }

    /**
     * Appends a row with id 0. Icon 0 means no drawable was given and is replaced by
     * Icons.DEFAULT; any other value is used as a resource id.
     */
    private fun addEntry(title: CharSequence, icon: Int, subtitle: CharSequence) {
        items.add(Contributor(0).apply {
            tag = title
            this.subtitle = subtitle
            if (icon == 0) {
                this.icon = Icons.DEFAULT
            } else {
                this.icon = icon
            }
        })
    }

    /**
     * Same as above but with a chosen id, which decides whether the row is clickable and which
     * popup branch it uses; the subtitle comes from labels.
     */
    private fun addEntry(id: Long, title: CharSequence, icon: Int, vararg languages: Language) {
        items.add(Contributor(id).apply {
            tag = title
            subtitle = labels(*languages)
            if (icon == 0) {
                this.icon = Icons.DEFAULT
            } else {
                this.icon = icon
            }
        })
    }

    /**
     * Joins the labels with ", ", adding the separator only once the builder holds text. No
     * languages give an empty string; [FR, DE] gives label(FR) + ", " + label(DE).
     */
    private fun labels(vararg languages: Language): String {
        val sb = StringBuilder()
        for (next in languages) {
            if (sb.isNotEmpty()) {
                sb.append(", ")
            }
            sb.append(label(next))
        }
        return sb.toString()
    }

    /**
     * Wraps the language's display name in an HTML font tag with a fixed color, so subtitles carry
     * markup rather than plain text.
     */
    private fun label(language: Language): String {
        return "<font color=\"#880000\">${language.displayName()}</font>"
    }
}
