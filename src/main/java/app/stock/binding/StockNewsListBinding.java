/*
 * Binds the news list screen from LayoutRes.fragment_stock_news_list_v2. It holds a top area with
 * a title, plus and minus images and a Group, a SwipeRefreshLayout and a RecyclerView, a
 * FrameLayout under news_detail, and a view_not_support text. bind resolves the ten child views in
 * field order and either returns a binding holding all of them or throws naming the first absent
 * ID. Code that uses the fields therefore needs no null checks.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;

import views.ViewFinder;

public final class StockNewsListBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bgTop;

  @NonNull
  public final ImageView btnMinus;

  @NonNull
  public final ImageView btnPlus;

  @NonNull
  public final Group groupTitle;

  /**
   * Here line is a plain View, while the detail binding's line is a Button. The same ViewIds.line
   * constant is used in both, so each layout decides which widget sits under that ID.
   */
  @NonNull
  public final View line;

  /**
   * newsDetail is only looked up and stored; nothing in this class places content in it.
   */
  @NonNull
  public final FrameLayout newsDetail;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * swipeRefreshLayout and recyclerView are separate fields, each found on its own by ID. This
   * class sets no refresh listener or adapter on them.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView viewNotSupport;

  private StockNewsListBinding(@NonNull ConstraintLayout rootView, @NonNull View bgTop,
      @NonNull ImageView btnMinus, @NonNull ImageView btnPlus, @NonNull Group groupTitle,
      @NonNull View line, @NonNull FrameLayout newsDetail, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView title,
      @NonNull TextView viewNotSupport) {
    this.rootView = rootView;
    this.bgTop = bgTop;
    this.btnMinus = btnMinus;
    this.btnPlus = btnPlus;
    this.groupTitle = groupTitle;
    this.line = line;
    this.newsDetail = newsDetail;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.title = title;
    this.viewNotSupport = viewNotSupport;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockNewsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent when one is given, while still returning the root itself. When attachment is
    // requested, it happens through addView, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.fragment_stock_news_list_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockNewsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.bg_top;
      View bgTop = ViewFinder.findView(rootView, id);
      if (bgTop == null) {
        break missingId;
      }

      id = ViewIds.btn_minus;
      ImageView btnMinus = ViewFinder.findView(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = ViewIds.btn_plus;
      ImageView btnPlus = ViewFinder.findView(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = ViewIds.group_title;
      Group groupTitle = ViewFinder.findView(rootView, id);
      if (groupTitle == null) {
        break missingId;
      }

      id = ViewIds.line;
      View line = ViewFinder.findView(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.news_detail;
      FrameLayout newsDetail = ViewFinder.findView(rootView, id);
      if (newsDetail == null) {
        break missingId;
      }

      id = ViewIds.recycler_view;
      RecyclerView recyclerView = ViewFinder.findView(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewFinder.findView(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewFinder.findView(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.view_not_support;
      TextView viewNotSupport = ViewFinder.findView(rootView, id);
      if (viewNotSupport == null) {
        break missingId;
      }

      // All ten lookups succeeded by this point. The only failure left is a ClassCastException if
      // the root is not a ConstraintLayout.
      return new StockNewsListBinding((ConstraintLayout) rootView, bgTop, btnMinus, btnPlus,
          groupTitle, line, newsDetail, recyclerView, swipeRefreshLayout, title, viewNotSupport);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
