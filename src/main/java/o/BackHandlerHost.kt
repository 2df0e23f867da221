package o

/** Scope of a back handler's composable content ([com.dradenia.locus.gis.gui.layerDb.ComposableBackHandler]). */
interface BackHandlerHost
