/*
 * Implements InputElement by calling the WsApi endpoints inside ElementListLabel.execute and
 * turning each response status into an Outcome. The search and metadata calls first make sure the
 * tag list is in tagsCache, because the namespace converter needs those tags to build results. The
 * tags are fetched once through getTags and then reused. Every response passes through mapStatus,
 * which wraps the converted payload in Success or turns the status error code into an Error. Share
 * and update skip tag loading and return Unit on success.
 */
package o

import com.dradenia.android.wsLibrary.R
import com.dradenia.android.wsLibrary.data.network.model.GetMetadataRequestEntity
import com.dradenia.android.wsLibrary.data.network.model.State
import com.dradenia.android.wsLibrary.data.network.model.StatusEntity
import o.ApiExecutor as ElementListLabel

class ServiceRepository : InputElement {

    private val api: WsApi = IdentityStyle.provideApi()
    private val namespace: WsNamespace = IdentityStyle.provideConvertor()

    /**
     * Null until the first successful loadTags; after that it is reused for this repository's
     * lifetime and never refreshed or cleared here.
     */
    private var tagsCache: Array<TagItem>? = null

    // FUNCTIONS - search web services

    override suspend fun searchFeatured(
            parser: HyphenBuilder.Parser
    ): Outcome<WslGetServices.SearchResponseEntity> {
        return ElementListLabel.execute {
            // Tags are loaded before the endpoint call, so a tag failure returns its error and the
            // search request is never sent.
            val error = loadTags()
            if (error is Outcome.Error) {
                return@execute Outcome.Error(error.error)
            }

            // Type names are joined with "-", so types named A and B give "A-B", and an empty
            // array gives an empty string.
            val resp = api.searchFeatured(
                    attributes = parser.types.joinToString("-") { it.name },
                    longitude =  parser.longitude,
                    latitude = parser.latitude
            )
            // tagsCache!! holds here because loadTags returns Success only once the cache is
            // filled.
            resp.status.mapStatus(resp) {
                namespace.toCache(it, tagsCache!!)
            }
        }
    }

    override suspend fun search(
            indenter: WslGetServices
    ): Outcome<WslGetServices.SearchResponseEntity> {
        return ElementListLabel.execute {
            val tagError = loadTags()
            if (tagError is Outcome.Error) {
                return@execute Outcome.Error(tagError.error)
            }

            // A blank query or tagId is sent as null instead of an empty string.
            val resp = api.search(
                    prefix = indenter.query.takeIf { it.isNotBlank() },
                    attributes = indenter.types.joinToString("-") { it.name },
                    longitude = indenter.longitude,
                    latitude = indenter.latitude,
                    suffix = indenter.tagId.takeIf { it.isNotBlank() }
            )
            resp.status.mapStatus(resp) {
                namespace.toCache(it, tagsCache!!)
            }
        }
    }

    // FUNCTIONS - single WS actions

    override suspend fun getMetadata(
            read: HyphenBuilder
    ): Outcome<ShareResult> {
        return ElementListLabel.execute {
            val tagError = loadTags()
            if (tagError is Outcome.Error) {
                return@execute Outcome.Error(tagError.error)
            }

            val resp = api.getMetadata(
                    token = read.userToken,
                    request = GetMetadataRequestEntity(read.url)
            )

            // For "WSL-2170", mapStatus yields an Error with code 2170. The check below logs the
            // URL and replaces that Error with a Success whose ShareResult has only the URL set
            // and a default ParentParams.
            val out = resp.status.mapStatus(resp) {
                namespace.toResult(it, tagsCache!!)
            }

            // fix specific scenario
            if (out is Outcome.Error && out.error.code == 2170) {
                MethodScanner.PartMap.read("getService(${read.url}), map does not exists")
                Outcome.Success(ShareResult(
                        it = ResizeParams(url = read.url),
                        path = ParentParams()))
            } else {
                out
            }
        }
    }

    override suspend fun getTags(): Outcome<Array<TagItem>> {
        return ElementListLabel.execute {
            // This call neither reads nor writes tagsCache; only loadTags stores its result.
            val resp = api.getTags()
            resp.status.mapStatus(resp) {
                it.tags.map {
                    TagItem(
                            withId = it.id,
                            title = it.resource,
                            iconUrl = resp.iconBaseUrl + it.icon,
                            category = it.category)
                }.toTypedArray()
            }
        }
    }

    override suspend fun share(
            node: InputNode
    ): Outcome<Unit> {
        return ElementListLabel.execute {
            val request = namespace.shareRequest(node)
            val resp = api.share(request)
            // The response body is discarded and Success carries Unit.
            resp.status.mapStatus(resp) { }
        }
    }

    override suspend fun updateMetadata(
            map: InputNodeMap
    ): Outcome<Unit> {
        return ElementListLabel.execute {
            // load variables
            val token = map.write()
            val request = namespace.updateRequest(map)

            // do update
            val resp = api.updateMetadata(
                    token = token,
                    request = request)

            resp.status.mapStatus(resp) { }
        }
    }

    // INTERNAL HELPER FUNCTIONS

    /**
     * Load tags into internal cache if needed.
     */
    private suspend fun loadTags(): Outcome<Unit> {
        // Only null is checked, so an empty tag array from the server still counts as loaded.
        if (tagsCache != null) {
            // already loaded
            return Outcome.Success(Unit)
        }

        // An Error is passed on without caching anything, so the next call tries getTags again.
        // Any other Outcome type throws IllegalStateException.
        return when (val out = getTags()) {
            is Outcome.Success -> {
                tagsCache = out.value
                Outcome.Success(Unit)
            }
            is Outcome.Error -> Outcome.Error(out.error)
            else -> error("Undefined state: $out")
        }
    }

    /**
     * Transform onto real state.
     *
     * @receiver base state entity
     * @param entity input value for successful state
     * @param f code block to process value
     * @return real state
     */
    private fun <T, U> StatusEntity.mapStatus(
            entity: T,
            f: (T) -> U
    ): Outcome<U> {
        return when (state) {
            State.SUCCESS -> Outcome.Success(f(entity))
            State.FAILURE -> {
                // check error code format
                if (errorCode.startsWith("WSL-")) {
                    // "WSL-2170" becomes substring "2170" and code 2170, which gets the localized
                    // message instead of the raw string.
                    val code = errorCode.substring(4).toInt()
                    if (code == 2170) {
                        // handle specific scenario
                        Outcome.Error(code, ResourceUtils.get(R.string.wsl_service_not_valid_for_share))
                    } else {
                        // Other prefixed codes keep the raw string as the message, so "WSL-15"
                        // gives Error(15, "WSL-15").
                        Outcome.Error(code, errorCode)
                    }
                } else {
                    // Codes without the "WSL-" prefix get -1 and keep the raw errorCode as the
                    // message.
                    Outcome.Error(-1, errorCode)
                }
            }
        }
    }
}
