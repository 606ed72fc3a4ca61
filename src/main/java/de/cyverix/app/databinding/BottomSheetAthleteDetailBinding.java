/*
 * Looks up the athlete detail bottom sheet's views once, in the constructor: the favourites bar
 * area, the detail section with its split rows and info grid, and a premium overlay. The embedded
 * unlock dialog is not looked up field by field here but handed to UnlockDialogBinding.bind, so
 * one binding class serves that dialog wherever it is included. FragmentAthleteDetailBinding in
 * turn binds this sheet from its own root, giving a nested chain of bindings.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import de.cyverix.app.R;
import de.cyverix.app.map.widget.MapDetailsRow;

/** Written by hand in the form of Android view binding for res/layout/bottom_sheet_athlete_detail.xml. */
public final class BottomSheetAthleteDetailBinding {
  private final CoordinatorLayout rootView;
  public final View bottomSheetDragHandle;
  public final HorizontalScrollView favoritesBarScrollView;
  public final LinearLayout favoritesBar;
  public final FrameLayout favoritesBarAddButtonContainer;
  public final View favoritesBarAddButtonBg;
  public final Button favoritesBarAddButton;
  public final LinearLayout bottomSheetDetails;
  public final TextView bottomSheetDetailsNameView;
  public final LinearLayout bottomSheetDetailsRaceTimeView;
  public final TextView bottomSheetDetailsRaceTimeViewLabel;
  /**
   * A custom row view from the map package, used as the header of the split list.
   */
  public final MapDetailsRow bottomSheetDetailsSplitViewHeader;
  public final LinearLayout bottomSheetDetailsSplitView;
  public final GridLayout bottomSheetDetailsInfoSection;
  public final FrameLayout mapPremiumView;
  public final UnlockDialogBinding bottomSheetUnlock;

  /**
   * Each lookup searches the subtree under this root; a lookup that finds no view leaves its field
   * null.
   */
  private BottomSheetAthleteDetailBinding(CoordinatorLayout rootView) {
    this.rootView = rootView;
    this.bottomSheetDragHandle = rootView.findViewById(R.id.bottomSheetDragHandle);
    this.favoritesBarScrollView = rootView.findViewById(R.id.favoritesBarScrollView);
    this.favoritesBar = rootView.findViewById(R.id.favoritesBar);
    this.favoritesBarAddButtonContainer = rootView.findViewById(R.id.favoritesBarAddButtonContainer);
    this.favoritesBarAddButtonBg = rootView.findViewById(R.id.favoritesBarAddButtonBg);
    this.favoritesBarAddButton = rootView.findViewById(R.id.favoritesBarAddButton);
    this.bottomSheetDetails = rootView.findViewById(R.id.bottomSheetDetails);
    this.bottomSheetDetailsNameView = rootView.findViewById(R.id.bottomSheetDetailsNameView);
    this.bottomSheetDetailsRaceTimeView = rootView.findViewById(R.id.bottomSheetDetailsRaceTimeView);
    this.bottomSheetDetailsRaceTimeViewLabel = rootView.findViewById(R.id.bottomSheetDetailsRaceTimeViewLabel);
    this.bottomSheetDetailsSplitViewHeader = rootView.findViewById(R.id.bottomSheetDetailsSplitViewHeader);
    this.bottomSheetDetailsSplitView = rootView.findViewById(R.id.bottomSheetDetailsSplitView);
    this.bottomSheetDetailsInfoSection = rootView.findViewById(R.id.bottomSheetDetailsInfoSection);
    this.mapPremiumView = rootView.findViewById(R.id.mapPremiumView);
    // The view with id bottomSheetUnlock must be a FrameLayout, the type UnlockDialogBinding.bind
    // casts its root to.
    this.bottomSheetUnlock = UnlockDialogBinding.bind(rootView.findViewById(R.id.bottomSheetUnlock));
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static BottomSheetAthleteDetailBinding inflate(LayoutInflater inflater) {
    // No parent, so the root's layout_* attributes are dropped.
    return inflate(inflater, null, false);
  }

  public static BottomSheetAthleteDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView attaches the root when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.bottom_sheet_athlete_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BottomSheetAthleteDetailBinding bind(View rootView) {
    // The root must be a CoordinatorLayout or the cast throws.
    return new BottomSheetAthleteDetailBinding((CoordinatorLayout) rootView);
  }
}
