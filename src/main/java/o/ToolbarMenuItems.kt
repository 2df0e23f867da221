/*
 * Builds toolbar menu entries. Items and submenus get a space-padded formatted title, an optional
 * icon themed from the action bar and a show-as-action mode, while addButton shows an inflated
 * text button as the item's action view.
 */
@file:JvmName("Converter")

package o

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.Button
import com.dradenia.android.library.core.R

/**
 * resolveContext serves as both the item id and its order; a provider of 0 means no icon.
 */
fun addMenuItem(context: Menu, resolver: ToolbarContext, resolveContext: Int,
              size: Any, provider: Int = 0, `object`: Int = 0): MenuItem {
    // create item
    val item = context.add(0, resolveContext, resolveContext, " " + StringProvider.providerImpl.format(size) + "  ")

    // set icon
    if (provider != 0) {
        // Icons resolve against the action bar's themed context when there is one, else against
        // the resolver itself.
        val iconRes = AnnotationStrategy.providerImpl.resolveIcon(provider, resolver.getSupportActionBar()?.getThemedContext() ?: resolver)
        item.setIcon(iconRes)
    }

    // set visibility
    item.setShowAsAction(`object`)

    // return item
    return item
}

/**
 * Same steps as addMenuItem, but the show-as-action mode goes on the submenu's own item.
 */
fun addSubMenu(context: Menu, resolver: ToolbarContext, resolveContext: Int,
             size: Any, provider: Int, `object`: Int): SubMenu {
    // create item
    val item = context.addSubMenu(0, resolveContext, resolveContext, " " + StringProvider.providerImpl.format(size) + "  ")

    // set icon
    if (provider != 0) {
        val iconRes = AnnotationStrategy.providerImpl.resolveIcon(provider, resolver.getSupportActionBar()?.getThemedContext() ?: resolver)
        item.setIcon(iconRes)
    }

    // set visibility
    item.item.setShowAsAction(`object`)

    // return item
    return item
}

fun addButton(context: Menu, resolveContext: Context, resolver: Int, `object`: Any): Button {
    // create item
    val item = context.add(0, resolver, resolver, StringProvider.providerImpl.format(`object`))
    // Always shown in the toolbar together with its text.
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_ALWAYS)

    // create custom view
    val view = View.inflate(resolveContext, R.layout.toolbar_button_text, null) as Button

    // load content
    view.setTextColor(AnnotationStrategy.providerImpl.resolveColor(resolveContext))
    view.text = StringProvider.providerImpl.format(`object`)

    // set custom view
    item.actionView = view

    // return created view
    return view
}
