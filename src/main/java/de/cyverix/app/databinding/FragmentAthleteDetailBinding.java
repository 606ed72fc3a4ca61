/*
 * Looks up the athlete detail screen's views once: the map fragment container, the map's overlay
 * buttons and text, a premium view and two nested bindings. The unlock dialog over the map and the
 * bottom sheet are each handed to their own binding's bind, which runs its own lookups inside that
 * subtree, so one root here yields a tree of bindings.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import de.cyverix.app.R;

/** Written by hand in the form of Android view binding for res/layout/fragment_athlete_detail.xml. */
public final class FragmentAthleteDetailBinding {
  private final CoordinatorLayout rootView;
  public final FragmentContainerView googleMapsFragmentContainerView;
  public final ImageView backButton;
  public final LinearLayout overlayContainer;
  public final ImageView trackOverviewZoomButton;
  public final ImageView myLocationButton;
  public final ImageView poiMenuButton;
  public final TextView favoriteVisibilityTextView;
  /**
   * findViewById walks the tree depth-first, so this field gets the first view with this id that
   * it meets; that view may lie inside the bottom sheet, whose binding looks up the same id.
   */
  public final FrameLayout mapPremiumView;
  public final UnlockDialogBinding mapUnlock;
  public final BottomSheetAthleteDetailBinding bottomSheet;

  private FragmentAthleteDetailBinding(CoordinatorLayout rootView) {
    this.rootView = rootView;
    this.googleMapsFragmentContainerView = rootView.findViewById(R.id.googleMapsFragmentContainerView);
    this.backButton = rootView.findViewById(R.id.backButton);
    this.overlayContainer = rootView.findViewById(R.id.overlayContainer);
    this.trackOverviewZoomButton = rootView.findViewById(R.id.trackOverviewZoomButton);
    this.myLocationButton = rootView.findViewById(R.id.myLocationButton);
    this.poiMenuButton = rootView.findViewById(R.id.poiMenuButton);
    this.favoriteVisibilityTextView = rootView.findViewById(R.id.favoriteVisibilityTextView);
    this.mapPremiumView = rootView.findViewById(R.id.mapPremiumView);
    this.mapUnlock = UnlockDialogBinding.bind(rootView.findViewById(R.id.mapUnlock));
    // The bottomSheet view must be a CoordinatorLayout, the type the sheet's binding casts its
    // root to.
    this.bottomSheet = BottomSheetAthleteDetailBinding.bind(rootView.findViewById(R.id.bottomSheet));
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static FragmentAthleteDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentAthleteDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_athlete_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentAthleteDetailBinding bind(View rootView) {
    // The root must be a CoordinatorLayout or the cast throws.
    return new FragmentAthleteDetailBinding((CoordinatorLayout) rootView);
  }
}
