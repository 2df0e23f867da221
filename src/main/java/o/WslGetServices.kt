package o

import com.dradenia.android.wsLibrary.data.network.model.PagingEntity as Paging
import com.dradenia.android.wsLibrary.data.network.model.ServiceEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity as ServiceType

/**
 * The generated equals and hashCode compare types by array reference, not by contents.
 */
data class WslGetServices(
  val query: String,
  val types: Array<ServiceType>,
  val longitude: Double,
  val latitude: Double,
  val tagId: String
) {

  /**
   * Search response.
   *
   * @property paging paging information
   * @property services list of found services
   */
  data class SearchResponseEntity(
    val paging: Paging,
    val services: List<ServiceEntity>
  )
}
