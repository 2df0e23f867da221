/*
 * Reads a tile matrix set from a node tree into an identifier, a CRS and a list of tile matrices,
 * then turns each matrix into a calibration from pixels to CRS coordinates. parse walks the child
 * nodes with a visitor. Each TileMatrix child is filled by a TileMatrixFieldVisitor and kept only
 * if complete. When the walk ends, the matrices are sorted, the CRS code is resolved to a proj4
 * definition, corners may be axis-swapped, and each matrix builds its Calibration. isValid checks
 * the fields that parse fills, so it means something only after parse.
 */
package o
import app.Logger4

class TileMatrixSetHandler(provider: WmtsProvider) : AbstractParser<WmtsProvider>(provider) {
   private var title: String = ""
   private var abstractText: String = ""
   var identifier: String = ""
      private set
   private var supportedCrs: String? = null
   val matrices = ArrayList<TileMatrix>()
   /**
    * Zero means no usable CRS. It is set from the SupportedCRS text and reset to zero in visitEnd
    * when no proj4 definition can be found.
    */
   var crsCode: Int = 0
      private set

   /**
    * Checks run in order: identifier, CRS code, at least one matrix, then every matrix complete.
    * Only the CRS check logs instead of adding a document error.
    */
   override fun isValid(): Boolean {
      if (!StringUtils.hasText(this.identifier)) {
         this.document.addError("WmtsTileMatrixSet", "Identifier")
         return false
      } else {
         if (this.crsCode == 0) {
            Logger4.d("WmtsTileMatrixSet", "isValid(), problem with loading CRS: " + this.supportedCrs)
            return false
         } else if (this.matrices.size == 0) {
            this.document.addError("WmtsTileMatrixSet", "TileMatrix, number")
            return false
         } else {
            for (tileMatrix in this.matrices) {
               if (!tileMatrix.isComplete()) {
                  this.document.addError("WmtsTileMatrixSet", "TileMatrix")
                  return false
               }
            }

            return true
         }
      }
   }

   override fun parse(node: Node) {
      node.read(object : Node.Visitor {
         override fun visit(node: Node, name: String): Boolean {
            if (name.equals("Abstract", ignoreCase = true)) {
               abstractText = node.value()
            } else if (name.equals("Identifier", ignoreCase = true)) {
               identifier = node.value()
            } else if (name.equals("SupportedCRS", ignoreCase = true)) {
               supportedCrs = node.value()
               // If this code later has no proj4 definition, visitEnd resets it to zero.
               crsCode = ZoneLabels.codeOf(supportedCrs)
            } else if (name.equals("TileMatrix", ignoreCase = true)) {
               val tileMatrix: TileMatrix = this@TileMatrixSetHandler.readTileMatrix(node)
               // An incomplete matrix is dropped here without any error, so a set whose matrices
               // are all incomplete fails isValid on the matrix count.
               if (tileMatrix.isComplete()) {
                  this@TileMatrixSetHandler.matrices.add(tileMatrix)
               }
            } else if (name.equals("Title", ignoreCase = true)) {
               title = node.value()
            }

            return true
         }

         override fun skip(node: Node, name: String): Boolean {
            // Returns false only for a node named TileMatrixSet, compared without case.
            return !name.equals("TileMatrixSet", ignoreCase = true)
         }

         override fun visitEnd(completed: Boolean) {
            // Largest scale denominator first
            this@TileMatrixSetHandler.matrices.sortWith(Comparator { first, second -> java.lang.Double.compare(second.scaleDenominator, first.scaleDenominator) })
            // A CRS code unknown to the manager, or one with no proj4text, leaves this null.
            val definition: String? = CrsHelper.getManager().findById(crsCode)?.proj4text
            if (!StringUtils.hasText(definition)) {
               Logger4.e(Exception(), "parse(), no valid definition found for CRS: "
                          + crsCode
                          + ", CRS as text: "
                          + supportedCrs
                          + ", provider: "
                          + document.serviceUrl()
                          + ", id: "
                          + document.id())
               // Resetting the code makes isValid fail; no matrix gets a mapDescriptor in this
               // case.
               crsCode = 0
            } else {
               for (index in 0 until matrices.size) {
                  val tileMatrix: TileMatrix = matrices[index]
                  // Swaps the corner in place when the CRS needs swapped axes and its trimmed text
                  // does not end in CRS84, or whenever the document asks for swapped axes. A
                  // corner (a, b) becomes (b, a).
                  if ((ZoneLabels.needsSwap(crsCode) && supportedCrs?.trim()?.endsWith("CRS84") != true) || document.swapsAxes()) {
                     val x: Double = tileMatrix.topLeft.first
                     tileMatrix.topLeft.first = tileMatrix.topLeft.second
                     tileMatrix.topLeft.second = x
                  }

                  // The index is used only in the failure log message.
                  tileMatrix.generateMapConfig(definition!!, index)
               }
            }
         }
      })
   }

   private fun readTileMatrix(node: Node): TileMatrix {
      val tileMatrix: TileMatrix = TileMatrix()
      node.read(TileMatrixFieldVisitor(tileMatrix))
      return tileMatrix
   }

   override fun getVersion(): Int {
      return 0
   }

   override fun readObject(version: Int, reader: ByteReader) {
   }

   override fun writeObject(writer: ByteWriter) {
   }

