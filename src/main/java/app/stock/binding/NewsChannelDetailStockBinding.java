/*
 * Wraps the stock row layout of a news channel detail list. inflate builds the row from
 * LayoutRes.item_news_channel_detail_stock, and bind looks up its six child views by ID and keeps
 * them in final fields, so callers reach them without repeated lookups. Instances come only from
 * bind, which either returns a binding with every field non-null or throws.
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
import com.drateto.widget.DratetoTextView;

import views.ViewFinder;

public final class NewsChannelDetailStockBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView error;

  @NonNull
  public final DratetoTextView name;

  @NonNull
  public final DratetoTextView price;

  @NonNull
  public final DratetoTextView range;

  @NonNull
  public final DratetoTextView upDownValue;

  private NewsChannelDetailStockBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull TextView error, @NonNull DratetoTextView name, @NonNull DratetoTextView price,
      @NonNull DratetoTextView range, @NonNull DratetoTextView upDownValue) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.error = error;
    this.name = name;
    this.price = price;
    this.range = range;
    this.upDownValue = upDownValue;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsChannelDetailStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attachment
    // is set to false here and done by hand below, so parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(LayoutRes.item_news_channel_detail_stock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsChannelDetailStockBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and the lookups run in field order. A
    // break out of this labeled block therefore leaves id set to the first view that was not
    // found.
    missingId: {
      id = ViewIds.arrow;
      ImageView arrow = ViewFinder.findView(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = ViewIds.error;
      TextView error = ViewFinder.findView(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = ViewIds.name;
      DratetoTextView name = ViewFinder.findView(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = ViewIds.price;
      DratetoTextView price = ViewFinder.findView(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = ViewIds.range;
      DratetoTextView range = ViewFinder.findView(rootView, id);
      if (range == null) {
        break missingId;
      }

      id = ViewIds.up_down_value;
      DratetoTextView upDownValue = ViewFinder.findView(rootView, id);
      if (upDownValue == null) {
        break missingId;
      }

      return new NewsChannelDetailStockBinding((ConstraintLayout) rootView, arrow, error, name,
          price, range, upDownValue);
    }
    // This line is reached only through a break. The integer ID is turned into its resource name,
    // so a layout lacking up_down_value yields a message naming that entry instead of a bare
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
