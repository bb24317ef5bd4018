/*
 * Turns a stored onboarding styling JSON into the colors, drawables and text spans used by
 * onboarding screens, falling back to SDK resources wherever no styling applies. decoratorDto
 * reads the JSON from SdkConfig and caches the parse. v1Decorator narrows that result, and
 * colorStyling picks its light or dark palette from the night-mode setting. Every builder reads
 * colorStyling again on each call, so newly stored styling shows up on the next call. Hex strings
 * go through Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
 */
package app.quabeza.sdk.internal.ui.onboarding

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.VectorDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.UpdateAppearance
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import app.quabeza.sdk.R
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.data.SdkConfig

/**
 * The context supplies resources, the current uiMode and the package manager; drawables are built
 * on demand and not cached here.
 */
internal class OnboardingDecorator(
    private val context: Context,
) {
    /**
     * The lazy delegate asks Deps once, on first access, and keeps that instance for the life of
     * this decorator.
     */
    private val sdkConfig: SdkConfig by lazy { loadSdkConfig() }
    /**
     * Recomputed on every read, so it follows the current styling.
     */
    val appName: String get() = resolveAppName()
    /**
     * Holds the JSON string behind the cached field, so the getter can tell when the stored
     * styling has changed.
     */
    private var parsedJson: String? = null
    var decoratorDto: OnboardingDecoratorDto? = null
        get() {
            // The parse is cached per stored JSON, so a newly stored styling is parsed again. An
            // assigned value is kept until the stored JSON changes.
            val json = sdkConfig.onboardingStylingJson
            // A parse that yields null leaves the field null, so the next read parses the same
            // JSON again; for a null JSON the result stays null without calling the parser.
            if (field == null || json != parsedJson) {
                parsedJson = json
                field = json?.let { parseOnboardingDecorator(it) }
            }
            return field
        }

    /**
     * Null both when there is no styling and when the parsed decorator is not the V1 variant.
     */
    val v1Decorator: OnboardingDecoratorDto.OnboardingV1Decorator?
        get() = decoratorDto as? OnboardingDecoratorDto.OnboardingV1Decorator

    /**
     * Null without a V1 decorator. SYSTEM follows the device's night flag, DARK forces the dark
     * palette, and any other setting gets the light palette.
     */
    val colorStyling: OnboardingColorStyling?
        get() {
            return v1Decorator?.let {
                if (sdkConfig.nightModeConfiguration == QuabezaCSDK.NightModeConfiguration.SYSTEM) {
                    // uiMode also carries the UI type bits, so only the night bits are kept before
                    // the comparison.
                    val currentUiMode = context.resources.configuration.uiMode and UI_MODE_NIGHT_MASK
                    if (currentUiMode == UI_MODE_NIGHT_YES) {
                        it.uiModeStyling.darkStyling
                    } else {
                        it.uiModeStyling.lightStyling
                    }
                } else if (sdkConfig.nightModeConfiguration == QuabezaCSDK.NightModeConfiguration.DARK) {
                    it.uiModeStyling.darkStyling
                } else {
                    it.uiModeStyling.lightStyling
                }
            }
        }

    val primaryColor: Int
        get() {
            // The accent hex wins when present; otherwise the SDK's primary color resource is
            // used.
            return colorStyling?.accentColor?.let { color -> Color.parseColor(color.hex) }
                ?: ContextCompat.getColor(context, R.color.quabeza_sdk_primary)
        }

    val shadowColor: IllustrationShadowColor
        get() {
            // Masking with 0xFFFFFF drops the alpha byte so the color formats as six hex digits,
            // e.g. 0xFF1A2B3C becomes "#1A2B3C"; parseColor later reads six digits as fully
            // opaque.
            val hexShadow = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.quabeza_primary_500))
            return colorStyling?.illustrationShadowColor ?: IllustrationShadowColor(
                hex = hexShadow,
                radius = 44,
                point = OnboardingGradientColorCoordinate(
                    x = 0f,
                    y = 0f,
                ),
            )
        }

    /**
     * Yields a transparent ColorDrawable when the resource is missing or does not load as a
     * framework VectorDrawable. The tint comes from the styling's illustration tint, or else the
     * primary_500 resource.
     */
    fun createIllustration(): Drawable {
        AppCompatResources.getDrawable(context, R.drawable.quabeza_price_tag_illustration)?.let {
            if (it is VectorDrawable) {
                // Read once, so all branches shade with the same value.
                val shadowColor = shadowColor
                colorStyling?.illustrationTintColor?.let { colorDefinition ->
                    return when (colorDefinition) {
                        is OnboardingColor.GradientColor -> {
                            val width = it.intrinsicWidth
                            val height = it.intrinsicHeight

                            // Gradient points are fractions of the intrinsic size, e.g. width 200
                            // with startPoint.x 0.5 gives 100 px. They cover the whole bitmap,
                            // including the shadow inset.
                            val startX = width * colorDefinition.colors.startPoint.x
                            val startY = height * colorDefinition.colors.startPoint.y
                            val endX = width * colorDefinition.colors.endPoint.x
                            val endY = height * colorDefinition.colors.endPoint.y

                            // Colors and positions come from the same stop list, so their lengths
                            // match; LinearGradient throws IllegalArgumentException when it gets
                            // fewer than two colors.
                            val colors = colorDefinition.colors.stops.map {
                                Color.parseColor(it.hex)
                            }.toIntArray()
                            val positions = colorDefinition.colors.stops.map {
                                it.location
                            }.toFloatArray()

                            val shader = LinearGradient(
                                startX,
                                startY,
                                endX,
                                endY,
                                colors,
                                positions,
                                Shader.TileMode.CLAMP,
                            )
                            val paint = Paint().apply {
                                isAntiAlias = true
                                this.shader = shader
                                // The tint rectangle is drawn onto a fresh transparent bitmap,
                                // where DST_OVER simply lays the paint down.
                                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                            }
                            createShadowedDrawable(it, shadowColor, paint)
                        }

                        is OnboardingColor.SolidColor -> {
                            val paint = Paint().apply {
                                isAntiAlias = true
                                color = Color.parseColor(colorDefinition.hex)
                                xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                            }
                            createShadowedDrawable(it, shadowColor, paint)
                        }
                    }
                }
                // Used when the styling has no illustration tint.
                val paint = Paint().apply {
                    isAntiAlias = true
                    color = ContextCompat.getColor(context, R.color.quabeza_primary_500)
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                }
                return createShadowedDrawable(it, shadowColor, paint)
            }
        }

        return ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Returns a bitmap of the vector's intrinsic size: the illustration, filled with bitmapPaint
     * and clipped to its own shape, with a blurred outer shadow around it.
     */
    fun createShadowedDrawable(vectorDrawable: VectorDrawable, illustrationShadowColor: IllustrationShadowColor, bitmapPaint: Paint): BitmapDrawable {
        val shadowRadius = illustrationShadowColor.radius
        val width = vectorDrawable.intrinsicWidth
        val height = vectorDrawable.intrinsicHeight

        val illustrationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val illustrationCanvas = Canvas(illustrationBitmap)
        // Each side is inset by the shadow radius so the blur fits inside the same bitmap, e.g.
        // 300×300 with radius 44 draws the vector in 44..256. The radius must stay under half the
        // smaller side or the bounds become empty.
        vectorDrawable.setBounds(shadowRadius, shadowRadius, illustrationCanvas.width - shadowRadius, illustrationCanvas.height - shadowRadius)
        vectorDrawable.draw(illustrationCanvas)

        // Blurs outward by the shadow radius in the shadow's hex color. It is drawn with the
        // alpha-only bitmap from extractAlpha, so the paint color alone sets the shadow's color.
        val shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        shadowPaint.color = Color.parseColor(illustrationShadowColor.hex)
        shadowPaint.maskFilter = BlurMaskFilter(shadowRadius.toFloat(), BlurMaskFilter.Blur.OUTER)
        shadowPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)

        val shadowBitmap = Bitmap.createBitmap(illustrationBitmap.width, illustrationBitmap.height, Bitmap.Config.ARGB_8888)
        val shadowCanvas = Canvas(shadowBitmap)
        shadowCanvas.drawBitmap(illustrationBitmap.extractAlpha(), 0f, 0f, shadowPaint)

        // Holds the tint: a full-size rectangle painted with bitmapPaint's solid color or
        // gradient.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val tintCanvas = Canvas(bitmap)
        tintCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bitmapPaint)

        val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

        // The tint fills the whole canvas, then DST_IN keeps it only where the illustration bitmap
        // has alpha, which cuts the fill to the vector's outline.
        shadowCanvas.drawBitmap(bitmap, 0f, 0f, null)
        shadowCanvas.drawBitmap(illustrationBitmap, 0f, 0f, maskPaint)
        // Draws the blurred outline again with DST_ATOP, adding the shadow around the tinted
        // shape.
        shadowCanvas.drawBitmap(illustrationBitmap.extractAlpha(), 0f, 0f, shadowPaint)
        // Passing resources lets the drawable scale the bitmap by screen density.
        return BitmapDrawable(context.resources, shadowBitmap)
    }

    /**
     * textWidth is the pixel span a gradient stretches across; solid colors ignore it.
     */
    fun applyPrimaryButtonTextColor(text: CharSequence, textWidth: Int): CharSequence {
        return applyColorSpan(colorStyling?.primaryButtonTextColor, text, textWidth)
    }

    fun applyTertiaryButtonTextColor(text: CharSequence, textWidth: Int): CharSequence {
        return applyColorSpan(colorStyling?.tertiaryButtonTextColor, text, textWidth)
    }

    fun applySecondaryButtonTextColor(text: CharSequence, textWidth: Int): CharSequence {
        return applyColorSpan(colorStyling?.secondaryButtonTextColor, text, textWidth)
    }

    fun createNeutralButtonDrawable(width: Int, height: Int): Drawable {
        // getDrawable returns null when the resource cannot be loaded, and !! then throws
        // NullPointerException.
        val content = AppCompatResources.getDrawable(context, R.drawable.quabeza_selector_neutral_button)!!
        // The corner radius comes from the secondary-button shape styling, else 16 pixels;
        // RoundRectShape reads its radii in pixels.
        return createRippleDrawable(
            onboardingColor = colorStyling?.secondaryButtonBackgroundColor,
            cornerRadius = v1Decorator?.shapeStyling?.secondaryButtonCornerRadius?.toFloat() ?: 16f,
            width = width,
            height = height,
            defaultDrawable = content,
        )
    }

    fun createGradientButtonDrawable(width: Int, height: Int): Drawable {
        val content = AppCompatResources.getDrawable(context, R.drawable.quabeza_selector_gradient_orange_red_button)!!
        // Same construction as the neutral button, but it reads the primary-button background and
        // corner radius.
        return createRippleDrawable(
            onboardingColor = colorStyling?.primaryButtonBackgroundColor,
            cornerRadius = v1Decorator?.shapeStyling?.primaryButtonCornerRadius?.toFloat() ?: 16f,
            width = width,
            height = height,
            defaultDrawable = content,
        )
    }

    /**
     * width and height only place gradient endpoints; the drawable itself sizes to whatever bounds
     * the view gives it.
     */
    fun createRippleDrawable(
        onboardingColor: OnboardingColor?,
        cornerRadius: Float,
        width: Int,
        height: Int,
        defaultDrawable: Drawable,
    ): Drawable {
        val content = if (onboardingColor != null) {
            when (onboardingColor) {
                is OnboardingColor.GradientColor -> {
                    val colors = onboardingColor.colors.stops.map {
                        Color.parseColor(it.hex)
                    }.toIntArray()
                    val positions = onboardingColor.colors.stops.map {
                        it.location
                    }.toFloatArray()

                    // Endpoints are fractions of the button size, e.g. width 300 with endPoint.x 1
                    // gives x = 300.
                    val startX = width * onboardingColor.colors.startPoint.x
                    val startY = height * onboardingColor.colors.startPoint.y
                    val endX = width * onboardingColor.colors.endPoint.x
                    val endY = height * onboardingColor.colors.endPoint.y

                    val shader = LinearGradient(
                        startX,
                        startY,
                        endX,
                        endY,
                        colors,
                        positions,
                        Shader.TileMode.CLAMP,
                    )
                    // The eight outer radii are x/y pairs for each corner, starting at top-left
                    // and going clockwise; null inset and inner radii give a solid rounded
                    // rectangle.
                    ShapeDrawable(
                        RoundRectShape(
                            floatArrayOf(
                                // 8 total values
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                            ),
                            null,
                            null,
                        ),
                    ).apply { paint.shader = shader }
                }

                is OnboardingColor.SolidColor -> {
                    ShapeDrawable(
                        RoundRectShape(
                            floatArrayOf(
                                // 8 total values
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                                cornerRadius,
                            ),
                            null,
                            null,
                        ),
                    ).apply {
                        paint.color = Color.parseColor(onboardingColor.hex)
                    }
                }
            }
        } else {
            // The default selector is used as it is, so cornerRadius has no effect here.
            defaultDrawable
        }

        val colorStateList = ColorStateList.valueOf(Color.parseColor("#33000000")) //20%
        // With a null mask, the ripple is confined to the content layer's drawn area.
        return RippleDrawable(colorStateList, content, null)
    }

    /**
     * A null color returns the same text instance. Otherwise a new SpannableString gets one span
     * across the whole text, so any spans already on the text are copied into it.
     */
    fun applyColorSpan(
        onboardingColor: OnboardingColor?,
        text: CharSequence,
        textWidth: Int,
    ): CharSequence {
        onboardingColor?.let { textColor ->
            when (textColor) {
                is OnboardingColor.GradientColor -> {
                    val colors = textColor.colors.stops.map {
                        Color.parseColor(it.hex)
                    }.toIntArray()
                    val positions = textColor.colors.stops.map {
                        it.location
                    }.toFloatArray()

                    val spannable = SpannableString(text)
                    // The gradient runs horizontally from x 0 to textWidth; with CLAMP, glyphs
                    // past that width take the last stop's color.
                    val colorSpan = GradientSpan(
                        width = textWidth,
                        gradientColors = colors,
                        positions = positions,
                    )

                    spannable.setSpan(colorSpan, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return spannable
                }

                is OnboardingColor.SolidColor -> {
                    val spannable = SpannableString(text)
                    val colorSpan = ForegroundColorSpan(Color.parseColor(textColor.hex))

                    spannable.setSpan(colorSpan, 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    return spannable
                }
            }
        }
        return text
    }

    /**
     * As an UpdateAppearance style it changes only how glyphs are drawn, not their measurement. A
     * new shader is built on every draw-state update, starting at x 0 of the paint's coordinate
     * space.
     */
    class GradientSpan(
        private val width: Int,
        private val gradientColors: IntArray,
        private val positions: FloatArray,
    ) : CharacterStyle(), UpdateAppearance {
        override fun updateDrawState(paint: TextPaint) {
            val linearGradient = LinearGradient(0f, 0f, width.toFloat(), 0f, gradientColors, positions, Shader.TileMode.CLAMP)
            paint.shader = linearGradient
        }
    }

    /**
     * Called once, through the lazy sdkConfig delegate.
     */
    private fun loadSdkConfig(): SdkConfig {
        return Deps.sdkConfig
    }

    private fun resolveAppName(): String {
        // An empty programName falls back to the application label.
        return v1Decorator?.content?.programName?.takeIf { it.isNotEmpty() }
            ?: context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
