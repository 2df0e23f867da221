/*
 * Adds notice items to a lazy list: headers become section headers, other items become clickable
 * rows, and a divider sits only between two adjacent non-header rows. The item content checks
 * whether the scope and index changed and skips the item when neither did and skipping is allowed.
 */
@file:JvmName("NoticeListItems")

package app

import o.UiText

fun ListScope.noticeItems(
    list: List<NoticeListItemVO>,
    style: ItemStyle = ItemStyle.BASIC,
    showDividers: Boolean = true,
    key: ((Int, NoticeListItemVO) -> Any)? = null,
    onItemClick: (NoticeListItemVO) -> Unit
) {
    // A key lambda is passed only when the caller supplies one, and it gets the index with that
    // item.
    items(
        list.size,
        if (key != null) { index: Int -> key(index, list[index]) } else null,
        // No content type is set for the items.
        { index: Int ->
            list[index]
            null
        },
        ComposableLambdaFactory.instance(-1091073711, true, { itemScope: ItemScope, index: Int, composer: Composer, changed: Int ->
            var dirty: Int = changed
            // When the caller's flags leave the scope's state unknown, the composer is asked: 4
            // means changed, 2 unchanged, and the index works the same way with 32 and 16.
            if ((changed and 14) == 0) {
                dirty = (if (composer.changed(itemScope)) 4 else 2) or changed
            }
            if ((changed and 112) == 0) {
                dirty = dirty or if (composer.changed(index)) 32 else 16
            }
            if ((dirty and 731) == 146 && composer.getSkipping()) {
                composer.skipToGroupEnd()
            } else {
                val item: NoticeListItemVO = list[index]
                if (item.isHeader()) {
                    composer.startReplaceableGroup(-1226323658)
                    SectionHeaders.header(UiText.Plain(item.getTitle().toString()), composer, 0)
                    composer.endReplaceableGroup()
                } else {
                    composer.startReplaceableGroup(-1226323545)
                    composer.startReplaceableGroup(1157296644)
                    val invalid: Boolean = composer.changed(onItemClick)
                    // The remembered click lambda is rebuilt only when onItemClick changes, so
                    // rows keep the same callback across recompositions.
                    var onClick: Any? = composer.rememberedValue()
                    if (invalid || onClick === Composer.Companion.getEmpty()) {
                        onClick = { clicked: NoticeListItemVO -> onItemClick(clicked) }
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceableGroup()
                    @Suppress("UNCHECKED_CAST")
                    NoticeItemRows.noticeItemRow(item, null, style, null, onClick as (NoticeListItemVO) -> Unit, composer, 8, 10)
                    composer.endReplaceableGroup()
                }
                // For header, A, B, header, C a divider follows only A, because B is followed by a
                // header and C is last.
                if (showDividers && index < list.lastIndex && !item.isHeader() && !list[index + 1].isHeader()) {
                    ListDividers.divider(true, composer, 6, 0)
                }
            }
        }) as (ItemScope, Int, Composer, Int) -> Unit
    )
}
