/*
 * Binds the subscribe-editing page built from LayoutRes.page_news_channel_edit_subscribe: a
 * select-all row with a background view, a click target, an icon button and a text, plus a
 * RecyclerView of items. inflate and bind share one path, so a page created either way passes the
 * same five required-view checks before its fields are set.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import views.ViewFinder;

public final class NewsChannelEditSubscribePageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bgSelectAll and clickSelectAll are held as plain View, so callers get only View methods on
   * them, such as listeners and visibility. The other fields expose a Button, a RecyclerView or a
   * TextView.
   */
  @NonNull
  public final View bgSelectAll;

  @NonNull
  public final View clickSelectAll;

  @NonNull
  public final Button iconSelectAll;

  /**
   * This class gives pageList no adapter or layout manager, so the caller must set both.
   */
  @NonNull
  public final RecyclerView pageList;

  @NonNull
  public final TextView textSelectAll;

  private NewsChannelEditSubscribePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bgSelectAll, @NonNull View clickSelectAll, @NonNull Button iconSelectAll,
      @NonNull RecyclerView pageList, @NonNull TextView textSelectAll) {
    this.rootView = rootView;
    this.bgSelectAll = bgSelectAll;
    this.clickSelectAll = clickSelectAll;
    this.iconSelectAll = iconSelectAll;
    this.pageList = pageList;
    this.textSelectAll = textSelectAll;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsChannelEditSubscribePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.page_news_channel_edit_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsChannelEditSubscribePageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, starting with bg_select_all. When several IDs are absent, only
    // the earliest one appears in the exception.
    missingId: {
      id = ViewIds.bg_select_all;
      View bgSelectAll = ViewFinder.findView(rootView, id);
      if (bgSelectAll == null) {
        break missingId;
      }

      id = ViewIds.click_select_all;
      View clickSelectAll = ViewFinder.findView(rootView, id);
      if (clickSelectAll == null) {
        break missingId;
      }

      id = ViewIds.icon_select_all;
      Button iconSelectAll = ViewFinder.findView(rootView, id);
      if (iconSelectAll == null) {
        break missingId;
      }

      id = ViewIds.page_list;
      RecyclerView pageList = ViewFinder.findView(rootView, id);
      if (pageList == null) {
        break missingId;
      }

      id = ViewIds.text_select_all;
      TextView textSelectAll = ViewFinder.findView(rootView, id);
      if (textSelectAll == null) {
        break missingId;
      }

      // Reaching this line means all five views were found; the root cast is the last check that
      // can still fail.
      return new NewsChannelEditSubscribePageBinding((ConstraintLayout) rootView, bgSelectAll,
          clickSelectAll, iconSelectAll, pageList, textSelectAll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
