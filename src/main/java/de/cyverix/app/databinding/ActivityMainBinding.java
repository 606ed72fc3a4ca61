/*
 * Holds the main screen's fragment container and its status bar and navigation bar spacer views as
 * fields, looked up once in the constructor after inflate or bind supplies the root.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import de.cyverix.app.R;

/** Written by hand in the form of Android view binding for res/layout/activity_main.xml. */
public final class ActivityMainBinding {
  private final LinearLayout rootView;
  public final View statusBarSpace;
  public final FrameLayout fragmentContainer;
  public final View navBarSpace;

  private ActivityMainBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.statusBarSpace = rootView.findViewById(R.id.statusBarSpace);
    this.fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
    this.navBarSpace = rootView.findViewById(R.id.navBarSpace);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView attaches the root when attachToParent
    // is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    // The root must be a LinearLayout or the cast throws.
    return new ActivityMainBinding((LinearLayout) rootView);
  }
}
