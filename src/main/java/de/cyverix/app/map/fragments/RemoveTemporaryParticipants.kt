package de.cyverix.app.map.fragments

/**
 * Removes the 'temporary' participants.
 */
fun GoogleMapsFragment.removeTemporaryParticipants() {
    // Stop split calls of all temporary participants.
    mapViewModel.participantIds.filter { id -> isTemporaryParticipant(id) }
        .forEach { id -> viewModel.stopSplitCalls(id) }

    // Remove temporary participant from list of active participants
    mapViewModel.participantIds.removeIf { id -> isTemporaryParticipant(id) }
}
