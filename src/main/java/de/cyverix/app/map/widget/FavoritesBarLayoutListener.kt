/*
 * Once the favorites bar has been laid out, copies its measured height onto the add-button
 * background so both match. The listener unregisters itself first, so it runs for one layout pass.
 */
package de.cyverix.app.map.widget

import android.view.ViewGroup
import android.view.ViewTreeObserver

import de.cyverix.app.databinding.FragmentAthleteDetailBinding

class FavoritesBarLayoutListener(
    private val binding: FragmentAthleteDetailBinding
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        binding.bottomSheet.favoritesBarScrollView
            .viewTreeObserver
            ?.removeOnGlobalLayoutListener(this)
        val params: ViewGroup.LayoutParams? =
            binding.bottomSheet.favoritesBarAddButtonBg.layoutParams
        params?.height = binding.bottomSheet.favoritesBarScrollView.height
        binding.bottomSheet.favoritesBarAddButtonBg.layoutParams = params
    }
}
