/*
 * Binds the news detail screen built from LayoutRes.fragment_stock_news_detail_v2, which holds 22
 * child views plus the ConstraintLayout root: top-bar controls, ConstraintLayout groups and a
 * guideline, a scroll view with a web view, a video container and a RecyclerView. inflate creates
 * the layout without attaching it, optionally adds it to the parent, then hands it to bind. bind
 * resolves every ID in declaration order and throws on the first missing one. A binding therefore
 * exists only when the layout supplies all 22 views, and its final fields keep pointing at those
 * same views for its whole life.
 */
package app.stock.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoScrollView;
import com.drateto.widget.NoScrollWebView;

import views.ViewFinder;

public final class StockNewsDetailBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DratetoActionBarButton back;

  @NonNull
  public final TextView bgBottom;

  @NonNull
  public final ImageView font;

  /**
   * The three Group fields are ConstraintLayout helpers that apply their visibility to the views
   * they reference. Changing a group's visibility shows or hides a whole set of views together
   * rather than one widget.
   */
  @NonNull
  public final Group groupNoComposite;

  @NonNull
  public final Group groupTopbar;

  @NonNull
  public final Group groupVideo;

  /**
   * A Guideline is an invisible ConstraintLayout anchor. Holding it lets callers read it or move
   * it at run time through the Guideline setters.
   */
  @NonNull
  public final Guideline guidelineHorizontal1;

  /**
   * line is a Button and line2 is a TextView, so their types differ despite the similar names.
   * Since Button extends TextView, code that treats them alike must stick to TextView methods.
   */
  @NonNull
  public final Button line;

  @NonNull
  public final TextView line2;

  @NonNull
  public final TextView more;

  @NonNull
  public final ImageView next;

  @NonNull
  public final ImageView previous;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final View rootTitle;

  @NonNull
  public final FrameLayout rootVideo;

  /**
   * scrollView, scrollViewRoot and webview are separate fields. bind checks each ID on its own and
   * does not check that one sits inside another.
   */
  @NonNull
  public final DratetoScrollView scrollView;

  @NonNull
  public final LinearLayout scrollViewRoot;

  @NonNull
  public final TextView stock;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView videoRelativeText;

  @NonNull
  public final NoScrollWebView webview;

  /**
   * The constructor is private and only stores references, so bind is the sole way to get an
   * instance and all validation happens there.
   */
  private StockNewsDetailBinding(@NonNull ConstraintLayout rootView, @NonNull DratetoActionBarButton back,
      @NonNull TextView bgBottom, @NonNull ImageView font, @NonNull Group groupNoComposite,
      @NonNull Group groupTopbar, @NonNull Group groupVideo, @NonNull Guideline guidelineHorizontal1,
      @NonNull Button line, @NonNull TextView line2, @NonNull TextView more, @NonNull ImageView next,
      @NonNull ImageView previous, @NonNull RecyclerView recyclerView, @NonNull View rootTitle,
      @NonNull FrameLayout rootVideo, @NonNull DratetoScrollView scrollView,
      @NonNull LinearLayout scrollViewRoot, @NonNull TextView stock, @NonNull TextView text,
      @NonNull TextView title, @NonNull TextView videoRelativeText, @NonNull NoScrollWebView webview) {
    this.rootView = rootView;
    this.back = back;
    this.bgBottom = bgBottom;
    this.font = font;
    this.groupNoComposite = groupNoComposite;
    this.groupTopbar = groupTopbar;
    this.groupVideo = groupVideo;
    this.guidelineHorizontal1 = guidelineHorizontal1;
    this.line = line;
    this.line2 = line2;
    this.more = more;
    this.next = next;
    this.previous = previous;
    this.recyclerView = recyclerView;
    this.rootTitle = rootTitle;
    this.rootVideo = rootVideo;
    this.scrollView = scrollView;
    this.scrollViewRoot = scrollViewRoot;
    this.stock = stock;
    this.text = text;
    this.title = title;
    this.videoRelativeText = videoRelativeText;
    this.webview = webview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockNewsDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the returned View is the layout's own root rather than
    // parent, which the ConstraintLayout cast in bind needs. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(LayoutRes.fragment_stock_news_detail_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockNewsDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is rewritten before each of the 22 lookups, so after a break it names the exact view that
    // was missing. For example, if back through previous are found but recycler_view is not, the
    // throw below reports recycler_view.
    missingId: {
      id = ViewIds.back;
      DratetoActionBarButton back = ViewFinder.findView(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ViewIds.bg_bottom;
      TextView bgBottom = ViewFinder.findView(rootView, id);
      if (bgBottom == null) {
        break missingId;
      }

      id = ViewIds.font;
      ImageView font = ViewFinder.findView(rootView, id);
      if (font == null) {
        break missingId;
      }

      id = ViewIds.group_nocomposite;
      Group groupNoComposite = ViewFinder.findView(rootView, id);
      if (groupNoComposite == null) {
        break missingId;
      }

      id = ViewIds.group_topbar;
      Group groupTopbar = ViewFinder.findView(rootView, id);
      if (groupTopbar == null) {
        break missingId;
      }

      id = ViewIds.group_video;
      Group groupVideo = ViewFinder.findView(rootView, id);
      if (groupVideo == null) {
        break missingId;
      }

      id = ViewIds.guideline_horizontal1;
      Guideline guidelineHorizontal1 = ViewFinder.findView(rootView, id);
      if (guidelineHorizontal1 == null) {
        break missingId;
      }

      id = ViewIds.line;
      Button line = ViewFinder.findView(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ViewIds.line2;
      TextView line2 = ViewFinder.findView(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = ViewIds.more;
      TextView more = ViewFinder.findView(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = ViewIds.next;
      ImageView next = ViewFinder.findView(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = ViewIds.previous;
      ImageView previous = ViewFinder.findView(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = ViewIds.recycler_view;
      RecyclerView recyclerView = ViewFinder.findView(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.root_title;
      View rootTitle = ViewFinder.findView(rootView, id);
      if (rootTitle == null) {
        break missingId;
      }

      id = ViewIds.root_video;
      FrameLayout rootVideo = ViewFinder.findView(rootView, id);
      if (rootVideo == null) {
        break missingId;
      }

      id = ViewIds.scroll_view;
      DratetoScrollView scrollView = ViewFinder.findView(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ViewIds.scroll_view_root;
      LinearLayout scrollViewRoot = ViewFinder.findView(rootView, id);
      if (scrollViewRoot == null) {
        break missingId;
      }

      id = ViewIds.stock;
      TextView stock = ViewFinder.findView(rootView, id);
      if (stock == null) {
        break missingId;
      }

      id = ViewIds.text;
      TextView text = ViewFinder.findView(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = ViewIds.title;
      TextView title = ViewFinder.findView(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.video_relative_text;
      TextView videoRelativeText = ViewFinder.findView(rootView, id);
      if (videoRelativeText == null) {
        break missingId;
      }

      id = ViewIds.webview;
      NoScrollWebView webview = ViewFinder.findView(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list exactly. Many arguments
      // share the type TextView or ImageView, so swapping two of them would still compile but wire
      // fields to the wrong views.
      return new StockNewsDetailBinding((ConstraintLayout) rootView, back, bgBottom, font,
          groupNoComposite, groupTopbar, groupVideo, guidelineHorizontal1, line, line2, more, next,
          previous, recyclerView, rootTitle, rootVideo, scrollView, scrollViewRoot, stock, text,
          title, videoRelativeText, webview);
    }
    // getResourceName turns the integer ID into its resource name, so the NullPointerException
    // message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
