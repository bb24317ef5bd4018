/*
 * Draws a floating button made of a round gradient icon stuck to one screen edge, with a
 * translucent pill of caller content beside it that collapses after a delay. A remembered
 * Animatable factor goes from 1 to 0, and the pill's height and width are scaled by it, never
 * below minSize. When the animation ends, shrinkAnimationDone switches the outer box from full
 * width to a fixed width around the circle. The callback fires only after that collapsed box has
 * been measured. Layout sizes are recorded through onGloballyPositioned, so the first frame of
 * each phase is laid out before the measured widths are known.
 */
package app.quabeza.sdk.internal.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import app.quabeza.sdk.R

@Composable
fun FabWithShrinkingContent(
    isExpanded: Boolean = false,
    fabHeight: Dp = FabConstants.fabSize,
    fabDisplayContent: @Composable (BoxScope.(Modifier, FabStickEdge, PaddingValues) -> Unit),
    visible: Boolean = true,
    wrapContent: Boolean = false,
    stickEdge: FabStickEdge = FabStickEdge.End,
    onShrinkingFinished: () -> Unit,
    minSize: Dp = FabConstants.fabSize,
) {
    val density = LocalDensity.current

    // One edge padding serves three uses: the circle's padding, the outer height sum and the
    // collapsed width sum.
    val padding = when (stickEdge) {
        FabStickEdge.Start -> FabConstants.startEdgePadding
        FabStickEdge.End -> FabConstants.endEdgePadding
    }

    // 1 means fully expanded and 0 means collapsed. The value is read during composition, so each
    // animation frame recomposes the sizes below.
    val shrinkAnimationFactor = remember { Animatable(1f) }

    var shrinkAnimationDone by remember { mutableStateOf(false) }

    // This is recomputed on every recomposition, so it turns true on the first frame after the
    // delay and stays true at 0. From then on the pill content is dropped and the pill is aligned
    // to the bottom.
    var isShrinking = shrinkAnimationFactor.value != 1f
    if (visible) {
        // The constant key starts the animation once per entry into composition. Recompositions do
        // not restart it, but hiding and showing again does, with the full 2000ms delay.
        LaunchedEffect(0f) {
            shrinkAnimationFactor.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 200,
                    delayMillis = 2000,
                    easing = LinearEasing
                )
            )
            shrinkAnimationDone = true
        }
    } else {
        // When hidden, the layout jumps straight to its collapsed state with no animation. The
        // state is written during composition, which triggers an immediate recomposition.
        shrinkAnimationDone = true
        isShrinking = false
    }

    // 0.dp means the collapsed box has not been measured yet. It gates the callback below.
    var collapsedBoxWidth by remember { mutableStateOf(0.dp) }
    // This is the outer box's full width before collapsing. The non-wrapping pill width scales
    // from it.
    var initialShrinkWidth by remember { mutableStateOf(0.dp) }
    // The callback waits until the collapsed box has been laid out, because collapsedBoxWidth is
    // set only by the onGloballyPositioned in the collapsed branch. Keying on shrinkAnimationDone
    // makes it fire once.
    if (shrinkAnimationDone && collapsedBoxWidth != 0.dp) {
        LaunchedEffect(shrinkAnimationDone) {
            onShrinkingFinished()
        }
    }

    // The default height grows by the vertical edge padding around minSize. Any other fabHeight is
    // used as given, with no padding added.
    val boxHeightModifier = Modifier.height(
        if (fabHeight == FabConstants.fabSize)
            padding.calculateTopPadding().plus(minSize)
                .plus(padding.calculateBottomPadding())
        else
            fabHeight
    )

    // Once collapsed, the width is minSize plus the horizontal edge padding, with an extra 4dp gap
    // on the side facing inward. The end and left sums equal end and start because layout
    // direction is fixed to Ltr.
    val boxWidthModifier: Modifier = if (shrinkAnimationDone) {
        when (stickEdge) {
            FabStickEdge.Start -> Modifier
                .padding(end = 4.dp)
                .width(
                    minSize + padding.calculateEndPadding(LayoutDirection.Ltr) + padding.calculateLeftPadding(
                        LayoutDirection.Ltr
                    )
                )

            FabStickEdge.End -> Modifier
                .padding(start = 4.dp)
                .width(
                    minSize + padding.calculateStartPadding(LayoutDirection.Ltr) + padding.calculateRightPadding(
                        LayoutDirection.Ltr
                    )
                )
        }.then(
            Modifier.onGloballyPositioned {
                // Measuring this box fulfils the second condition of the callback check.
                collapsedBoxWidth = with(density) { it.size.width.toDp() }
            }
        )
    } else {
        // Before collapsing, the box spans the available width so that the pill can start from the
        // full width.
        Modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                initialShrinkWidth = with(density) { it.size.width.toDp() }
            }
    }
    Box(
        modifier = boxWidthModifier then boxHeightModifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Width measured once while the content wraps itself
        var wrappedContentWidth by remember { mutableStateOf(0.dp) }
        // The pill is the shrinking content area. Its height is the padded fabHeight times the
        // factor, floored at minSize, and becomes 0 once collapsed.
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .align(
                    when (stickEdge) {
                        // Bottom alignment while shrinking keeps the shrinking pill level with the
                        // circle, which also sits at the bottom.
                        FabStickEdge.Start -> if (isShrinking)
                            Alignment.BottomStart
                        else
                            Alignment.CenterStart

                        FabStickEdge.End -> if (isShrinking)
                            Alignment.BottomEnd
                        else
                            Alignment.CenterEnd
                    }

                )
                .height(
                    if (shrinkAnimationDone)
                        0.dp
                    else
                        max(
                            padding.calculateTopPadding().plus(
                                fabHeight
                            )
                                .plus(padding.calculateBottomPadding())
                                .times(shrinkAnimationFactor.value),
                            minSize
                        )
                )
                .background(
                    ExtendedTheme.colors.surface.copy(alpha = 0.85f),
                    RoundedCornerShape(40.dp)
                )
                .then(
                    if (wrapContent)
                        if (wrappedContentWidth == 0.dp)
                            Modifier.wrapContentWidth().onGloballyPositioned {
                                // The width is captured only while it is still 0.dp. After that
                                // the branch switches to a fixed width, so the measurement happens
                                // once, for example 200dp. At factor 0.25 that becomes max(50dp,
                                // minSize).
                                wrappedContentWidth = with(density) { it.size.width.toDp() }
                            }
                        else
                            Modifier.width(
                                if (shrinkAnimationDone)
                                    0.dp
                                else
                                    max(
                                        wrappedContentWidth.times(
                                            shrinkAnimationFactor.value
                                        ),
                                        minSize
                                    )
                            )
                    else
                        Modifier.width(
                            if (shrinkAnimationDone)
                                0.dp
                            else
                                max(
                                    initialShrinkWidth.times(
                                        shrinkAnimationFactor.value
                                    ),
                                    minSize
                                )
                        )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Content is composed only while the factor is exactly 1, so the pill shrinks empty.
            // Before measurement, initialShrinkWidth is 0 and the pill width falls back to
            // minSize.
            if (!isShrinking)
                fabDisplayContent(
                    Modifier,
                    stickEdge,
                    when (stickEdge) {
                        // The padding on the edge side reserves minSize plus 12dp so that content
                        // does not sit under the circle.
                        FabStickEdge.Start -> PaddingValues(
                            start = 12.dp + minSize, end = 24.dp
                        )

                        FabStickEdge.End -> PaddingValues(
                            start = 24.dp, end = 12.dp + minSize
                        )
                    }
                )
        }
        // The circle's backing sits at the bottom corner on the stick edge. Its background is flat
        // against the screen edge, rounded on the inward side, and transparent while expanded.
        Box(
            modifier = Modifier
                .align(
                    when (stickEdge) {
                        FabStickEdge.Start -> Alignment.BottomStart
                        FabStickEdge.End -> Alignment.BottomEnd
                    }
                )
                .background(
                    if (isExpanded) Color.Transparent else ExtendedTheme.colors.surface.copy(alpha = 0.85f),
                    when (stickEdge) {
                        // Flat on the left and rounded on the right, for a button stuck to the
                        // start edge.
                        FabStickEdge.Start -> RoundedCornerShape(
                            topStart = 0.dp,
                            topEnd = 100.dp,
                            bottomEnd = 100.dp,
                            bottomStart = 0.dp
                        )

                        // Mirror image of the start shape, rounded on the left.
                        FabStickEdge.End -> RoundedCornerShape(
                            topStart = 100.dp,
                            topEnd = 0.dp,
                            bottomEnd = 0.dp,
                            bottomStart = 100.dp
                        )
                    }
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Holds the circle's measured pixel size for the gradient's end point. It is 0x0 on
            // the first frame, until onGloballyPositioned writes it and triggers a recomposition.
            var size by remember {
                mutableStateOf(IntSize(0, 0))
            }
            // The circle is fully opaque while expanded or before collapsing. Afterwards it dims
            // to 0.85, matching the pill's alpha.
            val fabAlpha = if (isExpanded || !shrinkAnimationDone) 1f else 0.85f
            // The height is minSize and the aspect ratio is 1, so the circle is minSize square
            // inside the edge padding. The gradient runs diagonally to 95% of the measured width
            // and the full measured height.
            Box(
                modifier = Modifier
                    .padding(padding)
                    .height(minSize)
                    .aspectRatio(1f)
                    .onGloballyPositioned { size = it.size }
                    .background(
                        brush = Brush.linearGradient(
                            0.0f to Color(
                                0.09f,
                                0.08f,
                                0.19f,
                                fabAlpha
                            ),
                            0.05f to Color(
                                0.18f,
                                0.16f,
                                0.39f,
                                fabAlpha
                            ),
                            0.22f to Color(
                                0.32f,
                                0.29f,
                                0.67f,
                                fabAlpha
                            ),
                            0.61f to Color(
                                0.0f,
                                0.77f,
                                0.80f,
                                fabAlpha
                            ),
                            start = Offset(-0.04f, 0.07f),
                            end = Offset(0.95f * size.width, 1f * size.height)
                        ),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // A null content description means accessibility services skip the icon.
                Icon(
                    painter = painterResource(R.drawable.quabeza_discount_fire_icon),
                    null,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        }
    }
}
