/*
 * Binds one row of the stock news list, built from LayoutRes.item_stock_news_list. The row holds a
 * title, channel, date, two status texts, snapshot, isRead and type images, and a vertical
 * guideline. inflate creates a fresh row and bind wraps an already inflated one. Both end in the
 * same nine ID checks, so every instance holds all nine views.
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
import androidx.constraintlayout.widget.Guideline;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import views.ViewFinder;

public final class StockNewsListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView channel;

  @NonNull
  public final TextView date;

  /**
   * guidelineVertical1 is a ConstraintLayout Guideline, which is not drawn on screen, yet bind
   * still requires it, so a row layout without it fails to bind.
   */
  @NonNull
  public final Guideline guidelineVertical1;

  /**
   * isRead, snapshot and type are ImageViews. This class only stores them and leaves setting their
   * images to the caller.
   */
  @NonNull
  public final ImageView isRead;

  @NonNull
  public final ImageView snapshot;

  @NonNull
  public final TextView statusCount;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView type;

  private StockNewsListItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView channel,
      @NonNull TextView date, @NonNull Guideline guidelineVertical1, @NonNull ImageView isRead,
      @NonNull ImageView snapshot, @NonNull TextView statusCount, @NonNull TextView statusText,
      @NonNull TextView title, @NonNull ImageView type) {
    this.rootView = rootView;
    this.channel = channel;
    this.date = date;
    this.guidelineVertical1 = guidelineVertical1;
    this.isRead = isRead;
    this.snapshot = snapshot;
    this.statusCount = statusCount;
    this.statusText = statusText;
    this.title = title;
    this.type = type;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockNewsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is not attached during inflation. With attachToParent true it is added to parent
    // through addView, which throws NullPointerException if parent is null.
    View root = inflater.inflate(LayoutRes.item_stock_news_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockNewsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go channel, date, guideline_vertical1, isRead, snapshot, status_count, status_text,
    // title, type. A break at any step skips the rest, so only the first missing ID is reported.
    missingId: {
      id = ViewIds.channel;
      TextView channel = ViewFinder.findView(rootView, id);
      if (channel == null) {
        break missingId;
      }

      id = ViewIds.date;
      TextView date = ViewFinder.findView(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = ViewIds.guideline_vertical1;
      Guideline guidelineVertical1 = ViewFinder.findView(rootView, id);
      if (guidelineVertical1 == null) {
        break missingId;
      }

      id = ViewIds.isRead;
      ImageView isRead = ViewFinder.findView(rootView, id);
      if (isRead == null) {
        break missingId;
      }

      id = ViewIds.snapshot;
      ImageView snapshot = ViewFinder.findView(rootView, id);
      if (snapshot == null) {
        break missingId;
      }

      id = ViewIds.status_count;
      TextView statusCount = ViewFinder.findView(rootView, id);
      if (statusCount == null) {
        break missingId;
      }

      id = ViewIds.status_text;
      TextView statusText = ViewFinder.findView(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewFinder.findView(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.type;
      ImageView type = ViewFinder.findView(rootView, id);
      if (type == null) {
        break missingId;
      }

      // This is the only call to the private constructor. The root cast fails with
      // ClassCastException if the row's top view is not a ConstraintLayout.
      return new StockNewsListItemBinding((ConstraintLayout) rootView, channel, date,
          guidelineVertical1, isRead, snapshot, statusCount, statusText, title, type);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
