/*
 * Holds the unlock dialog's texts and its buy and FAQ buttons. Besides inflate, the athlete detail
 * bindings call bind on a view already inside their layouts, so the dialog's root there must be a
 * FrameLayout that carries these ids. Each lookup runs once, in the constructor.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import de.cyverix.app.R;

/** Written by hand in the form of Android view binding for res/layout/unlock_dialog.xml. */
public final class UnlockDialogBinding {
  private final FrameLayout rootView;
  public final LinearLayout unlockViewInner;
  public final TextView unlockViewTitle;
  public final TextView unlockViewPackageName;
  public final TextView unlockViewPrice;
  public final TextView unlockViewContent;
  public final MaterialButton unlockViewButtonBuy;
  public final MaterialButton unlockViewButtonFAQ;

  /**
   * A lookup that finds no view leaves its field null.
   */
  private UnlockDialogBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.unlockViewInner = rootView.findViewById(R.id.unlockViewInner);
    this.unlockViewTitle = rootView.findViewById(R.id.unlockViewTitle);
    this.unlockViewPackageName = rootView.findViewById(R.id.unlockViewPackageName);
    this.unlockViewPrice = rootView.findViewById(R.id.unlockViewPrice);
    this.unlockViewContent = rootView.findViewById(R.id.unlockViewContent);
    this.unlockViewButtonBuy = rootView.findViewById(R.id.unlockViewButtonBuy);
    this.unlockViewButtonFAQ = rootView.findViewById(R.id.unlockViewButtonFAQ);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static UnlockDialogBinding inflate(LayoutInflater inflater) {
    // No parent, so the root's layout_* attributes are dropped.
    return inflate(inflater, null, false);
  }

  public static UnlockDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView attaches the root when asked and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.unlock_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnlockDialogBinding bind(View rootView) {
    // Throws ClassCastException if the root is not a FrameLayout.
    return new UnlockDialogBinding((FrameLayout) rootView);
  }
}
