/*
 * Holds the news screen's views: a toolbar and its title, a horizontal scroll view with a category
 * list layout, and a RecyclerView. inflate builds the layout and passes its root to bind, which
 * casts it and runs the lookups once in the constructor.
 */
package de.cyverix.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import de.cyverix.app.R;
import de.cyverix.app.common.widget.MikaTextView;

/** Written by hand in the form of Android view binding for res/layout/fragment_news.xml. */
public final class FragmentNewsBinding {
  private final LinearLayout rootView;
  public final Toolbar toolbar;
  /**
   * The title is the app's MikaTextView, so the layout must declare that class for this id.
   */
  public final MikaTextView toolbarTitle;
  public final HorizontalScrollView newsCategoryScrollView;
  public final LinearLayoutCompat newsCategoryChipList;
  public final RecyclerView newsRecyclerView;

  private FragmentNewsBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.toolbar = rootView.findViewById(R.id.toolbar);
    this.toolbarTitle = rootView.findViewById(R.id.toolbarTitle);
    this.newsCategoryScrollView = rootView.findViewById(R.id.newsCategoryScrollView);
    this.newsCategoryChipList = rootView.findViewById(R.id.newsCategoryChipList);
    this.newsRecyclerView = rootView.findViewById(R.id.newsRecyclerView);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentNewsBinding inflate(LayoutInflater inflater) {
    // No parent, so the root's layout_* attributes are dropped.
    return inflate(inflater, null, false);
  }

  public static FragmentNewsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; addView attaches the root when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentNewsBinding bind(View rootView) {
    // The root must be a LinearLayout.
    return new FragmentNewsBinding((LinearLayout) rootView);
  }
}
