package app.quabeza.sdk.internal.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.quabeza.sdk.R
import app.quabeza.sdk.internal.Deps
import app.quabeza.sdk.internal.ui.PopupViewData.PopupViewDataType
import app.quabeza.sdk.internal.ui.compose.FabConstants
import app.quabeza.sdk.internal.ui.compose.FabStickEdge
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Base of the FAB popups: an overlay window that hosts the Compose content of the subclass, opens
 * the panel on a tap, and can be dragged. A drop sticks it to the nearer screen edge and stores
 * its position, or removes it when dropped on the dismiss target.
 */
@Suppress("ViewConstructor")
abstract class QuabezaFabView(context: Context) : FrameLayout(context) {

    private var movement = FabMovement()
    private val fabContent = mutableStateOf<@Composable () -> Unit>({})

    private lateinit var popupViewData: PopupViewData
    private lateinit var windowParams: WindowManager.LayoutParams
    private lateinit var windowManager: WindowManager
    private var onAction: (Any?) -> Unit = {}
    private var showDismissOverlay: (Boolean) -> Unit = {}
    private var onDismiss: () -> Unit = {}

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0
    private var startY = 0

    private val screenWidth: Int
        get() = resources.displayMetrics.widthPixels

    abstract fun buildFabContent(
        isMoving: Boolean,
        fabStickEdge: FabStickEdge,
        popupViewData: PopupViewData,
        onShrinkingFinished: () -> Unit
    ): @Composable () -> Unit

    /**
     * Wrap-size overlay at the stored FAB position. The stored x only picks the edge (-1, the
     * default, is the end edge); a missing y puts the FAB at two thirds of the screen height.
     */
    fun createLayoutParams(windowManager: WindowManager, data: PopupViewData): WindowManager.LayoutParams {
        val position = data.get(PopupViewDataType.FAB_POSITION_DATA) as FabPositionData?
        val edge = if (position != null && position.x >= 0 && position.x < screenWidth / 2) {
            FabStickEdge.Start
        } else {
            FabStickEdge.End
        }
        movement = FabMovement(fabStickEdge = edge)
        return WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = edgeGravity(edge)
            x = 0
            y = position?.y?.takeIf { it >= 0 } ?: (resources.displayMetrics.heightPixels * 2 / 3)
        }
    }

    fun createFabMessageView(
        data: PopupViewData,
        layoutParams: WindowManager.LayoutParams,
        windowManager: WindowManager,
        onDisplay: () -> Unit,
        onAction: (Any?) -> Unit,
        showDismissOverlay: (Boolean) -> Unit,
        onDismiss: () -> Unit
    ): View {
        popupViewData = data
        windowParams = layoutParams
        this.windowManager = windowManager
        this.onAction = onAction
        this.showDismissOverlay = showDismissOverlay
        this.onDismiss = onDismiss

        val composeView = LayoutInflater.from(context).inflate(R.layout.quabeza_fab_popup, this, false) as ComposeView
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
        // Set on the window's root view, where Compose looks for them.
        setViewTreeSavedStateRegistryOwner(Deps.context as SavedStateRegistryOwner)
        setViewTreeLifecycleOwner(Deps.context as LifecycleOwner)
        composeView.setContent { fabContent.value() }
        addView(composeView)
        rebuildContent()

        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                removeOnAttachStateChangeListener(this)
                onDisplay()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
        return this
    }

    private fun rebuildContent() {
        fabContent.value = buildFabContent(movement.isMoving, movement.fabStickEdge, popupViewData, ::rebuildContent)
    }

    // Every touch is the FAB's own: a tap or a drag of the whole window.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                startX = if (movement.fabStickEdge == FabStickEdge.End) screenWidth - width - windowParams.x else windowParams.x
                startY = windowParams.y
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                if (!movement.isMoving && hypot(dx, dy) > touchSlop) {
                    movement = movement.copy(isMoving = true)
                    // While moving, the window is placed from the screen's start edge.
                    windowParams.gravity = Gravity.TOP or Gravity.START
                    showDismissOverlay(true)
                    rebuildContent()
                }
                if (movement.isMoving) {
                    windowParams.x = startX + dx.toInt()
                    windowParams.y = startY + dy.toInt()
                    windowManager.updateViewLayout(this, windowParams)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (movement.isMoving) {
                    drop(event.rawX, event.rawY)
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    onAction(null)
                }
            }
        }
        return true
    }

    private fun drop(rawX: Float, rawY: Float) {
        val onTarget = isOverDismissTarget(rawX, rawY)
        showDismissOverlay(false)
        if (onTarget) {
            onDismiss()
            return
        }
        val edge = if (windowParams.x + width / 2 < screenWidth / 2) FabStickEdge.Start else FabStickEdge.End
        movement = FabMovement(isMoving = false, fabStickEdge = edge)
        windowParams.gravity = edgeGravity(edge)
        windowParams.x = 0
        windowManager.updateViewLayout(this, windowParams)

        // The node's FabPositionData instance is updated in place, then saved by its callback.
        (popupViewData.get(PopupViewDataType.FAB_POSITION_DATA) as FabPositionData?)?.let {
            it.x = if (edge == FabStickEdge.Start) 0 else screenWidth - width
            it.y = windowParams.y
        }
        (popupViewData.get(PopupViewDataType.FAB_POSITION_CALLBACK) as (() -> Unit)?)?.invoke()
        rebuildContent()
    }

    /**
     * The finger is on the dismiss target when it is within one FAB size of the target circle's
     * centre (the target reports its top-left corner on screen).
     */
    private fun isOverDismissTarget(rawX: Float, rawY: Float): Boolean {
        val target = popupViewData.get(PopupViewDataType.DISMISS_FAB_POSITION_DATA) as FabPositionData?
            ?: return false
        val fabSize = FabConstants.fabSize.value * resources.displayMetrics.density
        return abs(rawX - (target.x + fabSize / 2)) < fabSize && abs(rawY - (target.y + fabSize / 2)) < fabSize
    }

    private fun edgeGravity(edge: FabStickEdge): Int =
        Gravity.TOP or if (edge == FabStickEdge.Start) Gravity.START else Gravity.END
}
