/*
 * Looks up the layer's spatial reference by srsId in the CRS repository and passes its name,
 * definition, srid, authority code and mapped layer type to ProjectWriter.addLayer. writeError
 * must have spatial info, because the !! throws otherwise. When no CRS entry matches, the name,
 * definition, layer type and srid are all passed as null.
 */
package app

import kotlin.jvm.internal.Lambda

internal class SpatialReferenceBlock(
  private val writeError: VectorLayer,
  private val extractor: NodeExtractor,
  private val available: ProjectWriter
) : Lambda<Unit>(0), Function0<Unit> {
  override fun invoke() {
    val crsRepository = CrsHelper.instance.get().crsRepository()
    val path = writeError.spatialInfo()!!
    val crsEntity = crsRepository.findBySrsId(path.srsId())
    val name = crsEntity?.name()
    val definition = crsEntity?.definition()
    val integer = crsEntity?.let {
      available.layerTypes.get(it.srid())
    }
    ProjectWriter.addLayer(extractor, name, definition, integer, crsEntity?.srid(),
        crsEntity?.authority() + ":" + crsEntity?.code())
  }
}
