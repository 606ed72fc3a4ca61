/*
 * Tests the map inside the athlete detail screen: marker placement on the periodic update,
 * polylines drawn from geopositions, removal of temporary participants, the location-mode switch
 * image and the bottom sheet's slide callback. setUp reuses an AthleteDetailTest instance,
 * registers one geoposition file for P1, logs in P1, opens P2 and waits for both split results.
 * Every test therefore starts with P1 logged in and P2 selected as a participant who is not part
 * of the login or favorites.
 */
package de.cyverix.app.map

import android.os.Looper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import de.cyverix.app.TestBackend
import de.cyverix.app.map.fragments.GoogleMapsFragment
import de.cyverix.app.map.fragments.removeTemporaryParticipants
import de.cyverix.app.map.fragments.setLocationSwitchVisibility
import de.cyverix.app.map.fragments.showPolylines
import de.cyverix.app.map.widget.AthleteDetailFragment
import de.cyverix.app.map.widget.BottomSheetSlideCallback
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapTest {
    private val detailTest = AthleteDetailTest()
    private lateinit var fragment: AthleteDetailFragment
    private lateinit var map: GoogleMapsFragment

    /**
     * Builds P1's geopositions JSON array, one object per pair of file start time and encoded
     * polyline; the polyline text is inserted as is.
     */
    private fun geo(vararg files: Pair<Long, String>) = files.joinToString(",", "[", "]") { (start, line) ->
        "{\"id_participant\":\"P1\",\"file_start_time\":$start,\"encoded_polyline\":\"$line\"}"
    }

    /**
     * Advances the main looper's clock in 50 ms steps and sleeps 10 ms of real time per step so
     * background work can progress. For example, 2500 ms gives 50 steps, and values under 50 do
     * nothing.
     */
    private fun idleFor(millis: Long) {
        repeat((millis / 50).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
    }

    @Before
    fun setUp() {
        detailTest.setUp()
        TestBackend.answer("/meetings/M2026/participants/P1/geopositions", 200, geo(1000L to "_aeeH_rnbB?ozD"))
        fragment = detailTest.openWith("P1", "P2")
        map = fragment.googleMapsFragment
        AthleteDetailTest.awaitResults(fragment, 2)
    }

    @Test
    fun timerPassMovesMarkersToEstimatedPositionsAndFollowsSelected() {
        // 2.5 s of looper time lets the timer run, so the markers move to their estimated
        // positions.
        idleFor(2500)

        val result = fragment.viewModel.getLatestSplitResult("P2")
        val marker = map.participantMarkers["P2"]!!.first
        // P2's marker must sit where the map computes from P2's latest split result, not at the
        // origin, and the camera must follow it as the selected participant. The second element of
        // P2's marker pair is visible and P1's is not.
        assertEquals(map.calculateFavoriteEventLocation(result), marker.position)
        assertNotEquals(LatLng(0.0, 0.0), marker.position)
        assertEquals(marker.position, map.map!!.cameraTarget)
        assertTrue(map.participantMarkers["P2"]!!.second.isVisible)
        assertFalse(map.participantMarkers["P1"]!!.second.isVisible)
    }

    @Test
    fun polylinesAreDrawnOncePerHashAndRedrawnWhenTheyChange() {
        idleFor(500)
        val drawn = map.map!!.polylines.size
        // Polylines are keyed by participant id followed by file start time, so P1 with start 1000
        // gives P11000.
        val line = map.mapViewModel.polylineMap["P11000"]!!.second
        assertEquals(listOf(LatLng(48.2, 16.3), LatLng(48.2, 16.33)), line.points)

        // Calling showPolylines again with unchanged data must not add a polyline.
        map.lifecycleScope.launch { map.showPolylines("P1") }
        idleFor(300)
        assertEquals(drawn, map.map!!.polylines.size)

        // A changed first file plus a new second file: one more polyline is expected, and the
        // existing P11000 line object is updated in place, still with two points but a new end.
        TestBackend.answer("/meetings/M2026/participants/P1/geopositions", 200,
            geo(1000L to "_aeeH_rnbB?ctA", 2000L to "_aeeHgeicB?ve@"))
        map.lifecycleScope.launch { map.showPolylines("P1") }
        idleFor(300)

        assertEquals(drawn + 1, map.map!!.polylines.size)
        assertEquals(2, line.points.size)
        assertNotEquals(LatLng(48.2, 16.33), line.points[1])
        assertEquals(LatLng(48.2, 16.4362), map.map!!.markers.last().position)
    }

    @Test
    fun removeTemporaryParticipantsStopsAndRemovesOnlyTemporaryIds() {
        // P1 is the logged-in participant and stays. P2 was opened as a temporary one and is
        // dropped together with its cached split result.
        map.removeTemporaryParticipants()

        assertEquals(listOf("P1"), map.mapViewModel.participantIds)
        assertNull(fragment.viewModel.getLatestSplitResult("P2"))
        assertTrue(fragment.viewModel.getLatestSplitResult("P1") != null)
    }

    @Test
    fun locationSwitchLoadsTheEventImageForTheModeAndFallsBackToDefault() {
        // Gives event 10k its own switch image. TestBackend.reset clears the requests recorded so
        // far, so only the image loads remain to inspect.
        map.eventAssetsMap["10k"] = mapOf("imgSwitchMapEvent" to "images/10k_event.png")
        TestBackend.reset()

        map.setLocationSwitchVisibility(true, "10k")
        idleFor(300)
        // In user location mode the switch is expected to load the default switch_user image,
        // while the first call loaded the event's own image.
        map.mapViewModel.userLocationMode = true
        map.setLocationSwitchVisibility(true, "10k")
        idleFor(300)

        assertEquals(View.VISIBLE, map.binding!!.switchLocationMode.visibility)
        // Collects recorded requests until none arrives within 100 ms.
        val paths = generateSequence { TestBackend.SERVER.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
            .map { it.path }.toList()
        assertTrue(paths.toString(), paths.contains("/images/10k_event.png"))
        assertTrue(paths.toString(), paths.contains("/images/switch_user.png"))
    }

    @Test
    fun slideCallbackFadesAboveTheAnchorAndPadsTheMapBelowIt() {
        val callback = BottomSheetSlideCallback(0x80FF0000.toInt(), fragment)
        val sheet = fragment.binding!!.bottomSheet.root

        // At slide offset 0.75, above the anchor, the status bar alpha is expected at 127 and the
        // favorites bar background at 191, which is 255 times 0.75 truncated.
        callback.onSlide(sheet, 0.75f)
        assertEquals(127, android.graphics.Color.alpha(fragment.activity.window.statusBarColor))
        assertEquals(191, fragment.binding!!.bottomSheet.favoritesBarScrollView.background.alpha)

        callback.onSlide(sheet, 0.25f)
        // Below the anchor, the map's bottom padding is the screen height minus the sheet's top,
        // minus the favorites bar height and 18 more pixels. It is floored at 0, so a tall sheet
        // never gives negative padding.
        val expected = (fragment.resources.displayMetrics.heightPixels - sheet.top
                - fragment.binding!!.bottomSheet.favoritesBarScrollView.height - 18).coerceAtLeast(0)
        assertEquals(expected, map.map!!.paddingBottom)
    }
}
