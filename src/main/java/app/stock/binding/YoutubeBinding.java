/*
 * Wraps the LayoutRes.fragment_youtube layout, whose root is a LinearLayout. Unlike the other
 * bindings, it holds no child views, so bind only checks the root and casts it.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateto.function.LayoutRes;

public final class YoutubeBinding {
  @NonNull
  private final LinearLayout rootView;

  private YoutubeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YoutubeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.fragment_youtube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YoutubeBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only guard against a null root. A null root would
    // otherwise pass the cast and yield a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new YoutubeBinding((LinearLayout) rootView);
  }
}
