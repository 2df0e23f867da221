/*
 * Selects and orders map sources from a snapshot of the map manager's list. A constructor callback
 * sets the fields. filteredItems then drops maps by key flags, the extra predicate, map format,
 * file existence, world-map status, the weight range of their rated items and, in coverage mode,
 * intersection with the geometry. The maps that remain are sorted by the comparators in order,
 * each given the same geometry, with the name as the last tie-break.
 */
package o

import java.io.File
import java.io.IOException
import app.Logger4

class MapSourceFilter(callback: (MapSourceFilter) -> Unit) {
   var useWriteKeys = true
   var useReadKeys = true
   var useSourceUtils = true
   var extraFilter: ((MapSourceInfo)->Boolean)? = null
   var sourceIds = intArrayOf(6)
   /**
    * Copied once at construction, so later filteredItems calls see only the maps known then.
    */
   private var items: ArrayList<MapSourceInfo> = ArrayList(MapManager.getMapInfos())
   private var geometry: Geometry = GeometryUtils.toPoint(Location2())
   private var placement: Mode = Mode.AROUND
   /**
    * Inclusive bounds for a rated item's weight; the defaults are the camera scales of the default
    * map type's lowest and highest zoom levels.
    */
   var range: Pair<Double, Double> = Pair(ZoomValue.ofLevel(MapTypes.DEFAULT.minIndex()).cameraScale, ZoomValue.ofLevel(MapTypes.DEFAULT.maxIndex()).cameraScale)
   var comparators: List<ItemSorter> = listOf(byDistance, byTime, byPriority)

   init {
      // Runs after every field above has its default, so the callback can override any of them
      // before filteredItems is called.
      callback(this)
   }

   fun setGeometry(geometry: Geometry, placement: Mode) {
      this.geometry = geometry
      this.placement = placement
   }

   /** Same as [setGeometry]. */
   fun setRange(geometry: Geometry, placement: Mode) = setGeometry(geometry, placement)

   /** Same as [setGeometry]. */
   fun setArea(geometry: Geometry, placement: Mode) = setGeometry(geometry, placement)

   /** Same as [setGeometry], for a coverage restriction. */
   fun addCoverage(geometry: Geometry, placement: Mode) = setGeometry(geometry, placement)

   /** Whether maps with a write key are kept (same as [useWriteKeys]). */
   fun setFlagA(use: Boolean) {
      useWriteKeys = use
   }

   /** Whether maps with a read key are kept (same as [useReadKeys]). */
   fun setFlagB(use: Boolean) {
      useReadKeys = use
   }

   /** Map types to keep (same as [sourceIds]). */
   fun setTypes(types: IntArray) {
      sourceIds = types
   }

   /** Range of the weights of the rated items (same as [range]). */
   fun setCenter(range: Pair<Double, Double>) {
      this.range = range
   }

   /** Order of the found items (same as [comparators]). */
   fun setSortRules(rules: List<ItemSorter>) {
      comparators = rules
   }

   /** Keeps only items [filter] accepts, besides the filter set before. */
   fun add(filter: (MapSourceInfo) -> Boolean) {
      val previous = extraFilter
      extraFilter = if (previous == null) filter else { p -> previous(p) && filter(p) }
   }

   /** Same as [filteredItems]. */
   fun search(): List<MapSourceInfo> = filteredItems()

   /** Same as [filteredItems]. */
   fun collect(): List<MapSourceInfo> = filteredItems()

