/*
 * Holds the map screen's MapView and its location mode button, found once in the constructor from
 * the root that inflate or bind supplies.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.maps.MapView;
import de.cyverix.app.R;

/** Written by hand in the form of Android view binding for res/layout/fragment_google_maps.xml. */
public final class FragmentGoogleMapsBinding {
  private final FrameLayout rootView;
  /**
   * A MapView needs its host to forward lifecycle calls such as onCreate and onResume; this
   * binding makes none.
   */
  public final MapView mapView;
  public final ImageView switchLocationMode;

  private FragmentGoogleMapsBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.mapView = rootView.findViewById(R.id.mapView);
    this.switchLocationMode = rootView.findViewById(R.id.switchLocationMode);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentGoogleMapsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentGoogleMapsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView attaches the root when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_google_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentGoogleMapsBinding bind(View rootView) {
    // The root must be a FrameLayout.
    return new FragmentGoogleMapsBinding((FrameLayout) rootView);
  }
}