   inner class TileMatrix {
      var identifier: String = ""
      var scaleDenominator: Double = 0.0
      /**
       * After visitEnd, first holds x and second holds y, as used by generateMapConfig.
       */
      var topLeft: Geometry.Point = Geometry.Point()
         private set
      var tileWidth: Int = 0
      var tileHeight: Int = 0
      var matrixWidth: Long = 0L
      var matrixHeight: Long = 0L
      var mapDescriptor: Calibration? = null
         private set
      // Pixel size used to turn the scale denominator into a resolution
      private val pixelSize: Double = 0.00028

      /**
       * A blank identifier or a zero in any size or scale field makes the matrix incomplete.
       */
      fun isComplete(): Boolean {
         return StringUtils.hasText(this.identifier)
                 && this.scaleDenominator != 0.0
                 && this.tileWidth != 0
                 && this.tileHeight != 0
                 && this.matrixWidth != 0L
                 && this.matrixHeight != 0L
      }

      /**
       * Resolution is scaleDenominator times 0.00028 CRS units per pixel. For example, a
       * denominator of 1000000 gives 280. With 256-pixel tiles and a 2 by 2 matrix, that gives 512
       * by 512 pixels. The bottom-right point then lies 143360 units right of and below the
       * top-left corner, because y decreases downward.
       */
      fun generateMapConfig(crsDefinition: String, index: Int) {
         val resolution: Double = this.scaleDenominator * this.pixelSize
         val tileWidthValue: Double = this.tileWidth.toDouble()
         val tileHeightValue: Double = this.tileHeight.toDouble()
         val originX: Double = this.topLeft.first
         val matrixWidthValue: Double = this.matrixWidth.toDouble()
         val originY: Double = this.topLeft.second
         val matrixHeightValue: Double = this.matrixHeight.toDouble()
         // Long times Int gives a Long product, so large matrices do not wrap at the Int range.
         val widthPx: Long = this.matrixWidth * this.tileWidth
         val heightPx: Long = this.matrixHeight * this.tileHeight
         val topLeftX: Double = this.topLeft.first
         val topLeftY: Double = this.topLeft.second
         val topLeftPoint = CalibrationPoint(0.0, 0.0, topLeftX, topLeftY)
         val bottomRightPoint = CalibrationPoint(
            widthPx.toDouble(),
            heightPx.toDouble(),
            originX + tileWidthValue * resolution * matrixWidthValue,
            originY - resolution * tileHeightValue * matrixHeightValue
         )
         // the map descriptor of the matrix: a calibration of its pixels in its CRS
         val descriptor = Calibration()
         descriptor.name = this.identifier
         descriptor.proj4 = crsDefinition
         descriptor.xMax = widthPx
         descriptor.yMax = heightPx
         descriptor.xStepValue = this.tileWidth.toFloat()
         descriptor.yStepValue = this.tileHeight.toFloat()
         descriptor.addPoint(topLeftPoint)
         descriptor.addPoint(bottomRightPoint)
         // confirmLoad runs first and isReady only if it succeeds. On failure, mapDescriptor keeps
         // its previous value, which is null for a new matrix.
         if (descriptor.confirmLoad() && descriptor.isReady()) {
            this.mapDescriptor = descriptor
         } else {
            Logger4.d("WmtsTileMatrixSet", "generateMapConfig(" + crsDefinition + ", " + index + "), problem with generating MapConfig object")
         }
      }
   }

   /**
    * Copies the fields of a single TileMatrix node into the given matrix; fields that are absent
    * keep their zero defaults.
    */
   internal class TileMatrixFieldVisitor(tileMatrix: TileMatrixSetHandler.TileMatrix) : Node.Visitor {
      val tileMatrix: TileMatrixSetHandler.TileMatrix

      init {
         this.tileMatrix = tileMatrix
      }

      override fun visit(node: Node, name: String): Boolean {
         if (name.equals("Identifier", ignoreCase = true)) {
            this.tileMatrix.identifier = node.value()
         } else if (name.equals("MatrixHeight", ignoreCase = true)) {
            this.tileMatrix.matrixHeight = IntParser.parseLong(node.value())
         } else if (name.equals("MatrixWidth", ignoreCase = true)) {
            this.tileMatrix.matrixWidth = IntParser.parseLong(node.value())
         } else if (name.equals("ScaleDenominator", ignoreCase = true)) {
            this.tileMatrix.scaleDenominator = IntParser.parseDouble(node.value())
         } else if (name.equals("TileHeight", ignoreCase = true)) {
            this.tileMatrix.tileHeight = IntParser.parseInt(node.value())
         } else if (name.equals("TileWidth", ignoreCase = true)) {
            this.tileMatrix.tileWidth = IntParser.parseInt(node.value())
         } else if (name.equals("TopLeftCorner", ignoreCase = true)) {
            // Splits on single spaces and drops trailing empty parts. Any extra inner space
            // creates an empty part, so the count is not two and the corner stays at its default.
            val parts: Array<String> = Regex(" ").split(node.value(), 0).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size == 2) {
               this.tileMatrix.topLeft.first = IntParser.parseDouble(parts[0])
               this.tileMatrix.topLeft.second = IntParser.parseDouble(parts[1])
            }
         }

         return true
      }

      override fun skip(node: Node, name: String): Boolean {
         return !name.equals("TileMatrix", ignoreCase = true)
      }

      override fun visitEnd(completed: Boolean) {
      }
   }

   companion object
}
