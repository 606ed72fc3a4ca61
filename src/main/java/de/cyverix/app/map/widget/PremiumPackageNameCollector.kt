/*
 * Writes each emitted package name into both unlock views, over the map and in the bottom sheet,
 * replacing earlier text.
 */
package de.cyverix.app.map.widget

import de.cyverix.app.databinding.FragmentAthleteDetailBinding

import kotlinx.coroutines.flow.FlowCollector

class PremiumPackageNameCollector(
    private val binding: FragmentAthleteDetailBinding
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        binding.mapUnlock.unlockViewPackageName.text = value
        binding.bottomSheet.bottomSheetUnlock.unlockViewPackageName.text = value
    }
}
