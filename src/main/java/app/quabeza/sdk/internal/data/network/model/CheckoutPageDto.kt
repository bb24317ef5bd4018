package app.quabeza.sdk.internal.data.network.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Checkout page settings of one brand domain; pages whose URL matches urlRegexToExclude are left out.
 */
@Serializable
internal data class CheckoutPageDto(
    @SerialName("checkout_hub_spot_position_x")
    val checkoutHubSpotPositionX: Int,
    @SerialName("checkout_hub_spot_position_y")
    val checkoutHubSpotPositionY: Int,
    val domain: String,
    @SerialName("url_regex_to_exclude")
    val urlRegexToExclude: String,
    @SerialName("hard_reload_after_checkout_modal")
    val hardReloadAfterCheckoutModal: Boolean,
    @SerialName("hard_reload_after_checkout_modal_only_coupon")
    val hardReloadAfterCheckoutModalOnlyCoupon: Boolean,
    @SerialName("personal_details_next_button_css_selector")
    val personalDetailsNextButtonCssSelector: String,
    @SerialName("personal_details_where_hear_about_us_checkbox_xpath")
    val personalDetailsWhereHearAboutUsCheckboxXpath: String,
    @SerialName("personal_details_first_name_input_css_selector")
    val personalDetailsFirstNameInputCssSelector: String,
    @SerialName("hubspot_submit_button_css_selector")
    val hubspotSubmitButtonCssSelector: String,
    @SerialName("hubspot_where_hear_about_us_checkbox_xpath")
    val hubspotWhereHearAboutUsCheckboxXpath: String,
    @SerialName("hubspot_submit_button_css_selector_text")
    val hubspotSubmitButtonCssSelectorText: String,
)
