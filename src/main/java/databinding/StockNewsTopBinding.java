package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drateto.function.R;

/**
 * Binding of layout stock_news_top: the news detail page's title bar (back, title, previous / next article, font size).
 */
public final class StockNewsTopBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button back;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageButton previousTop;

  @NonNull
  public final ImageButton nextTop;

  @NonNull
  public final ImageView font;

  private StockNewsTopBinding(@NonNull RelativeLayout rootView, @NonNull Button back, @NonNull TextView title, @NonNull ImageButton previousTop, @NonNull ImageButton nextTop, @NonNull ImageView font) {
    this.rootView = rootView;
    this.back = back;
    this.title = title;
    this.previousTop = previousTop;
    this.nextTop = nextTop;
    this.font = font;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StockNewsTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.stock_news_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StockNewsTopBinding bind(@NonNull View rootView) {
    Button back = (Button) rootView.findViewById(R.id.back);
    TextView title = (TextView) rootView.findViewById(R.id.title);
    ImageButton previousTop = (ImageButton) rootView.findViewById(R.id.previous_top);
    ImageButton nextTop = (ImageButton) rootView.findViewById(R.id.next_top);
    ImageView font = (ImageView) rootView.findViewById(R.id.font);
    if (back == null) {
      throw new NullPointerException("Missing required view with ID: back");
    }
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: title");
    }
    if (previousTop == null) {
      throw new NullPointerException("Missing required view with ID: previous_top");
    }
    if (nextTop == null) {
      throw new NullPointerException("Missing required view with ID: next_top");
    }
    if (font == null) {
      throw new NullPointerException("Missing required view with ID: font");
    }
    return new StockNewsTopBinding((RelativeLayout) rootView, back, title, previousTop, nextTop, font);
  }
}
