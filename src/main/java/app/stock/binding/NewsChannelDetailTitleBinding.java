/*
 * Binds the channel detail title layout. inflate builds it from
 * LayoutRes.item_news_channel_detail_title, and bind fetches the refresh, time and title views,
 * then returns a binding whose root is cast to ConstraintLayout.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import views.ViewFinder;

public final class NewsChannelDetailTitleBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView refresh;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  private NewsChannelDetailTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView refresh, @NonNull TextView time, @NonNull TextView title) {
    this.rootView = rootView;
    this.refresh = refresh;
    this.time = time;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsChannelDetailTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself rather than parent, which
    // bind needs for its cast. When attachToParent is true, parent must be non-null because
    // addView is called on it directly.
    View root = inflater.inflate(LayoutRes.item_news_channel_detail_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsChannelDetailTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.refresh;
      ImageView refresh = ViewFinder.findView(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = ViewIds.time;
      TextView time = ViewFinder.findView(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewFinder.findView(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // three children were found.
      return new NewsChannelDetailTitleBinding((ConstraintLayout) rootView, refresh, time, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
