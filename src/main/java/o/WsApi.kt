package o

import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.android.wsLibrary.R
import com.dradenia.android.wsLibrary.data.network.model.BasicResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.GetMetadataRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.GetMetadataResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.ResponseTags
import com.dradenia.android.wsLibrary.data.network.model.SearchResponseEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceEntity
import com.dradenia.android.wsLibrary.data.network.model.ShareServiceRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.UpdateMetadataRequestEntity
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

// The web calls of the app maker's library of web map services (WSL) that ServiceRepository
// makes, the client it makes them on, and the conversion between its entities and the app's.

/** Calls of the library's web service (at the setting wsl_uri_wsl). */
interface WsApi {

    @GET("services/featured")
    suspend fun searchFeatured(@Query("types") attributes: String, @Query("lon") longitude: Double,
                               @Query("lat") latitude: Double): SearchResponseEntity

    @GET("services/search")
    suspend fun search(@Query("query") prefix: String?, @Query("types") attributes: String, @Query("lon") longitude: Double,
                       @Query("lat") latitude: Double, @Query("tagId") suffix: String?): SearchResponseEntity

    @POST("services/metadata")
    suspend fun getMetadata(@Header("Authorization") token: String, @Body request: GetMetadataRequestEntity): GetMetadataResponseEntity

    @GET("tags")
    suspend fun getTags(): ResponseTags

    @POST("services/share")
    suspend fun share(@Body request: ShareServiceRequestEntity): BasicResponseEntity

    @POST("services/metadata/update")
    suspend fun updateMetadata(@Header("Authorization") token: String, @Body request: UpdateMetadataRequestEntity): BasicResponseEntity
}

/** Gives ServiceRepository its client of the library and its converter. */
object IdentityStyle {

    fun provideApi(): WsApi = ApiExecutor.build(ResourceUtils.getString(R.string.wsl_uri_wsl),
        UtilsJsonK.createConverterFactory(arrayOf(UtilsJsonK.MoshiAdapterDate(arrayOf("yyyy-MM-dd")))))
        .create(WsApi::class.java)

    fun provideConvertor(): WsNamespace = WsNamespace()
}

/** Converts the library's entities to the app's and the app's requests to the library's. */
class WsNamespace {

    /** Found services, with their tags among [tags]. */
    fun toCache(resp: SearchResponseEntity, tags: Array<TagItem>): WslGetServices.SearchResponseEntity =
        WslGetServices.SearchResponseEntity(resp.paging, resp.services.onEach { s -> s.relevantTags = tagsOf(s.relevantTags, tags).map { it.id }.toTypedArray() })

    /** The service (when the library holds it) and what the user gave it; tags among [tags]. */
    fun toResult(resp: GetMetadataResponseEntity, tags: Array<TagItem>): ShareResult = ShareResult(
        it = resp.service?.let { toParams(it, tags) } ?: ResizeParams(url = ""),
        path = resp.user?.let { u -> ParentParams(u.rating, tagsOf(u.tags, tags)) } ?: ParentParams())

    fun shareRequest(node: InputNode): ShareServiceRequestEntity = ShareServiceRequestEntity().apply {
        type = node.type
        url = node.url
    }

    fun updateRequest(map: InputNodeMap): UpdateMetadataRequestEntity =
        UpdateMetadataRequestEntity(map.url, map.params.rating, map.params.tags.map { it.id }.toTypedArray())

    private fun toParams(s: ServiceEntity, tags: Array<TagItem>) =
        ResizeParams(url = s.url, id = s.id, type = s.type, title = s.title, rating = s.rating, tags = tagsOf(s.relevantTags, tags))

    // tags of the ids [ids] that [tags] holds
    private fun tagsOf(ids: Array<String>, tags: Array<TagItem>): Array<TagItem> =
        ids.mapNotNull { id -> tags.firstOrNull { it.id == id } }.toTypedArray()
}
