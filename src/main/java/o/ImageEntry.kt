package o

import java.io.File

/**
 * An image placed on the map as a layer of its own (see MapItemLayer.createScaledLayer and
 * ScaledImageLayer): the image's file.
 */
class ImageEntry(@JvmField val source: File)
