/*
 * Draws participants on a Google map. Once the map is ready, a polling loop gives each new id in
 * the shared MapViewModel a marker, a hidden selection ring and its recorded lines, while
 * observers redraw track visibility, the location switch and the overview zoom. A position on a
 * track is found by walking the decoded polyline for the participant's estimated distance. Binding
 * and map exist only between view creation and destruction, and the coroutines and observers all
 * end with the view's lifecycle.
 */
package de.cyverix.app.map.fragments

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import de.cyverix.app.common.MeetingBaseFragment
import de.cyverix.app.common.dom.SplitResultData
import de.cyverix.app.databinding.FragmentGoogleMapsBinding
import de.cyverix.app.map.GeoPosition
import de.cyverix.app.map.MapViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The map of the athlete detail screen: a marker per shown participant at the position estimated
 * from its split results, the participants' recorded lines and the active track groups' tracks.
 */
class GoogleMapsFragment : MeetingBaseFragment() {
    /**
     * Null outside onCreateView to onDestroyView.
     */
    var binding: FragmentGoogleMapsBinding? = null
    /**
     * Activity-scoped, so the athlete detail screen and the overlay menu see the same instance.
     */
    val mapViewModel: MapViewModel by activityViewModels()
    /** Event key ("_default" too) to the event's asset names. */
    val eventAssetsMap = mutableMapOf<String, Map<String, String>>()
    /** Participant id to its marker and the marker that rings it while it is selected. */
    val participantMarkers = mutableMapOf<String, Pair<Marker, Marker>>()
    /**
     * One marker per participant, created on first use and moved afterwards.
     */
    private val userLocationMarkers = mutableMapOf<String, Marker>()
    /**
     * Each track's line is added once and then only shown or hidden.
     */
    private val trackPolylines = mutableMapOf<String, Polyline>()
    /**
     * Ids already given markers; prevents a second setup for the same participant.
     */
    private val shownParticipants = mutableSetOf<String>()
    /**
     * Null until the async map callback fires.
     */
    var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentGoogleMapsBinding.inflate(inflater, container, false)
        // A missing asset map is stored as an empty one.
        activity.meetingConfig.global.events.forEach { eventAssetsMap[it.key] = it.value.assets.orEmpty() }
        // MediatorLiveData rejects adding a source it already has with a different observer, and a
        // recreated view brings a new lambda, so the old registration is removed first.
        mapViewModel.splitResultsLiveData.removeSource(viewModel.splitResults)
        mapViewModel.splitResultsLiveData.addSource(viewModel.splitResults) { mapViewModel.splitResultsLiveData.value = it }
        binding!!.switchLocationMode.setOnClickListener {
            mapViewModel.userLocationMode = !mapViewModel.userLocationMode
            // The switch is redrawn for the selected participant's event after the mode flips.
            setLocationSwitchVisibility(true, selectedEventKey())
        }
        // Map-dependent setup waits for this callback so it never finds map null.
        binding!!.mapView.getMapAsync { googleMap ->
            map = googleMap
            onMapReady()
        }
        return binding!!.root
    }

    private fun onMapReady() {
        mapViewModel.visibleTracks.observe(viewLifecycleOwner) { drawTracks(it) }
        mapViewModel.myLocationEnabled.observe(viewLifecycleOwner) { setLocationSwitchVisibility(it == true, selectedEventKey()) }
        // Centres on the average marker position without changing zoom; markers at (48.0, 11.0)
        // and (50.0, 13.0) give (49.0, 12.0), and no markers means no move.
        mapViewModel.triggerMapOverviewZoom.observe(viewLifecycleOwner) {
            val markers = participantMarkers.values.map { it.first.position }
            if (markers.isNotEmpty()) {
                map?.moveCamera(CameraUpdateFactory.newLatLng(
                    LatLng(markers.map { it.latitude }.average(), markers.map { it.longitude }.average())))
            }
        }
        viewLifecycleOwner.lifecycleScope.launch { mapUpdateTimer(MAP_UPDATE_INTERVAL) }
        // Participants are added by the athlete detail screen as it builds their buttons.
        viewLifecycleOwner.lifecycleScope.launch {
            // Ends when the view lifecycle scope is cancelled.
            while (isActive) {
                // Set.add returns false for known ids, so only new ones pass and are recorded in
                // the same step; iterating the copy-on-write list is unaffected by concurrent
                // additions.
                mapViewModel.participantIds.filter { shownParticipants.add(it) }.forEach { participantId ->
                    viewModel.startSplitCalls(participantId)
                    // Both markers start at (0, 0); the second is the ring, hidden until its
                    // participant is selected.
                    participantMarkers[participantId] = Pair(
                        map!!.addMarker(MarkerOptions().position(LatLng(0.0, 0.0)).title(participantId)),
                        map!!.addMarker(MarkerOptions().position(LatLng(0.0, 0.0))).apply { isVisible = false }
                    )
                    // A child coroutine per participant, so one slow line load does not hold up
                    // the loop.
                    launch { showPolylines(participantId) }
                }
                // New participants appear on the map within about one interval.
                delay(PARTICIPANT_CHECK_INTERVAL)
            }
        }
    }

    private fun selectedEventKey(): String? =
        viewModel.getLatestSplitResult(mapViewModel.selectedParticipantId.value)?.eventKey

    private fun drawTracks(trackIds: Set<String>) {
        // Tracks missing from the config draw nothing; an empty set hides every drawn track.
        activity.meetingConfig.global.tracks?.forEach { (trackId, encodedPolyline) ->
            val polyline = trackPolylines.getOrPut(trackId) {
                map!!.addPolyline(PolylineOptions().addAll(decodePolyline(encodedPolyline)).color(Color.BLUE))
            }
            polyline.isVisible = trackIds.contains(trackId)
        }
    }

    fun updateEventLocationMarker(splitResult: SplitResultData, marker: Marker, location: LatLng) {
        marker.position = location
        marker.title = splitResult.displayName
    }

    /** The point on the participant's track at its estimated kilometre. */
    fun calculateFavoriteEventLocation(splitResult: SplitResultData): LatLng {
        // An unknown track id falls back to an empty string, which decodes to no points and yields
        // (0, 0).
        val track = decodePolyline(activity.meetingConfig.global.tracks?.get(splitResult.idTrack) ?: "")
        if (track.isEmpty()) return LatLng(0.0, 0.0)
        // The estimate is in km; the walk below is in metres.
        var remainingMeters = splitResult.calculateCurrentEstimatedKm() * 1000
        for (i in 1 until track.size) {
            val from = track[i - 1]
            val to = track[i]
            val distance = FloatArray(1)
            // Writes the segment length in metres into distance[0].
            Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, distance)
            if (remainingMeters <= distance[0]) {
                // Linear interpolation within the segment: 50 m left on a 200 m segment gives
                // share 0.25, a quarter of the way. The zero-length check avoids dividing by zero.
                val share = if (distance[0] > 0) remainingMeters / distance[0] else 0.0
                return LatLng(from.latitude + (to.latitude - from.latitude) * share,
                    from.longitude + (to.longitude - from.longitude) * share)
            }
            remainingMeters -= distance[0]
        }
        // Reached when the estimate exceeds the track length or the track has a single point.
        return track.last()
    }

    fun tryZoomToParticipant(participantId: String) {
        // Does nothing for a participant without markers or before the map exists.
        participantMarkers[participantId]?.first?.let { map?.moveCamera(CameraUpdateFactory.newLatLng(it.position)) }
    }

    /** Rings the participant's marker while it is the selected one. */
    fun drawSelectedFavoriteMarker(surroundingMarker: Marker, splitResult: SplitResultData) {
        participantMarkers[splitResult.idParticipant]?.first?.let { surroundingMarker.position = it.position }
        // Shown only for the selected participant and hidden for every other one.
        surroundingMarker.isVisible = splitResult.idParticipant == mapViewModel.selectedParticipantId.value
    }

    /** Neither the logged-in participant nor a favourite: shown only while this screen is. */
    fun isTemporaryParticipant(participantId: String): Boolean =
        participantId != viewModel.loginId && !viewModel.favoriteIds.contains(participantId)

    /** Draws the geo position's line, or redraws the given one, and caches it under the hash. */
    fun generateAndCachePolyline(geoPosition: GeoPosition, cacheHash: Int, polyline: Polyline? = null) {
        val points = decodePolyline(geoPosition.encodedPolyline)
        // A given line is reused by replacing its points; otherwise a new red line is added.
        val line = polyline?.apply { this.points = points } ?: map!!.addPolyline(PolylineOptions().addAll(points).color(Color.RED))
        // Key is the participant id followed by the file start time; the stored hash is the one
        // passed in.
        mapViewModel.polylineMap["${geoPosition.idParticipant}${geoPosition.fileStartTime}"] = Pair(cacheHash, line)
    }

    fun updateOrGenerateUserLocationMarker(participantId: String, location: LatLng) {
        // First call creates the marker at the location; later calls move it.
        userLocationMarkers.getOrPut(participantId) { map!!.addMarker(MarkerOptions().position(location)) }.position = location
    }

    fun refreshPadding(bottom: Int) {
        // Keeps the camera centre and map controls clear of the bottom bottom pixels.
        map?.setPadding(0, 0, 0, bottom)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        removeTemporaryParticipants()
        // Drops the view reference so the destroyed view is not retained.
        binding = null
    }

    companion object {
        /**
         * Both loops poll once per second.
         */
        const val MAP_UPDATE_INTERVAL = 1000L
        const val PARTICIPANT_CHECK_INTERVAL = 1000L

        /** Decodes Google's encoded polyline format (1e-5 degrees). */
        fun decodePolyline(encoded: String): List<LatLng> {
            val points = ArrayList<LatLng>()
            var index = 0
            var lat = 0
            var lng = 0
            while (index < encoded.length) {
                val deltas = IntArray(2)
                for (k in 0..1) {
                    var shift = 0
                    var result = 0
                    var b: Int
                    do {
                        b = encoded[index++].code - 63
                        result = result or ((b and 0x1f) shl shift)
                        shift += 5
                    } while (b >= 0x20)
                    // An odd result is negative: 1 becomes -1 and 2 becomes 1.
                    deltas[k] = if (result and 1 != 0) (result shr 1).inv() else result shr 1
                }
                lat += deltas[0]
                lng += deltas[1]
                points.add(LatLng(lat / 1e5, lng / 1e5))
            }
            return points
        }
    }
}
