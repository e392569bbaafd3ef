/*
 * Binds the progress row from LayoutRes.item_news_channel_progress, whose only required child is a
 * ProgressBar. inflate creates the row, and bind checks for that view before wrapping it together
 * with the ConstraintLayout root.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import views.ViewFinder;

public final class NewsChannelProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progress;

  private NewsChannelProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.progress = progress;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsChannelProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.item_news_channel_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsChannelProgressBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so a break here always reports ViewIds.progress in the exception
    // message.
    missingId: {
      id = ViewIds.progress;
      ProgressBar progress = ViewFinder.findView(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout. A root of any other type makes this cast throw
      // even though the ProgressBar was found.
      return new NewsChannelProgressBinding((ConstraintLayout) rootView, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
