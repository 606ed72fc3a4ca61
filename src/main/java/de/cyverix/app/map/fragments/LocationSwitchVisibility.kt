package de.cyverix.app.map.fragments

import android.view.View
import coil.load
import de.cyverix.app.common.AppUtils

/**
 * Sets the visibility of the GoogleMaps location switch button.
 *
 * @param visible   True to make button visible else false.
 */
fun GoogleMapsFragment.setLocationSwitchVisibility(visible: Boolean, eventId: String?) {
    val switchButton = binding?.switchLocationMode
    switchButton?.let {
        // Update drawable switch button
        switchButton.visibility = if (visible) {
            // The image is loaded only when the button becomes visible. It uses the event's asset
            // for the current mode and falls back to the "_default" entry.
            binding?.switchLocationMode?.let { button ->
                button.load(
                    AppUtils.getImageUrl(
                        if (mapViewModel.isUserLocationModeActive()) eventAssetsMap[eventId]?.get("imgSwitchMapUser")
                            ?: eventAssetsMap["_default"]?.get("imgSwitchMapUser") else
                            eventAssetsMap[eventId]?.get("imgSwitchMapEvent") ?: eventAssetsMap["_default"]?.get(
                                "imgSwitchMapEvent"
                            )
                    )
                )
            }
            // When hidden, the last loaded image stays on the button.
            View.VISIBLE
        } else
            View.GONE
    }
}
