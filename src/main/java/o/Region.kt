/*
 * Loads store product definitions and purchases for LoCoin and voucher products, and buys products
 * with LoCoins. Each load runs a loader inside runBlocking, so the calling thread waits for it. A
 * success result is cast and passed on with a fresh LoadStatus, and a failure passes an empty list
 * with the failure's items. Definitions filtered in onDefinitions feed the purchase lookup.
 */
package o

import android.app.Activity
import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import kotlinx.coroutines.runBlocking

class Region : PointF("Store") {

    /**
     * Only LOCOIN_PURCHASE and VOUCHER count as purchases, the same two sources that onDefinitions
     * keeps.
     */
    override fun isPurchase(source: ProductSource): Boolean =
        (source == ProductSource.LOCOIN_PURCHASE) || (source == ProductSource.VOUCHER)

    override fun refresh() {
        // Nothing is reloaded here; only a newly created status is passed to consume.
        consume(LoadStatus.create())
    }

    override fun onStop() {
    }

    override fun loadDefinitions() {
        // load product definitions
        runBlocking {
            // runBlocking holds the caller's thread until the definitions loader returns.
            when (val r = DefinitionsLoader()
                .load(provider().definitions())) {
                // definitions found
                is LoadResult.Success -> {
                    // This cast is unchecked, so a success value that is not a List only fails
                    // once an element is used as a ProductDefinition.
                    showDefinitions(r.value as List<ProductDefinition>, LoadStatus.create())
                }

                // error while reading definitions
                is LoadResult.Failure -> {
                    // A failure still calls showDefinitions, with no products and the failure's
                    // items as the status.
                    showDefinitions(emptyList(), r.items)
                }
            }
        }
    }

    override fun onDefinitions(products: List<ProductDefinition>) {
        // filter list of products
        val filtered = products.filter {
            (it.source == ProductSource.LOCOIN_PURCHASE) || (it.source == ProductSource.VOUCHER)
        }
        // With no LoCoin or voucher products, no lookup runs and showPurchases is not called at
        // all.
        if (filtered.isEmpty()) {
            return
        }

        // load purchases for given product definitions
        runBlocking {
            when (val r = PathParser().load(filtered)) {
                // purchases found
                is LoadResult.Success -> {
                    showPurchases(r.value as List<ProductPurchaseInfo>, LoadStatus.create())
                }

                // error while reading purchases
                is LoadResult.Failure -> {
                    showPurchases(emptyList(), r.items)
                }
            }
        }
    }

    override fun onPurchases(items: List<ProductPurchaseInfo>) {
    }

    override fun purchase(activity: Activity, product: ProductDetail, purchaseRef: String) {
        // VOUCHER products pass isPurchase but reach the else branch here and throw.
        when (product.product.source) {
            ProductSource.LOCOIN_PURCHASE -> {
                runBlocking {
                    val params =
                        PurchasePremiumForLoCoinsParams(product.product, purchaseRef)
                    when (val r = PurchaseLoader().load(params)) {
                        // successfully purchased
                        is LoadResult.Success -> {
                            // A successful purchase hands its single ProductPurchaseInfo to
                            // onPurchase.
                            onPurchase(r.value as ProductPurchaseInfo)
                        }

                        // error while purchase
                        is LoadResult.Failure -> {
                            onPurchaseFailed(r.items)
                        }
                    }
                }
            }

            else -> {
                throw InvalidParameterException("Source ${product.product.source} not supported")
            }
        }
    }
}
