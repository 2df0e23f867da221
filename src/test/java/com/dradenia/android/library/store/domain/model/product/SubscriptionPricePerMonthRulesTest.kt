package com.dradenia.android.library.store.domain.model.product

import com.dradenia.android.library.store.data.network.model.dto.product.PremiumItemDto
import o.StoreServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/**
 * The price a month shown on a subscription's card (`ProductDetail.getPricePerMonth` of a premium
 * product the store's mapper made, `StoreServices.mapper.toPremiumProduct`, with the period by
 * the store's code 4 to 10): the price in micros divided by the plan's months in its currency,
 * LoCoins as whole "LC", an unknown currency shown as US dollars, no monthly price for plans of
 * two years or more; Google Play's trial periods read as the plan periods.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionPricePerMonthRulesTest {

    private var locale: Locale? = null

    @Before
    fun setUp() {
        locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
    }

    private fun product(storeCode: Int, micros: Long, currency: String): ProductDetail {
        val definition = StoreServices.mapper.toPremiumProduct(
            PremiumItemDto("premium", subscriptionPeriod = storeCode, hasTrial = true))
        return ProductDetail(definition, "Premium", "").apply {
            priceAmountMicros = micros
            priceCurrencyCode = currency
        }
    }

    @Test
    fun priceIsDividedByThePlansMonths() {
        // code 4: one month, 5.99 $
        assertEquals("$5.99", product(4, 5_990_000, "USD").getPricePerMonth())
        // code 5: three months, 14.97 $ = 4.99 $ a month
        assertEquals("$4.99", product(5, 14_970_000, "USD").getPricePerMonth())
        // code 6: six months, 29.99 € = 4.998 €, rounded to the cent
        assertEquals("€5.00", product(6, 29_990_000, "EUR").getPricePerMonth())
        // code 7: twelve months, 35.88 $ = 2.99 $ a month
        assertEquals("$2.99", product(7, 35_880_000, "USD").getPricePerMonth())
    }

    @Test
    fun longPlansAndUnknownPeriodsHaveNoMonthlyPrice() {
        // codes 8, 9, 10: 24, 36 and 60 months
        assertNull(product(8, 71_760_000, "USD").getPricePerMonth())
        assertNull(product(10, 99_000_000, "USD").getPricePerMonth())
        // a code the store doesn't define leaves the period undefined
        val unknown = product(42, 5_990_000, "USD")
        assertEquals(TimePeriod.NOT_DEFINED, unknown.product.timePeriod)
        assertNull(unknown.getPricePerMonth())
    }

    @Test
    fun loCoinsAreWholeAndAnUnknownCurrencyIsShownInDollars() {
        // 1200 LoCoins a year: 100 a month
        assertEquals("100 LC", product(7, 1_200_000_000, "LCN").getPricePerMonth())
        // 8.99 of no known currency, one month: the amount with the dollar sign
        assertEquals("$8.99", product(4, 8_990_000, "QQQ").getPricePerMonth())
    }

    @Test
    fun googlePlayPeriodsReadAsPlanPeriods() {
        assertEquals(TimePeriod.WEEK_1, TimePeriod.fromGpKey("P1W"))
        assertEquals(TimePeriod.MONTH_3, TimePeriod.fromGpKey("P3M"))
        assertEquals(TimePeriod.MONTH_12, TimePeriod.fromGpKey("P1Y"))
        // 52 weeks and a day is a year
        assertEquals(TimePeriod.MONTH_12, TimePeriod.fromGpKey("P52W1D"))
        // no period given
        assertEquals(TimePeriod.NOT_DEFINED, TimePeriod.fromGpKey(" "))
    }
}
