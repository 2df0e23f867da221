package o

import app.StoreApiService
import app.StoreDataMapperImpl
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.locus.core.R

/**
 * Services of the store: its API at the address of "los_uri_store" and the mapper of its data.
 */
object StoreServices {

    /** API of the store, built on first use. */
    val storeApi: StoreApiService by lazy {
        ApiExecutor.build(ResourceUtils.getString(R.string.los_uri_store),
                UtilsJsonK.createConverterFactory(StoreMoshiFactory.moshi()))
                .create(StoreApiService::class.java)
    }

    /** Mapper between the store's data and the domain models. */
    val mapper: StoreMapper by lazy { StoreDataMapperImpl() }
}
