package o

import android.content.Context

/** Icon packs of the icon chooser: their titles and subtitles, with headers between groups. */
class IconPackSpinnerAdapter(context: Context, items: List<ListItem>) :
    ListSpinnerAdapter<ListItem>(context, items)
