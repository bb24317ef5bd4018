/*
 * Checks under Robolectric how BestPriceViewModelState and AlternateProductsViewModelState turn
 * offer and product data into UI rows through toUiState. Offers start as OfferDto and pass through
 * toProductOffer, the same mapping network data takes, while alternatives stay
 * ProductSearchResponseDto. setUp runs before each test to fix the locale and give Deps a context.
 * The assertions pin row order, price formatting, current-site detection, dropped entries and
 * coupon-based savings marks.
 */
package app.quabeza.sdk.internal.ui.viewmodel

import androidx.test.core.app.ApplicationProvider
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.network.model.MerchantDto
import app.quabeza.sdk.internal.data.network.model.OfferDto
import app.quabeza.sdk.internal.data.network.model.ProductPriceDto
import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto
import app.quabeza.sdk.internal.data.network.model.toProductOffer
import app.quabeza.sdk.internal.domain.model.Coupon
import java.time.LocalDateTime
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The state rules the best-price and alternatives tabs rest on. */
@RunWith(RobolectricTestRunner::class)
class ProductDiscoveryStateTest {

    @Before
    fun setUp() {
        // The expected prices such as "$119.00" assume US formatting, so a machine with another
        // default locale could fail without this.
        Locale.setDefault(Locale.US)
        // Gives Deps the Robolectric application context before any state is built.
        Deps.context = ApplicationProvider.getApplicationContext()
    }

    /**
     * redirectUrl is url plus "?go", so a navigationUrl ending in "?go" shows it came from
     * redirectUrl. Every offer is priced in USD, and each merchant is named after its id.
     */
    private fun offer(id: String, amount: String?, url: String, lowest: Boolean = false, reference: Boolean? = null) =
        OfferDto(
            id = id, url = url, redirectUrl = "$url?go", isLowestPrice = lowest, isReferenceProduct = reference,
            currentPrice = ProductPriceDto(amount, "USD"), merchant = MerchantDto(name = "Shop $id"),
        ).toProductOffer()

    /**
     * Coupon for megastore.example, code SAVE10, description "10% off everything", with start and
     * end both set to now.
     */
    private val coupon = Coupon(
        "c1", "SAVE10", LocalDateTime.now(), LocalDateTime.now(), "https://www.megastore.example", "megastore.example",
        false, null, "10% off everything", null, emptyList(),
    )

    @Test
    fun `best prices are sorted by amount, formatted, with the current site second and carrying the page's coupons`() {
        // Sorted by amount alone, the priced offers would run gadgets 119.00, shop 129.99, mega
        // 134.50. Mega is the reference product, so it moves to second. noprice has a null amount
        // and is expected to be dropped.
        val offers = listOf(
            offer("mega", "134.50", "https://megastore.example/item/1", reference = true),
            offer("gadgets", "119.00", "https://www.gadgets.example/x1", lowest = true, reference = false),
            offer("shop", "129.99", "https://www.shop.example/p/x1", reference = false),
            offer("noprice", null, "https://none.example/x1", reference = false),
        )
        val ui = BestPriceViewModelState(
            productOffers = offers, coupons = listOf(coupon), copiedCode = "SAVE10"
        ).toUiState()

        assertEquals(listOf("gadgets", "mega", "shop"), ui.bestPrices.map { it.id })
        assertEquals(listOf("$119.00", "$134.50", "$129.99"), ui.bestPrices.map { it.price })
        // Only gadgets, the offer built with lowest = true, is marked best price.
        assertEquals(listOf(true, false, false), ui.bestPrices.map { it.isBestPrice })
        assertEquals(listOf(false, true, false), ui.bestPrices.map { it.isCurrentSite })
        // Only the current-site row, mega, carries the page's coupon.
        assertEquals(listOf(false, true, false), ui.bestPrices.map { it.hasExtraSavings })
        // The one savings entry is expected to show title "10%", taken from the description "10%
        // off everything". isCopied is true because copiedCode equals the coupon code.
        val savings = ui.bestPrices[1].extraSavings.single()
        assertEquals(listOf("SAVE10", "10%", true), listOf(savings.code, savings.title, savings.isCopied))
        assertEquals("https://www.gadgets.example/x1?go", ui.bestPrices[0].navigationUrl)

        // Without a reference flag, the offer at the page's URL (query ignored) is the current site.
        val byUrl = BestPriceViewModelState(
            currentUrl = "https://www.shop.example/p/x1?ref=feed",
            productOffers = offers.map { it.copy(isReferenceProduct = null) },
        ).toUiState()
        // Here only shop's url matches currentUrl. Mega's url has a different host.
        assertEquals(listOf("shop"), byUrl.bestPrices.filter { it.isCurrentSite }.map { it.id })
    }

    @Test
    fun `alternatives get a formatted price, the brand image and the extra-savings mark of shops with coupons`() {
        // Every product costs "89.9" USD, and productUrl is domainUrl followed by "/" and the id.
        fun product(id: String, name: String?, domainUrl: String?) = ProductSearchResponseDto(
            id = id, productName = name, price = ProductPriceDto("89.9", "USD"), domainUrl = domainUrl,
            productUrl = "$domainUrl/$id",
        )
        val ui = AlternateProductsViewModelState(
            alternateProducts = listOf(
                product("a", "Sonic Buds", "https://gadgets.example"),
                product("b", "Acme X2", "https://megastore.example"),
                product("c", "", "https://shop.example"),
            ),
            domainsWithCoupons = listOf("https://gadgets.example"),
        ).toUiState()

        // Product c has an empty name and is expected to be left out.
        assertEquals(listOf("a", "b"), ui.alternateProducts.map { it.id })
        // Only a's domain appears in domainsWithCoupons.
        assertEquals(listOf(true, false), ui.alternateProducts.map { it.hasExtraSavings })
        // "89.9" is expected to be padded to two decimals with the dollar sign.
        assertEquals("$89.90", ui.alternateProducts[0].price)
        // The brand image URL is expected to end with the bare host of domainUrl.
        assertEquals(true, ui.alternateProducts[0].brandImageUrl!!.endsWith("/gadgets.example"))
    }
}
