/*
 * Text callback that accepts any string and does nothing with it.
 */
package com.dradenia.locus.gis.gui.layerDb

internal val StringSink = { s: String -> }
