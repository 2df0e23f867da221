package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composable
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import o.DialogBase
import o.DialogSetup
import o.Geometry.GeometryType
import o.LineStyleViewModel
import o.PointStyleViewModel
import o.PolygonStyleViewModel
import o.ResultHostBase
import o.ResultHostViewModel
import o.RuleViewModel
import o.StyleViewModel

class AddEditRuleDialog: DialogBase() {

    companion object {
        fun newInstance(index: Int? = null): AddEditRuleDialog {
            return AddEditRuleDialog().apply {
                arguments = bundleOf(
                    "index" to index
                )
            }
        }
    }

    /**
     * Scoped to the activity, so it is shared with the activity's other screens.
     */
    private val styleViewModel by lazy { ViewModelProvider(requireActivity()).get(StyleViewModel::class.java) }

    // view model for the rule, picked by the geometry type of the styled items
    private val ruleViewModel: RuleViewModel by lazy {
        // The `!!` throws if the style model's filter is still null, so the filter must be set
        // before this model is first read. The `when` names every geometry type, one single and
        // one multi type for each style model.
        val (factory, modelClass) = when (styleViewModel.filter!!) {
            GeometryType.POINT, GeometryType.MULTIPOINT -> {
                PointStyleViewModel.provideFactory(pointStyleViewModelAssistedFactory, styleViewModel) to
                        PointStyleViewModel::class.java
            }
            GeometryType.LINESTRING, GeometryType.MULTILINESTRING -> {
                LineStyleViewModel.provideFactory(lineStyleViewModelAssistedFactory, styleViewModel) to
                        LineStyleViewModel::class.java
            }
            GeometryType.POLYGON, GeometryType.MULTIPOLYGON -> {
                PolygonStyleViewModel.provideFactory(polygonStyleViewModelAssistedFactory, styleViewModel) to
                        PolygonStyleViewModel::class.java
            }
        }
        // Scoped to this dialog, so the factory runs only when no model of this class is stored
        // yet.
        ViewModelProvider(this, factory).get(modelClass)
    }

    @Inject lateinit var pointStyleViewModelAssistedFactory: PointStyleViewModel.Assisted
    @Inject lateinit var lineStyleViewModelAssistedFactory: LineStyleViewModel.Assisted
    @Inject lateinit var polygonStyleViewModelAssistedFactory: PolygonStyleViewModel.Assisted

    @Inject lateinit var viewModelAssistedFactory: ResultHostViewModel.Source
    /**
     * Built on first access, which also creates both models above. The injected fields must be set
     * by then.
     */
    val viewModel by viewModels<ResultHostViewModel> {
        ResultHostViewModel.provideFactory(viewModelAssistedFactory, styleViewModel, ruleViewModel)
    }

    override fun getResultViewModel(): ResultHostBase = viewModel

    @Composable
    override fun dialogMode(): DialogSetup.Mode {
        return DialogSetup.Mode.Custom(true) {}
    }
}
