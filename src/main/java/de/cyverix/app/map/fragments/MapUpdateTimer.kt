package de.cyverix.app.map.fragments

import android.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

/**
 * Iterates over all participants and updates the location of the map markers.
 *
 * @param interval    Delay between the updates of two participants
 */
suspend fun GoogleMapsFragment.mapUpdateTimer(interval: Long) {
    try {
        // Keeps looping when the context has no Job (null) and stops only once the job is no
        // longer active.
        while (coroutineContext[Job]?.isActive != false) {
            // Without participants the loop would never suspend
            if (mapViewModel.participantIds.isEmpty()) {
                delay(interval)
            }
            mapViewModel.participantIds.forEach { participantId ->
                // Update participant marker
                val splitResult = viewModel.getLatestSplitResult(participantId)
                if (splitResult != null) {
                    participantMarkers[participantId]?.first?.let { marker ->
                        updateEventLocationMarker(
                            splitResult,
                            marker,
                            calculateFavoriteEventLocation(splitResult)
                        )
                        if (participantId == mapViewModel.selectedParticipantId.value && mapViewModel.followParticipant) {
                            // Try to center selected participant.
                            tryZoomToParticipant(participantId)
                        }
                    }

                    // Update surrounding favorite marker
                    participantMarkers[participantId]?.second?.let { surroundingMarker ->
                        drawSelectedFavoriteMarker(
                            surroundingMarker,
                            splitResult
                        )
                    }
                }
                // The pause comes after every participant, so a full pass over n participants
                // takes about n times the interval.
                delay(interval)
            }
        }
    } catch (e: Exception) {
        // Cancellation thrown from delay is caught here as well, so cancelling the job ends the
        // timer with a log entry.
        Log.e(tag, e.stackTraceToString())
    }
}
