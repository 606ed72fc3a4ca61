/*
 * Tests the video player activity, which plays a stream URL passed in its launch intent, and how
 * MainActivity's video module starts it. open builds that intent with the URL extra and runs the
 * activity through setup. player reads the player attached to the activity's PlayerView, so a null
 * return means no player is attached.
 */
package de.cyverix.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import de.cyverix.app.MainActivity;
import de.cyverix.app.R;
import de.cyverix.app.common.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * The URL the video module is expected to pass on; the player must load it, and it must
     * reappear in the saved instance state.
     */
    static final String STREAM = "http://localhost:18080/video/stream.m3u8";

    static ActivityController<VideoPlayerActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(AppConstants.INTENT_KEY_VIDEO_STREAM_URL, url);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    static Player player(VideoPlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    @Test
    public void videoModuleOpensThePlayerPreparedForTheStream() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateTo("video");
        // The test reads the intent Robolectric recorded as started and launches the player
        // activity from it by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(STREAM, started.getStringExtra(AppConstants.INTENT_KEY_VIDEO_STREAM_URL));

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        Player player = player(controller.get());
        assertEquals(STREAM, player.getCurrentMediaItem().playbackProperties.uri.toString());

        // Pausing is expected to release the player and leave the view with none.
        controller.pause();
        assertNull(player(controller.get()));
    }

    @Test
    public void positionWindowAndPlayStateSurviveRecreation() {
        ActivityController<VideoPlayerActivity> controller = open(STREAM);
        // Paused at 4000 ms in window 0 before recreation. The new instance must restore both the
        // paused state and the position, and write the URL back into saved state.
        player(controller.get()).setPlayWhenReady(false);
        player(controller.get()).seekTo(0, 4000);

        controller.recreate();

        Player player = player(controller.get());
        assertFalse(player.getPlayWhenReady());
        assertEquals(4000, player.getCurrentPosition());
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        assertEquals(STREAM, saved.getString(AppConstants.INTENT_KEY_VIDEO_STREAM_URL));
    }

    @Test
    public void blankUrlBuildsNoPlayer() {
        // A URL made only of a space counts as blank, so no player is built.
        assertNull(player(open(" ").get()));
    }
}
