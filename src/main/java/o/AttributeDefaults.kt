package o

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.DialogBuilder
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.EnumerationsViewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/** Date attributes (date and time): the value a new feature starts with. */
open class DateAttribute @JvmOverloads constructor(name: String = "", alias: String = name) : SchemeAttribute(name, alias, AttributeType.DATE) {

    /** The attribute as a converted date attribute of the same name. */
    fun toConverted(): ConvertedDateAttribute = ConvertedDateAttribute(getName(), getAlias())

    enum class Default(private val titleRes: Int, @DrawableRes val iconRes: Int) {
        CURRENT_TIME(R.string.attr_default_current_time, R.drawable.ic_attribute_default),
        EMPTY(R.string.attr_default_empty, R.drawable.ic_attribute_default);

        val title: String
            get() = ResourceUtils.getString(titleRes)
    }
}

/** Date-only attributes: the value a new feature starts with, and whether it is filled in on each edit. */
interface DateOnlyAttribute {

    fun defaultDate(): Default
    fun setDefaultDate(value: Default)
    fun isAutoFill(): Boolean
    fun setAutoFill(autoFill: Boolean)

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

/**
 * Dialog of the options (enumerations) of an enumeration attribute: its "enumerations" argument
 * holds them as bytes, which [EnumerationsViewModel] reads; an option is added by its name, and
 * on OK the options are handed back on the bus ([EnumItemsEditor.ItemsChanged]).
 */
class EnumerationsDialog : DialogFragment() {

    companion object {

        /** Dialog of the options [items]. */
        fun newInstance(items: List<EnumerationEntry>): EnumerationsDialog = EnumerationsDialog().apply {
            arguments = bundleOf("enumerations" to ByteWriter().apply { writeList(items) }.toByteArray())
        }
    }

    val viewModel: EnumerationsViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = TextView(context)
        val name = EditText(context).apply { setHint(R.string.name) }
        val add = Button(context).apply { setText(R.string.add) }
        val ok = Button(context).apply { setText(android.R.string.ok) }
        add.setOnClickListener {
            val text = name.text.toString().trim()
            if (text.isNotEmpty()) {
                viewModel.add(EnumerationEntry(text))
                name.setText("")
            }
        }
        ok.setOnClickListener {
            EventBus.getDefault().post(EnumItemsEditor.ItemsChanged(viewModel.getEnumerations().value.map { it.second }))
            dismiss()
        }
        lifecycleScope.launch {
            viewModel.getEnumerations().collect { items -> list.text = items.joinToString("\n") { it.second.displayName() } }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(list)
            addView(name)
            addView(add)
            addView(ok)
        }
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
