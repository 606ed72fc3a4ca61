/*
 * Fades the favorites bar and status bar as the bottom sheet is dragged above its half-expanded
 * point. Below that point it instead updates the map's bottom padding to follow the visible sheet.
 * Above the anchor, alpha rises linearly from a floor at the anchor to fully opaque at full
 * expansion; the floor is the bar color's own alpha, or zero for the status bar. Each state change
 * animates the bar back to its configured color over 50 ms. Binding access is guarded by null
 * checks.
 */
package de.cyverix.app.map.widget

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetSlideCallback(
    private val colorFavoritesBarBg: Int,
    private val fragment: AthleteDetailFragment,
) : BottomSheetBehavior.BottomSheetCallback() {
    /**
     * Example: with minAlpha 0.5 and anchor 0.5, offset 0.75 gives 0.5*0.25/0.5+0.5 = 0.75, so
     * 191.
     */
    private fun calculateAlphaForOffset(slideOffset: Float, minAlpha: Float): Int {
        if (fragment.binding == null) return 0
        val binding = fragment.binding!!
        val endAnchor = BottomSheetBehavior.from(binding.bottomSheet.root).halfExpandedRatio
        val alpha = scaleAlpha(
            minAlpha,
            endAnchor,
            slideOffset
        )
        return (255 * alpha).toInt()
    }

    /**
     * Same mapping with a zero floor, so the status bar is transparent at the anchor and opaque at
     * full expansion; anchor 0.5 and offset 1 give 255.
     */
    private fun calculateAlphaForStatusBar(slideOffset: Float): Int {
        if (fragment.binding == null) return 0
        val binding = fragment.binding!!
        val endAnchor = BottomSheetBehavior.from(binding.bottomSheet.root).halfExpandedRatio
        return (255 * scaleAlpha(
            0f,
            endAnchor,
            slideOffset
        )).toInt()
    }

    private fun getIntFromColor(red: Float, green: Float, blue: Float): Int {
        val r: Int = Math.round(red * 255)
        val g: Int = Math.round(green * 255)
        val b: Int = Math.round(blue * 255)
        // opaque ARGB color, each channel masked to 8 bits
        return (r shl 16 and 0xff0000) or 0xff000000.toInt() or (g shl 8 and 0xff00) or (b and 0xff)
    }

    // maps currentValue from [scaledMin, 1] onto [min, 1]
    private fun scaleAlpha(min: Float, scaledMin: Float, currentValue: Float): Float {
        return ((1-min)*(currentValue-scaledMin)/(1-scaledMin))+min
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        if (fragment.binding == null) return
        val colorFavoritesBarBgRed = Color.red(colorFavoritesBarBg) / 255f
        val colorFavoritesBarBgGreen = Color.green(colorFavoritesBarBg) / 255f
        val colorFavoritesBarBgBlue = Color.blue(colorFavoritesBarBg) / 255f
        val colorFavoritesBarBgAlpha = Color.alpha(colorFavoritesBarBg) / 255f
        val binding = fragment.binding!!
        val endAnchor = BottomSheetBehavior.from(binding.bottomSheet.root).halfExpandedRatio
        // Fading applies only strictly above the anchor; at or below it the bar gets the
        // configured color unchanged.
        if (slideOffset > endAnchor) {
            val statusBarFetchedColor =
                Color.argb(
                    calculateAlphaForStatusBar(slideOffset),
                    Color.red(colorFavoritesBarBg), Color.green(colorFavoritesBarBg),
                    Color.blue(colorFavoritesBarBg)
                )
            fragment.activity.window.statusBarColor = statusBarFetchedColor
            // The background is first set to an opaque version of the color, then the drawable's
            // alpha is set from the slide offset.
            binding.bottomSheet.favoritesBarScrollView
                .setBackgroundColor(
                    getIntFromColor(
                        colorFavoritesBarBgRed,
                        colorFavoritesBarBgGreen,
                        colorFavoritesBarBgBlue
                    )
                )
            binding.bottomSheet.favoritesBarScrollView.background.alpha = calculateAlphaForOffset(
                slideOffset, colorFavoritesBarBgAlpha
            )
        }
        else {
            // The distance from the sheet's top to the bottom of the display.
            val visibleSheetHeight =
                fragment.resources.displayMetrics.heightPixels - (binding.bottomSheet.root.top)
            // Bar height, nav bar spacer and 18 pixels are subtracted and the result is clamped at
            // zero; e.g. 800 visible, bar 100, spacer 60 gives 622.
            val mapBottomPadding = (visibleSheetHeight -
                    (binding.bottomSheet.favoritesBarScrollView.height) -
                    (fragment.activity.binding.navBarSpace.height) - 18).let {
                if (it < 0) 0
                else it
            }
            fragment.googleMapsFragment.refreshPadding(mapBottomPadding)
            binding.bottomSheet.favoritesBarScrollView.setBackgroundColor(colorFavoritesBarBg)
        }
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // From the bar's current color back to the configured one.
        val colorAnimation = ValueAnimator.ofObject(
            ArgbEvaluator(),
            (fragment.binding?.bottomSheet?.favoritesBarScrollView?.background as? ColorDrawable)?.color ?: colorFavoritesBarBg,
            colorFavoritesBarBg
        )
        colorAnimation.run {
            duration = 50 // milliseconds
            repeatCount = 0
            addUpdateListener { animator ->
                fragment.binding?.bottomSheet?.favoritesBarScrollView?.setBackgroundColor(
                    animator.animatedValue as Int
                )
            }
            start()
        }
    }

}
