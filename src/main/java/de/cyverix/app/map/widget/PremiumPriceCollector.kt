/*
 * Writes each emitted price into both unlock views, over the map and in the bottom sheet,
 * replacing earlier text.
 */
package de.cyverix.app.map.widget

import de.cyverix.app.databinding.FragmentAthleteDetailBinding

import kotlinx.coroutines.flow.FlowCollector

class PremiumPriceCollector(
    private val binding: FragmentAthleteDetailBinding
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        binding.mapUnlock.unlockViewPrice.text = value
        binding.bottomSheet.bottomSheetUnlock.unlockViewPrice.text = value
    }
}
