/*
 * Finds the login screen's inputs, button and progress holder once and keeps them as fields;
 * inflate builds the layout and hands its root to bind, which casts it and runs the lookups in the
 * constructor.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import com.google.android.material.button.MaterialButton;
import de.cyverix.app.R;

/** Written by hand in the form of Android view binding for res/layout/activity_login.xml. */
public final class ActivityLoginBinding {
  private final FrameLayout rootView;
  public final EditText recordLocatorInput;
  public final EditText lastnameInput;
  public final MaterialButton loginButton;
  public final FrameLayout progressBarHolder;

  private ActivityLoginBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.recordLocatorInput = rootView.findViewById(R.id.recordLocatorInput);
    this.lastnameInput = rootView.findViewById(R.id.lastnameInput);
    this.loginButton = rootView.findViewById(R.id.loginButton);
    this.progressBarHolder = rootView.findViewById(R.id.progressBarHolder);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_* attributes.
    return inflate(inflater, null, false);
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets the parent supply layout params; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityLoginBinding bind(View rootView) {
    // Throws ClassCastException if the root is not a FrameLayout.
    return new ActivityLoginBinding((FrameLayout) rootView);
  }
}
