/*
 * Holds the views of one row in the subscribe-editing list, built from
 * LayoutRes.list_news_channel_edit_subscribe: a select button, two Space views, a code text and a
 * name text. inflate creates the row and passes it to bind, which resolves each child in turn and
 * fails on the first one absent. Callers therefore get either a binding with all five views or an
 * exception.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.widget.DratetoTextView;

import views.ViewFinder;

public final class NewsChannelEditSubscribeItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button iconSelect;

  /**
   * spaceDown and spaceUp are Space widgets, but bind still requires them, so removing either from
   * the layout makes every bind of this row throw.
   */
  @NonNull
  public final Space spaceDown;

  @NonNull
  public final Space spaceUp;

  @NonNull
  public final TextView textCode;

  @NonNull
  public final DratetoTextView textName;

  private NewsChannelEditSubscribeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button iconSelect, @NonNull Space spaceDown, @NonNull Space spaceUp,
      @NonNull TextView textCode, @NonNull DratetoTextView textName) {
    this.rootView = rootView;
    this.iconSelect = iconSelect;
    this.spaceDown = spaceDown;
    this.spaceUp = spaceUp;
    this.textCode = textCode;
    this.textName = textName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsChannelEditSubscribeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.list_news_channel_edit_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsChannelEditSubscribeItemBinding bind(@NonNull View rootView) {
    int id;
    // The label and the local String missingId below share a name but live in separate Java
    // namespaces, so each break targets this block, not the variable.
    missingId: {
      id = ViewIds.icon_select;
      Button iconSelect = ViewFinder.findView(rootView, id);
      if (iconSelect == null) {
        break missingId;
      }

      id = ViewIds.space_down;
      Space spaceDown = ViewFinder.findView(rootView, id);
      if (spaceDown == null) {
        break missingId;
      }

      id = ViewIds.space_up;
      Space spaceUp = ViewFinder.findView(rootView, id);
      if (spaceUp == null) {
        break missingId;
      }

      id = ViewIds.text_code;
      TextView textCode = ViewFinder.findView(rootView, id);
      if (textCode == null) {
        break missingId;
      }

      id = ViewIds.text_name;
      DratetoTextView textName = ViewFinder.findView(rootView, id);
      if (textName == null) {
        break missingId;
      }

      return new NewsChannelEditSubscribeItemBinding((ConstraintLayout) rootView, iconSelect,
          spaceDown, spaceUp, textCode, textName);
    }
    // For example, if icon_select, space_down and space_up are found but text_code is not, id
    // still holds ViewIds.text_code here, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
