package de.cyverix.app.map.widget

import android.graphics.drawable.Drawable

import de.cyverix.app.databinding.FragmentAthleteDetailBinding

/** Sets the loaded drawable as background of the favorites bar add button. */
class FavoritesBarBackgroundTarget(
    private val binding: FragmentAthleteDetailBinding
) : coil.target.Target {
    override fun onStart(drawable: Drawable?) {
        // no op
    }

    override fun onError(drawable: Drawable?) {
        // no op
    }

    /**
     * Only a successful load changes the background.
     */
    override fun onSuccess(drawable: Drawable) {
        binding.bottomSheet.favoritesBarAddButton.background = drawable
    }
}
