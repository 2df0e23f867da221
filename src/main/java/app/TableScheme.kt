package app

/** Scheme of a layer table, as the layer code names it. */
typealias TableScheme = o.LayerScheme
