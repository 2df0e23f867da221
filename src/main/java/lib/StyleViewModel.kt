package lib

import androidx.lifecycle.ViewModel
import app.LayerDb
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import o.Rule
import o.RuleSet
import o.Symbolizer

/** A rule of a rule-based layer style. */
typealias StyleRule = Rule

val Rule.title: String get() = name

/** The symbolizers a rule draws with. */
val Rule.style: List<Symbolizer> get() = symbolizers

/** Line shown under a rule's title. */
class RuleDetail(val label: String?)

/**
 * Shared by the screens of one activity: the layer whose style is edited and the renderer of
 * style previews.
 */
class ActivityViewModel : ViewModel() {
    var layer: LayerDb? = null
    var styleRenderer: StyleRenderer? = SymbolRenderer()
}

/**
 * Rules of the edited layer's style; each change is stored in the layer's style at once.
 */
class StyleViewModel(private val activityViewModel: ActivityViewModel) : BaseViewModel() {

    interface Factory {
        fun create(activityViewModel: ActivityViewModel): StyleViewModel
    }

    object DefaultFactory : Factory {
        override fun create(activityViewModel: ActivityViewModel) = StyleViewModel(activityViewModel)
    }

    private var nextKey = 0
    private val _rules = MutableStateFlow<List<Pair<String, StyleRule>>>(emptyList())
    private val _ruleDetails = MutableStateFlow<List<RuleDetail>>(emptyList())
    private val _screenState = MutableStateFlow<ScreenState>(ScreenState.Loading)
    private val _ruleOptions = MutableStateFlow<List<String>>(emptyList())

    val rules: StateFlow<List<Pair<String, StyleRule>>> = _rules
    val ruleDetails: StateFlow<List<RuleDetail>> = _ruleDetails
    val screenState: StateFlow<ScreenState> = _screenState
    val ruleOptions: StateFlow<List<String>> = _ruleOptions

    init {
        load()
    }

    /** Reads the rules from the layer's style. */
    fun load() {
        val layer = activityViewModel.layer
        val rules = (layer?.getStyleMode() as? RuleSet.Rules)?.rules ?: emptyList()
        show(rules.map { "rule_" + nextKey++ to it })
        _screenState.value = ScreenState.Loaded
    }

    /** Moves the rule with key [fromKey] to the place of the rule with key [toKey]. */
    fun moveRule(fromKey: String, toKey: String) {
        val list = _rules.value.toMutableList()
        val from = list.indexOfFirst { it.first == fromKey }
        val to = list.indexOfFirst { it.first == toKey }
        if (from < 0 || to < 0) return
        list.add(to, list.removeAt(from))
        store(list)
    }

    /** Geometry type of the edited layer: which style its rules take. */
    val filter: o.GeometryType? get() = activityViewModel.layer?.getGeometryType()

    /** The rule at [index] of the list shown. */
    fun getRule(index: Int): StyleRule? = _rules.value.getOrNull(index)?.second

    /** Stores [rule] in the layer's style: in place of the rule at [index], at the end when null. */
    fun setRule(index: Int?, rule: StyleRule) {
        val list = _rules.value.toMutableList()
        if (index != null && index in list.indices) {
            list[index] = list[index].first to rule
        } else {
            list.add("rule_" + nextKey++ to rule)
        }
        store(list)
    }

    /** Attributes of the edited layer a rule's condition may test. */
    fun attributes(): List<o.SchemeAttribute> =
            activityViewModel.layer?.getScheme()?.getAttributes(false) ?: emptyList()

    /** Values of the layer's column [column] (the entries of an enumeration attribute). */
    fun enumerations(column: String): List<o.EnumerationEntry> {
        val layer = activityViewModel.layer ?: return emptyList()
        return o.ProjectManager.get().openedProject()?.getDb()?.getEnumerations(layer, column) ?: emptyList()
    }

    fun removeRule(index: Int) {
        val list = _rules.value.toMutableList()
        if (index !in list.indices) return
        list.removeAt(index)
        store(list)
    }

    private fun store(list: List<Pair<String, StyleRule>>) {
        val layer = activityViewModel.layer
        val current = layer?.getStyleMode() as? RuleSet.Rules
        val rules = list.map { it.second }
        layer?.setStyleMode(current?.withRules(rules) ?: RuleSet.Rules(rules))
        show(list)
    }

    private fun show(list: List<Pair<String, StyleRule>>) {
        _rules.value = list
        _ruleDetails.value = list.map { RuleDetail(null) }
    }

    companion object {
        fun provideFactory(factory: Factory, activityViewModel: ActivityViewModel): ModelProvider.Factory =
                object : ModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.create(activityViewModel) as T
                }
    }
}
