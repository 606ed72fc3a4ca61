/*
 * Plays an HLS stream whose URL comes from the launching intent, using an ExoPlayer attached to
 * the layout's player view. The player exists only between onResume and onPause: initializePlayer
 * builds it and seeks to the stored window and position, and releasePlayer records the position,
 * window and play flag before freeing it. These values and the URL are written in
 * onSaveInstanceState and read back in onRestoreInstanceState, so recreating the activity, such as
 * on rotation, resumes playback where it stopped. In landscape the system bars are hidden and the
 * controls hide after one second, while in portrait the controls stay visible.
 */
package de.cyverix.app.map;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import de.cyverix.app.common.AppConstants;
import de.cyverix.app.common.BaseActivity;
import de.cyverix.app.databinding.ActivityVideoPlayerBinding;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * The keys are prefixed with the package name so they do not collide with other entries in the
     * saved bundle.
     */
    private static final String KEY_PLAYBACK_POSITION = VideoPlayerActivity.class.getPackage().getName() + ".PLAYBACK_POSITION";
    private static final String KEY_CURRENT_WINDOW = VideoPlayerActivity.class.getPackage().getName() + ".CURRENT_WINDOW";
    private static final String KEY_PLAY_WHEN_READY = VideoPlayerActivity.class.getPackage().getName() + ".PLAY_WHEN_READY";

    private final String tag = super.getTag();
    private ActivityVideoPlayerBinding binding;


    private String streamUrl;
    private SimpleExoPlayer player;

    private long playbackPosition;
    private int currentWindow;
    /**
     * Boxed so that null can mean "nothing stored yet", which initializePlayer treats as true.
     */
    private Boolean playWhenReady;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityVideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without extras the URL stays null; a URL restored in onRestoreInstanceState, which runs
        // before onResume, can still supply it.
        if (getIntent().getExtras() != null) {
            streamUrl = getIntent().getExtras().getString(AppConstants.INTENT_KEY_VIDEO_STREAM_URL);
        }

        if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
            hideSystemUi();
            binding.playerView.setControllerShowTimeoutMs(1000);
            binding.playerView.hideController();
        } else {
            // An Integer.MAX_VALUE timeout, together with disabling hide-on-touch, keeps the
            // controls on screen in portrait.
            binding.playerView.setControllerShowTimeoutMs(Integer.MAX_VALUE);
            binding.playerView.showController();
            binding.playerView.setControllerHideOnTouch(false);
        }

        binding.playerView.setShutterBackgroundColor(Color.BLACK);
        binding.playerView.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Releasing first records the playback state; the later onPause call finds player null and
        // does nothing.
        releasePlayer();
        finish();
    }

    @Override
    public String getScreenName() {
        return "VideoPlayer";
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        binding.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is built on every resume, paired with the release in onPause.
        initializePlayer();
    }

    private void initializePlayer() {
        if (isNotBlank(streamUrl)) {
            Log.d(tag, String.format("InitializePlayer for streamUrl: '%s'", streamUrl));

            try {
                final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
                final DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
                final LoadControl loadControl = new DefaultLoadControl();
                player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

                binding.playerView.setPlayer(player);

                // On a first start the window and position are both 0 and playWhenReady is null,
                // so playback starts at the beginning automatically.
                player.setPlayWhenReady(playWhenReady != null ? playWhenReady : true);
                player.seekTo(currentWindow, playbackPosition);

                final MediaSource mediaSource = buildHlsMediaSource(Uri.parse(streamUrl));
                // resetPosition is false so the seek above is kept instead of being reset to the
                // start of the stream.
                player.prepare(mediaSource, false, false);

            } catch (final Exception e) {
                // Build or parse errors are only logged; the activity stays open without playback.
                Log.w(tag, "Could not prepare Player: " + e.getMessage(), e);
            }
        } else {
            Log.w(tag, "StreamUrl is blank");
        }
    }

    private HlsMediaSource buildHlsMediaSource(final Uri uri) {
        final DefaultHlsDataSourceFactory dataSourceFactory = new DefaultHlsDataSourceFactory(new DefaultHttpDataSource.Factory());
        // The argument sets the minimum number of retries for failed loads to 3.
        final DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy(3);
        return new HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(HlsExtractorFactory.DEFAULT)
                .setLoadErrorHandlingPolicy(loadErrorPolicy).setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            // State is read before release so the next initializePlayer can resume from it.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
            // Detaches the view from the released player.
            binding.playerView.setPlayer(null);
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Only a non-blank saved URL replaces the one taken from the intent.
        final String savedStreamUrl = savedInstanceState.getString(AppConstants.INTENT_KEY_VIDEO_STREAM_URL);
        if (isNotBlank(savedStreamUrl)) {
            streamUrl = savedStreamUrl;
        }
        playbackPosition = savedInstanceState.getLong(KEY_PLAYBACK_POSITION, 0L);
        currentWindow = savedInstanceState.getInt(KEY_CURRENT_WINDOW, 0);
        // A missing key leaves playWhenReady null, so initializePlayer falls back to true.
        playWhenReady = savedInstanceState.containsKey(KEY_PLAY_WHEN_READY) ? savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY) : null;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        if (isNotBlank(streamUrl)) {
            outState.putString(AppConstants.INTENT_KEY_VIDEO_STREAM_URL, streamUrl);
        }
        outState.putLong(KEY_PLAYBACK_POSITION, playbackPosition);
        outState.putInt(KEY_CURRENT_WINDOW, currentWindow);
        // Null is saved as true, which matches the default used in initializePlayer.
        outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady != null ? playWhenReady : true);
        super.onSaveInstanceState(outState);
    }
}
