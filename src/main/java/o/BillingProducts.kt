/*
 * Builds the product catalogue from two string resources, each holding product ids separated by
 * "|": one for in-app products and one for subscriptions. loadProducts always returns Success,
 * even with an empty list when both resources are missing or blank. Every entry gets a
 * twelve-month period, and only subscriptions get a plan. consumePurchases returns
 * ErrorResult.restorePurchases() whatever it receives.
 */
package o

import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductSource
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.product.SubscriptionPlan
import com.dradenia.android.library.store.domain.model.product.TimePeriod
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.locus.core.R

class BillingProducts : BillingSourceBase() {

    /**
     * In-app ids are added first, so they always precede subscription ids in the result.
     */
    override suspend fun loadProducts(): ProductsResult<List<ProductDefinition>> {
        val definitions = mutableListOf<ProductDefinition>()

        // parse in-app products
        ResourceUtils.getString(R.string.param_billing_base_in_app_skuid)
            ?.takeIf { !it.isNullOrBlank() }
            ?.let { skuIds ->
                skuIds.split("|").forEach {
                    // For example, "a|b" yields two IN_APP definitions, "a" and "b", with a null
                    // plan.
                    definitions.add(
                        ProductDefinition(
                            it,
                            ProductType.IN_APP,
                            ProductSource.STORE_IN_APP,
                            null,
                            TimePeriod.MONTH_12
                        )
                    )
                }
            }

        // parse subscription products
        ResourceUtils.getString(R.string.param_billing_base_subs_skuid)
            ?.takeIf { !it.isNullOrBlank() }
            ?.let { skuIds ->
                skuIds.split("|").forEach {
                    // The plan comes from SubscriptionPlan.getPlanFromProductId applied to the id
                    // itself.
                    definitions.add(
                        ProductDefinition(
                            it,
                            ProductType.SUBSCRIPTION,
                            ProductSource.STORE_SUBSCRIPTION,
                            SubscriptionPlan.getPlanFromProductId(it),
                            TimePeriod.MONTH_12
                        )
                    )
                }
            }

        return ProductsResult.Success(definitions)
    }

    /**
     * The set is not read, so an empty set gives the same result.
     */
    override suspend fun consumePurchases(purchases: Set<ProductPurchaseInfo>): ErrorResult {
        return ErrorResult.restorePurchases()
    }
}
