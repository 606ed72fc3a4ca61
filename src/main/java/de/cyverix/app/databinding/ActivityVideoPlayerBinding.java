/*
 * Holds the video screen's ExoPlayer PlayerView, found once in the constructor from the root that
 * inflate or bind supplies.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import de.cyverix.app.R;

/** Written by hand in the form of Android view binding for res/layout/activity_video_player.xml. */
public final class ActivityVideoPlayerBinding {
  private final FrameLayout rootView;
  public final PlayerView playerView;

  private ActivityVideoPlayerBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.playerView = rootView.findViewById(R.id.playerView);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityVideoPlayerBinding inflate(LayoutInflater inflater) {
    // No parent, so the inflater ignores the root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  public static ActivityVideoPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for layout params but attached only through addView when asked;
    // a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityVideoPlayerBinding bind(View rootView) {
    // The root must be a FrameLayout.
    return new ActivityVideoPlayerBinding((FrameLayout) rootView);
  }
}
