/*
 * Keeps a cached polyline in mapViewModel.polylineMap for each of a participant's GeoPositions and
 * moves that participant's location marker as new position lists arrive. Each position's cache key
 * is participant id joined with file start time. A hash of id, start time and encoded polyline
 * decides whether generateAndCachePolyline must rebuild the entry. collectLatest cancels an
 * unfinished pass when a newer list is emitted. Any exception, including a null meetingId, is
 * logged and ends collection.
 */
package de.cyverix.app.map.fragments

import android.util.Log
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Retrieves all GeoPositions of a participant and updates the polylines and placemarks accordingly
 *
 * @param participantId      The relevant participants id
 */
suspend fun GoogleMapsFragment.showPolylines(participantId: String) {
    try {
        // Show polylines for each GeoPosition
        mapViewModel.getGeoPosition(viewModel.meetingId!!, participantId).asFlow()
            .collectLatest { geoPositions ->
                geoPositions?.forEachIndexed { index, geoPosition ->

                    // Generate polyline and user location marker
                    val cacheHash = "${geoPosition.idParticipant}${geoPosition.fileStartTime}${geoPosition.encodedPolyline}".hashCode()
                    // Each cache entry is a pair of the stored hash and the drawn polyline.
                    if (mapViewModel.polylineMap.containsKey("${geoPosition.idParticipant}${geoPosition.fileStartTime}")) {
                        val cacheEntry = mapViewModel.polylineMap["${geoPosition.idParticipant}${geoPosition.fileStartTime}"]
                        val cachedHash = cacheEntry?.first
                        val polyline = cacheEntry?.second

                        // Check if current encoded polyline hash is the same as cached polyline hash
                        if (cachedHash == null || cachedHash != cacheHash) {
                            Log.d(tag, "Hash not equals, redoing polyline")
                            // The existing polyline is passed along with the new hash when
                            // rebuilding.
                            generateAndCachePolyline(geoPosition, cacheHash, polyline)
                        }
                    }
                    // Nothing has been cached
                    else {
                        Log.d(tag, "No cache of polyline available: $cacheHash")
                        generateAndCachePolyline(geoPosition, cacheHash)
                    }

                    // Update location on last available polyline
                    if (index + 1 == geoPositions.size) {
                        // This runs only for the list's last element, so each emission moves the
                        // marker once, to the first point of that entry's polyline.
                        Log.d(tag, "GeoPosition update")
                        mapViewModel.polylineMap["${geoPosition.idParticipant}${geoPosition.fileStartTime}"]?.second?.let {
                            lifecycleScope.launch(Dispatchers.Main) {
                                // An empty point list makes first() throw here; it is logged
                                // without stopping collection.
                                try {
                                    updateOrGenerateUserLocationMarker(
                                        geoPosition.idParticipant,
                                        it.points.first()
                                    )
                                } catch (e: Exception) {
                                    Log.e(tag, e.stackTraceToString())
                                }
                            }
                        }
                    }
                }
            }
    } catch (e: Exception) {
        Log.e(tag, e.stackTraceToString())
    }
}