   fun filteredItems(): List<MapSourceInfo> {
      val result = ArrayList<MapSourceInfo>()

      try {
         if (items.isEmpty()) {
            return result
         }

         val sourceIds = sourceIds
         var checkIds = sourceIds.size
         // a single id 6 means no restriction by id
         if (checkIds == 1 && sourceIds[0] == 6) {
            checkIds = 0
         }

         for (p in items) {
            // Checks stop at the first rejection, so the extra filter only sees maps that passed
            // both key checks.
            if (!useWriteKeys && isQuickSwitchExcluded(p)) {
               continue
            } else if (!useReadKeys && !isQuickSwitchEnabled(p)) {
               continue
            } else if (extraFilter != null && !extraFilter!!.invoke(p)) {
               continue
            }
            // Example: with sourceIds [2, 5] and a mapFormat of 5, the loop sets confirmId; with
            // the default [6], checkIds is 0, so confirmId starts true and the loop does not run.
            var confirmId = checkIds == 0
            for (k in 0 until checkIds) {
               if (sourceIds[k] == p.mapFormat) {
                  confirmId = true
               }
            }
            if (confirmId && File(p.filePath).exists()) {
               if (!useSourceUtils && MapSourceUtils.isWorld(p)) {
                  continue
               }

               // The first rated item whose weight lies in range decides: the map is added once if
               // the placement allows it, and the loop ends either way.
               for (rated in p.items) {
                  if (rated.weight >= range.first && rated.weight <= range.second) {
                     // AROUND keeps any map; COVERAGE also requires the geometry to meet the map
                     // bounds.
                     if (placement != Mode.COVERAGE || geometry.intersects(p.bounds)) {
                        result.add(p)
                     }
                     break
                  }
               }
            }
         }

         if (comparators.isNotEmpty()) {
            result.sortWith(Comparator<MapSourceInfo> { t, t2 -> compareItems(this@MapSourceFilter, t, t2 ) })
         }
      } catch (e: IOException) {
         // The exception leaves result with what was gathered so far, unsorted if it came before
         // the sort.
         Logger4.e(e, "find()")
      }

      return result
   }

   /** Rule ordering two found items, given the filter's geometry. */
   abstract class SortRule : ItemSorter()

   /** The filter's own rules: by distance first, then by the time of last use. */
   object SortRules {
      fun primary(): ItemSorter = byDistance

      fun secondary(): ItemSorter = byTime
   }

   enum class Mode {
      AROUND,
      COVERAGE
   }

   companion object {
      /**
       * The map with the smaller bounds area sorts first.
       */
      val byPriority: ItemSorter = object : ItemSorter() {
         override fun compare(t: MapSourceInfo, t2: MapSourceInfo, l: Geometry): Int {
            return if (t.bounds.area < t2.bounds.area)
               -1
            else
               if (t.bounds.area > t2.bounds.area)
                  1
               else
                  0
         }
      }
      /**
       * Maps whose bounds meet the geometry count as distance 0, so they sort ahead of all others
       * and tie among themselves.
       */
      val byDistance: ItemSorter = object : ItemSorter() {
         override fun compare(left: MapSourceInfo, right: MapSourceInfo, l: Geometry): Int {
            val aFits: Boolean = left.bounds.intersects(l)
            val bFits: Boolean = right.bounds.intersects(l)
            val a: Double = if (aFits) 0.0 else left.bounds.distance(l)
            val b: Double = if (bFits) 0.0 else right.bounds.distance(l)
            return if (a < b)
               -1
            else if (a > b)
               1
            else
               0
         }
      }
      val byTime: ItemSorter = object : ItemSorter() {
         override fun compare(left: MapSourceInfo, right: MapSourceInfo, l: Geometry): Int {
            // Integer division groups lastUsed values into buckets of 3,600,000, so 3,600,000 and
            // 7,199,999 both give 1 and tie; maps without a stat get 0, and larger buckets sort
            // first.
            val a: Long = (MapUsageCounter.getLocalStat(left.filePath)?.lastUsed ?: 0L) / 3600000L
            val b: Long = (MapUsageCounter.getLocalStat(right.filePath)?.lastUsed ?: 0L) / 3600000L
            return if (a > b)
               -1
            else if (a < b)
               1
            else
               0
         }
      }

      /**
       * The first comparator returning non-zero decides; if all tie, names are compared so that
       * equal-scoring maps still get a fixed order.
       */
      private fun compareItems(provider: MapSourceFilter, left: MapSourceInfo, right: MapSourceInfo): Int {
         for (cmp in provider.comparators) {
            val v = cmp.compare(left, right, provider.geometry)
            if (v != 0) {
               return v
            }
         }
         return left.name.compareTo(right.name)
      }

      abstract class ItemSorter {
         abstract fun compare(t: MapSourceInfo, t2: MapSourceInfo, l: Geometry): Int
      }
   }
}
