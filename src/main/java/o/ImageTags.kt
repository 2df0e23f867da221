package o

/** HTML image tags of the app's drawables, by their names (as [HtmlImageGetter] finds them). */
object ImageTags {
    fun getImageTag(resId: Int): String = "<img src=\"${ResourceUtils.getDrawableName(resId)}\"/>"
}
