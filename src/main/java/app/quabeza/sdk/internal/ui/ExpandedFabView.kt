/*
 * Builds the expanded floating-button popup as a Compose view and returns it to the caller.
 * createView reads the popup's values out of PopupViewData, filling in defaults for some missing
 * entries. It then creates coupon, best-price and alternate-products view models in this object's
 * own ViewModelStore and passes them, along with the caller's callbacks, to ExpandedFabContent.
 * The store is cleared when the view leaves the window, so the view models last only as long as
 * the popup.
 */
package app.quabeza.sdk.internal.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.domain.model.Coupon
import app.quabeza.sdk.internal.domain.model.ProductComparison
import app.quabeza.sdk.internal.domain.model.ProductSearch
import app.quabeza.sdk.internal.ui.compose.SdkTheme
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsViewModel
import app.quabeza.sdk.internal.ui.viewmodel.AlternateProductsViewModelFactory
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceViewModel
import app.quabeza.sdk.internal.ui.viewmodel.BestPriceViewModelFactory
import app.quabeza.sdk.internal.ui.viewmodel.CouponsViewModel
import app.quabeza.sdk.internal.ui.viewmodel.CouponsViewModelFactory

/**
 * Acts as its own ViewModelStoreOwner, so the popup's view models are kept apart from the host
 * screen's store.
 */
class ExpandedFabView(private val context: Context) : ViewModelStoreOwner {
	/**
	 * Holds the most recently inflated view; each createView call replaces it.
	 */
	private var composeView: View? = null

	override val viewModelStore = ViewModelStore()

	fun createView(
		data: PopupViewData,
		bottomPadding: Int,
		onAction: (Any?) -> Unit,
		dismissAction: () -> Unit,
		closeAction: () -> Unit,
	): View {
		// Inflated with a null parent, so no parent layout params are applied; the later cast
		// requires the layout's root to be a ComposeView, otherwise it throws ClassCastException.
		composeView = LayoutInflater.from(context).inflate(R.layout.quabeza_compose_view, null)

		// Missing entries fall back to an empty url, an empty coupon list, an empty program name
		// and the COUPONS tab; the remaining values may stay null and are passed on as is. The
		// List and function-type casts are unchecked, so a wrong element type fails only when it
		// is used.
		val url: String = data.get(PopupViewData.PopupViewDataType.CURRENT_URL) as String? ?: ""
		val couponList: List<Coupon> =
			data.get(PopupViewData.PopupViewDataType.COUPON_LIST) as List<Coupon>?
				?: emptyList()
		val programName =
			data.get(PopupViewData.PopupViewDataType.PROGRAM_NAME) as String? ?: ""
		val defaultTab =
			data.get(PopupViewData.PopupViewDataType.SELECTED_TAB) as DefaultTab?
				?: DefaultTab.COUPONS
		val productInfo =
			data.get(PopupViewData.PopupViewDataType.PRODUCT_INFO) as ProductInfo?
		val pageInfo =
			data.get(PopupViewData.PopupViewDataType.PAGE_INFO) as PageInfoResult?
		val productComparison =
			data.get(PopupViewData.PopupViewDataType.PRODUCT_COMPARISON) as ProductComparison?
		val dataCallback =
			data.get(PopupViewData.PopupViewDataType.FAB_DATA_CALLBACK) as ((Any?) -> Unit)?
		val productSearch =
			data.get(PopupViewData.PopupViewDataType.PRODUCT_SEARCH) as ProductSearch?

		// Get the ComposeView
		val composeView = this.composeView as ComposeView
		// The view models end with the popup: their scopes are cancelled once the view is removed.
		composeView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
			override fun onViewAttachedToWindow(v: View) {}
			override fun onViewDetachedFromWindow(v: View) = viewModelStore.clear()
		})

		// Attach the context's lifecycle and saved-state owners to the view tree
		composeView.setViewTreeLifecycleOwner(Deps.context as? LifecycleOwner)
		composeView.setViewTreeSavedStateRegistryOwner(
			Deps.context as? SavedStateRegistryOwner
		)

		// Set the Compose content
		composeView.setContent {
			// With this as owner, viewModel returns the same instance on recomposition until the
			// store is cleared, so the factory arguments only matter on first creation.
			val couponsViewModel: CouponsViewModel = viewModel(
				viewModelStoreOwner = this,
				factory = CouponsViewModelFactory(couponList),
			)
			// remember keyed on the view model keeps one function reference per instance, and
			// rememberUpdatedState lets the onStart lambda below call the latest reference without
			// being re-registered.
			val couponOnStart: () -> Unit = remember(couponsViewModel) { couponsViewModel::updateBrandFromCoupons }
			val currentCouponOnStart = rememberUpdatedState(couponOnStart)
			// Coupon clicks handling
			val onCouponsListCouponClick = remember(couponsViewModel) { couponsViewModel::onCouponClick }
			val currentOnCouponClick = rememberUpdatedState(newValue = onCouponsListCouponClick)

			val bestPriceViewModel: BestPriceViewModel = viewModel(
				viewModelStoreOwner = this,
				factory = BestPriceViewModelFactory(
					url,
					productComparison,
					productInfo,
					couponList
				),
			)
			// Best price clicks handling
			val onBestPriceCouponClick =
				remember(bestPriceViewModel) { bestPriceViewModel::onCouponClick }
			val currentOnBestPriceCouponClick = rememberUpdatedState(onBestPriceCouponClick)
			val bestPriceOnStart: () -> Unit =
				remember(bestPriceViewModel) { bestPriceViewModel::onStart }
			val currentBestPriceOnStart = rememberUpdatedState(bestPriceOnStart)

			val alternateProductsViewModel: AlternateProductsViewModel = viewModel(
				viewModelStoreOwner = this,
				factory = AlternateProductsViewModelFactory(pageInfo, dataCallback, productSearch),
			)
			val alternativesOnStart: () -> Unit =
				remember(alternateProductsViewModel) { alternateProductsViewModel::onStart }
			val currentAlternateProductsOnStart =
				rememberUpdatedState(alternativesOnStart)
			val onAlternatesTabShown: () -> Unit =
				remember(alternateProductsViewModel) { alternateProductsViewModel::loadData }
			val currentFetchAlternateProductsData =
				rememberUpdatedState(onAlternatesTabShown)

			// The click handlers are passed as State holders, not plain functions, so the content
			// reads the current value each time it is used.
			SdkTheme {
				ExpandedFabContent(
					defaultTab,
					couponsViewModel,
					bestPriceViewModel,
					alternateProductsViewModel,
					programName,
					bottomPadding,
					onAction,
					currentOnCouponClick,
					currentOnBestPriceCouponClick,
					closeAction,
					dismissAction,
					currentFetchAlternateProductsData
				)
			}
			// On start, the best-price, coupon and alternate-products start steps run in that
			// order, each read from its State at the time of the call.
			RegisterLifecycleCallback(
				onStart = {
					currentBestPriceOnStart.value.invoke()
					currentCouponOnStart.value.invoke()
					currentAlternateProductsOnStart.value.invoke()
				},
			)
		}
		// Returns the same ComposeView that is stored in the field.
		return composeView
	}
}
