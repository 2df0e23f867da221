package app

import com.dradenia.android.wsLibrary.data.network.model.GetMetadataResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.SearchResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.ShareServiceRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.UpdateMetadataRequestEntity

/**
 * Converts between app data and web service entities.
 */
public interface ResponseReader {
  /**
   * Converts [ShareServiceRequest] into the share service request entity.
   */
  public fun readShareService(paginatedJsonReader: ShareServiceRequest): ShareServiceRequestEntity

  /**
   * Converts the search response entity into [SearchWaypoints].
   */
  public fun readSearch(jsonObject: SearchResponseEntity, client: Array<Client>): SearchWaypoints

  /**
   * Converts the metadata response entity into [GetMetadata].
   */
  public fun readMetadata(jsonObject: GetMetadataResponseEntity, client: Array<Client>): GetMetadata

  /**
   * Converts [UpdateMetadataRequest] into the update metadata request entity.
   */
  public fun readUpdateMetadata(jsonObject: UpdateMetadataRequest): UpdateMetadataRequestEntity
}
