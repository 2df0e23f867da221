package o

import android.content.Context
import androidx.annotation.DrawableRes
import app.DialogBuilder
import com.dradenia.locus.core.gis.R

/** Date attributes (date and time): the value a new feature starts with. */
object DateAttribute {

    enum class Default(private val titleRes: Int, @DrawableRes val iconRes: Int) {
        CURRENT_TIME(R.string.attr_default_current_time, R.drawable.ic_attribute_default),
        EMPTY(R.string.attr_default_empty, R.drawable.ic_attribute_default);

        val title: String
            get() = ResourceUtils.getString(titleRes)
    }
}

/** Date-only attributes: the value a new feature starts with. */
object DateOnlyAttribute {

    enum class Default(private val titleRes: Int, @DrawableRes val iconRes: Int) {
        CURRENT_DATE(R.string.attr_default_current_date, R.drawable.ic_attribute_default),
        EMPTY(R.string.attr_default_empty, R.drawable.ic_attribute_default);

        val title: String
            get() = ResourceUtils.getString(titleRes)
    }
}

/** Attributes of a layer: the status an attribute has in the layer's forms. */
object LayerAttribute {

    enum class Status(private val titleRes: Int, @DrawableRes val iconRes: Int) {
        VISIBLE(R.string.attr_status_visible, R.drawable.ic_attribute_default),
        HIDDEN(R.string.attr_status_hidden, R.drawable.ic_attribute_default);

        val title: String
            get() = ResourceUtils.getString(titleRes)
    }
}

/** Shows the enumerations (the values offered) of an enumeration attribute. */
object EnumerationsDialog {

    fun show(context: Context, enumerations: List<EnumerationEntry>) {
        DialogBuilder(context, DialogBuilder.DialogType.INFO)
                .setTitle(R.string.enumerations)
                .setMessage(enumerations.joinToString("\n") { it.displayName() })
                .show()
    }
}

/** Shows the coordinate system of coordinate attributes. */
object CrsSelectDialog {

    fun show(context: Context) {
        DialogBuilder(context, DialogBuilder.DialogType.INFO)
                .setTitle(R.string.coordinate_reference_system)
                .show()
    }
}
