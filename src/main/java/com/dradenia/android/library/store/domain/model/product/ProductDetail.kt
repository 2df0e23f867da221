package com.dradenia.android.library.store.domain.model.product

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import o.DisplayFormatter
import o.LogCategory
import o.LogLevel
import o.LogFormatter
import app.Logger4

/**
 * Class that contains definition and product details.
 * Product details may depend on current semi-static product definition.
 *
 * @property title product title
 * @property description product description
 * @property freeTrialPeriod product free trial period
 * @property price price formatted before, e.g. 5.99 USD
 * @property priceAmountMicros amount value in micros
 * @property priceCurrencyCode currency code, e.g. USD
 * @property introductoryPrice introductory price
 * @property introductoryPricePeriod period for introductory price
 * @property introductoryPriceCycles cycles for introductory price
 * @property obj custom object attached to the product
 */
@Suppress("KDocUnresolvedReference")
data class ProductDetail(
    val product: ProductDefinition,
    val title: String,
    val description: String
) {

    /**
     * These body properties are filled after construction. As a data class body member, they are
     * left out of equals, hashCode and copy.
     */
    var price: String = ""
    var priceAmountMicros: Long = 0
    var priceCurrencyCode: String = ""
    var freeTrialPeriod: TimePeriod = TimePeriod.NOT_DEFINED
    var introductoryPrice: String = ""
    var introductoryPricePeriod: TimePeriod = TimePeriod.NOT_DEFINED
    var introductoryPriceCycles: Int = 0
    var obj: Any? = null

    /**
     * Overridden because the generated toString would list only the constructor properties. obj is
     * still omitted here.
     */
    override fun toString(): String {
        return "ProductDetail [" +
                "definition: $product, " +
                "title: $title, " +
                "description: $description, " +
                "price: $price, " +
                "priceAmountMicros: $priceAmountMicros, " +
                "priceCurrencyCode: $priceCurrencyCode, " +
                "freeTrialPeriod: $freeTrialPeriod, " +
                "introductoryPrice: $introductoryPrice, " +
                "introductoryPricePeriod: $introductoryPricePeriod, " +
                "introductoryPriceCycles: $introductoryPriceCycles, " +
                "]"
    }

    /**
     * Try to get price for one month. For product, which is valid
     * for one month, it's just price value formatted. For longer
     * product periods, price for one month is calculated.
     */
    fun getPricePerMonth(): String? {
        // The period comes from the definition, not from freeTrialPeriod. Any period other than 1,
        // 3, 6 or 12 months yields null, including MONTH_24 and longer.
        return when (product.timePeriod) {
            TimePeriod.MONTH_1 -> {
                // Micros to units, e.g. 5_990_000 micros gives 5.99.
                formatPrice(priceAmountMicros / 1_000_000f)
            }
            TimePeriod.MONTH_3 -> {
                formatPrice(priceAmountMicros / (3 * 1_000_000f))
            }
            TimePeriod.MONTH_6 -> {
                // e.g. 29_990_000 micros over six months gives about 5.00 per month.
                formatPrice(priceAmountMicros / (6 * 1_000_000f))
            }
            TimePeriod.MONTH_12 -> {
                formatPrice(priceAmountMicros / (12 * 1_000_000f))
            }
            else -> {
                // we couldn't get price per month
                null
            }
        }
    }

    /**
     * Method to create formatted price for specified value.
     * @param price desired value.
     * @return formatted value.
     */
    private fun formatPrice(price: Float): String {
        // check special case for Locoins
        if (priceCurrencyCode == "LCN") {
            // Locoins skip the Currency lookup, which would otherwise fall back to USD, and get an
            // "LC" suffix instead.
            val sPrice = DisplayFormatter.formatLocale(price.toDouble(), digits = 0)
            return "$sPrice LC"
        }

        // get currency instance
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        // Currency.getInstance throws for codes it does not know. Such prices are then shown with
        // the USD symbol, but the amount is not converted.
        val currency = try {
            Currency.getInstance(priceCurrencyCode)
        } catch (e: Exception) {
            // unknown currency code, use USD
            val category = LogCategory.default
            // The message is built only when WARN is enabled for the default category.
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(category, null),
                    "formatPrice(), unable to create currency instance " +
                            "for: $priceCurrencyCode, using USD")
            }
            Currency.getInstance("USD")
        }

        // create formatted string with resolved currency
        format.currency = currency
        // Grouping and decimal separators follow the device locale. The symbol follows the
        // resolved currency.
        return format.format(price)
    }
}
