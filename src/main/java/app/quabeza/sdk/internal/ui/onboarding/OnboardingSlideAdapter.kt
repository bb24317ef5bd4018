/*
 * Shows onboarding slides in a RecyclerView. Each slide's layout resource id doubles as its view
 * type, so holders are inflated straight from that id, while binding is chosen by adapter position
 * rather than by layout. The first slide shows the app icon, name, a close button and a privacy
 * policy link opened through openUrl. The second wires a details button whose text is re-decorated
 * on every layout pass, and the third and fourth fill in settings steps using the app label. Taps
 * are reported to the listener as the slide index plus the tapped view's id, and the decorator and
 * SDK config are fetched lazily from Deps on first use.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps

import com.google.android.material.textview.MaterialTextView

internal class OnboardingSlideAdapter(
    private val slides: List<OnboardingSlide>,
    private val listener: OnSlideButtonTapListener,
) : RecyclerView.Adapter<OnboardingSlideAdapter.SlideViewHolder>() {

    private val decorator by lazy { provideDecorator() }

    private val sdkConfig by lazy { provideSdkConfig() }

    override fun getItemCount(): Int = slides.size

    /**
     * Slides that share a layout id also share a view type, so their holders can be recycled for
     * one another.
     */
    override fun getItemViewType(position: Int): Int = slides[position].layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlideViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is a layout resource id, so it is inflated directly; attachToRoot is false
        // because RecyclerView adds the view itself.
        val view = inflater.inflate(viewType, parent, false)
        return SlideViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlideViewHolder, position: Int) {
        val view = holder.itemView

        // Positions that match none of the four indices get no binding at all.
        when (position) {
            OnboardingSlideIndex.FIRST.index -> bindFirstSlide(view.context, view)
            OnboardingSlideIndex.SECOND.index -> bindSecondSlide(view, position)
            // Both positions use one routine, which branches again on the position to pick its
            // view ids.
            OnboardingSlideIndex.THIRD.index, OnboardingSlideIndex.FORTH.index ->
                bindThirdOrFourthSlide(view.context, view, position)
        }
    }

    // ---- slide binding ------------------------------------------------------

    private fun bindFirstSlide(context: Context, view: View) {
        view.findViewById<ImageView>(R.id.onboarding_imageView)
            ?.setImageDrawable(context.packageManager.getApplicationIcon(context.packageName))

        view.findViewById<TextView>(R.id.first_slide_title_textView)
            ?.text = decorator.appName

        // The close tap always reports the FIRST index, together with the id of the clicked view.
        view.findViewById<ImageView>(R.id.onboarding_close_imageView)
            ?.setOnClickListener { listener.onSlideButtonTap(OnboardingSlideIndex.FIRST.index, it.id) }

        // The underline comes from the paint flag, not from spanned text. A tap opens the privacy
        // policy URL, and a failed open does nothing visible here.
        view.findViewById<MaterialTextView>(R.id.onboarding_privacy_policy_textView)
            .apply {
                paint.isUnderlineText = true
                setOnClickListener {
                    openUrl(context, url = sdkConfig.privacyPolicyUrl)
                }
            }
    }

    private fun bindSecondSlide(view: View, slidePosition: Int) {
        view.findViewById<Button>(R.id.moreDetails_button)?.apply {
            // A recycled holder keeps its listener in the tag; it is replaced, not added again.
            (getTag(R.id.moreDetails_button) as? ViewTreeObserver.OnGlobalLayoutListener)
                ?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
            // The listener captures this button and runs again after every global layout of the
            // tree.
            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { refreshDecoratedText(this) }
            // Keyed by the button's own id, so the next bind of this recycled view can find and
            // remove it.
            setTag(R.id.moreDetails_button, layoutListener)
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            // Reports the bound position, not a fixed index, with the button's id.
            setOnClickListener { listener.onSlideButtonTap(slidePosition, id) }
        }

        // The decorator's app name fills the format argument.
        view.findViewById<TextView>(R.id.body1_textView).text =
            view.context.getString(R.string.quabeza_onboarding_your_data_is_used, decorator.appName)
    }

    private fun refreshDecoratedText(button: Button) {
        // The decorated text depends on the button's current width, so it is rebuilt on every layout pass.
        button.text = decorator.applyTertiaryButtonTextColor(button.text, button.width)
    }

    private fun bindThirdOrFourthSlide(context: Context, view: View, slidePosition: Int) {
        val applicationInfo = context.applicationInfo
        // This manifest label is used for every text on these two slides, unlike the decorator's
        // appName on the first two.
        val applicationLabel =
            applicationInfo.loadLabel(context.packageManager).toString()

        val titleLabel: TextView?
        val firstStepLabel: TextView?
        val secondStepLabel: TextView?

        if (slidePosition == OnboardingSlideIndex.THIRD.index) {
            titleLabel = view.findViewById(R.id.third_slide_title_textView)
            firstStepLabel = view.findViewById(R.id.third_slide_first_textView)
            secondStepLabel = view.findViewById(R.id.third_slide_second_textView)

            view.findViewById<ImageView>(R.id.appIcon_imageView)?.setImageDrawable(
                context.packageManager.getApplicationIcon(context.packageName),
            )
            view.findViewById<TextView>(R.id.appName_textView)?.text = applicationLabel

            val numberView = view.findViewById<TextView>(R.id.firstNumber_textView)
            // The step number sits on an oval filled with the primary color; the third slide
            // colors the first number, the fourth the second.
            numberView.background = ShapeDrawable(OvalShape()).apply {
                paint.color = decorator.primaryColor
            }
        } else {
            titleLabel = view.findViewById(R.id.forth_slide_title_textView)
            firstStepLabel = view.findViewById(R.id.forth_slide_first_textView)
            secondStepLabel = view.findViewById(R.id.forth_slide_second_textView)

            view.findViewById<TextView>(R.id.top_appName_textView)?.text = applicationLabel
            view.findViewById<TextView>(R.id.bottom_appName_textView)?.text =
                context.getString(R.string.quabeza_onboarding_use_app, applicationLabel)

            val numberView = view.findViewById<TextView>(R.id.secondNumber_textView)
            numberView.background = ShapeDrawable(OvalShape()).apply {
                paint.color = decorator.primaryColor
            }
        }

        titleLabel?.text = context.getString(
            R.string.quabeza_onboarding_enable_publisher_in_settings,
            applicationLabel,
        )
        // The string resource carries HTML markup, parsed in legacy mode into styled text.
        firstStepLabel?.text = Html.fromHtml(
            context.getString(
                R.string.quabeza_onboarding_tap_downloaded_apps_to_find,
                applicationLabel,
            ),
            Html.FROM_HTML_MODE_LEGACY,
        )
        secondStepLabel?.text = Html.fromHtml(
            context.getString(
                R.string.quabeza_onboarding_toggle_on_to_activate,
                applicationLabel,
            ),
            Html.FROM_HTML_MODE_LEGACY,
        )
    }

    private fun openUrl(context: Context, url: String): Boolean {
        // A parse failure returns false without building or launching anything.
        val parsedUri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
        val intent = Intent(Intent.ACTION_VIEW, parsedUri).apply {
            // BROWSABLE limits matches to activities that accept links opened from a browser.
            addCategory(Intent.CATEGORY_BROWSABLE)
            // Required when the caller passed the application context (not Activity).
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // API 33 and above need the ResolveInfoFlags overload; older versions take int flags. Both
        // ask with no flags.
        val resolvable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager
                .resolveActivity(intent, PackageManager.ResolveInfoFlags.of(0L)) != null
        } else {
            context.packageManager.resolveActivity(intent, 0) != null
        }

        // Returns false without launching when no activity can handle the intent.
        if (!resolvable) return false

        // startActivity can still throw ActivityNotFoundException after resolving, so that case
        // also yields false.
        return try {
            context.startActivity(intent)
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
    }

    /**
     * Holds no view references; every bind looks views up on itemView.
     */
    inner class SlideViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Gives the lazy fields a single place that names their source.
         */
        private fun provideDecorator() = Deps.onboarding
        private fun provideSdkConfig() = Deps.sdkConfig
    }
}
