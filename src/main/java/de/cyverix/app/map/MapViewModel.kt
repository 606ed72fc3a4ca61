package de.cyverix.app.map

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import com.google.android.gms.maps.model.Polyline
import com.google.gson.reflect.TypeToken
import de.cyverix.app.MikaApplication
import de.cyverix.app.common.dom.SplitResultData
import de.cyverix.app.common.dom.TrackGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The map screen's state: shown participants, selection, premium status, tracks and positions. */
class MapViewModel(application: Application) : AndroidViewModel(application) {
    val mikaApplication = application as MikaApplication
    /** Shown participants in the order of their buttons. */
    val participantIds: MutableList<String> = CopyOnWriteArrayList()
    val selectedParticipantId = MutableStateFlow<String?>(null)
    val triggerMapOverviewZoom = MutableLiveData<Boolean>()
    val myLocationEnabled = MutableLiveData<Boolean>()
    var followParticipant = false
    var userLocationMode = false
    val premiumStatus = MutableLiveData<PremiumStatus>()
    val listOfIapDisabledEvents: MutableList<String> = CopyOnWriteArrayList()
    val activationStatusMap: MutableMap<String, Boolean> = ConcurrentHashMap()
    /** Ids of the tracks that the active track groups show. */
    val visibleTracks = MutableLiveData<Set<String>>(emptySet())
    val splitResultsLiveData = MediatorLiveData<List<SplitResultData>>()
    /** Participant id plus file start time to the hash of its encoded polyline and the drawn line. */
    val polylineMap: MutableMap<String, Pair<Int, Polyline>> = ConcurrentHashMap()

    fun isUserLocationModeActive(): Boolean = userLocationMode

    /** Shows or hides the group's tracks as its "_trackgroups" switch says. */
    fun updateTracksForGroup(trackGroup: Map.Entry<String, TrackGroup>) {
        val tracks = trackGroup.value.tracks.orEmpty()
        val shown = visibleTracks.value.orEmpty()
        visibleTracks.postValue(
            if (activationStatusMap["_trackgroups${trackGroup.key}"] == true) shown + tracks else shown - tracks.toSet()
        )
    }

    /** Split details are locked while the map is unpurchased, unless the event has IAP disabled. */
    fun needPremiumLock(splitResult: SplitResultData?): Boolean =
        premiumStatus.value == PremiumStatus.UNPURCHASED && splitResult != null
                && !listOfIapDisabledEvents.contains(splitResult.eventKey)

    /** The participant's geo positions, loaded again every GEO_POSITION_INTERVAL while observed. */
    fun getGeoPosition(meetingId: String, participantId: String): LiveData<List<GeoPosition>?> =
        liveData(Dispatchers.IO) {
            val component = mikaApplication.component
            while (true) {
                val positions = try {
                    val response = component.apiClient.getGeoPositions(meetingId, participantId).execute()
                    response.body()?.takeIf { response.code() == 200 }?.string()?.let {
                        component.gson.fromJson<List<GeoPosition>>(it, object : TypeToken<List<GeoPosition>>() {}.type)
                    }
                } catch (e: Exception) {
                    null
                }
                emit(positions)
                delay(GEO_POSITION_INTERVAL)
            }
        }

    companion object {
        const val GEO_POSITION_INTERVAL = 30_000L

        enum class PremiumStatus { DISABLED, UNPURCHASED, PURCHASED }
    }
}
