package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drateto.function.R;

/**
 * Binding of layout action_normal: a plain title bar (back, title, action view, previous / next on the right).
 */
public final class ActionNormalBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final TextView title;

  @NonNull
  public final View actionView;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final Button btnPageUp;

  @NonNull
  public final Button btnPageDown;

  private ActionNormalBinding(@NonNull RelativeLayout rootView, @NonNull Button btnBack, @NonNull TextView title, @NonNull View actionView, @NonNull LinearLayout rightLayout, @NonNull Button btnPageUp, @NonNull Button btnPageDown) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.title = title;
    this.actionView = actionView;
    this.rightLayout = rightLayout;
    this.btnPageUp = btnPageUp;
    this.btnPageDown = btnPageDown;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionNormalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionNormalBinding bind(@NonNull View rootView) {
    Button btnBack = (Button) rootView.findViewById(R.id.btn_back);
    TextView title = (TextView) rootView.findViewById(R.id.title);
    View actionView = rootView.findViewById(R.id.action_view);
    LinearLayout rightLayout = (LinearLayout) rootView.findViewById(R.id.right_layout);
    Button btnPageUp = (Button) rootView.findViewById(R.id.btn_page_up);
    Button btnPageDown = (Button) rootView.findViewById(R.id.btn_page_down);
    if (btnBack == null) {
      throw new NullPointerException("Missing required view with ID: btn_back");
    }
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: title");
    }
    if (actionView == null) {
      throw new NullPointerException("Missing required view with ID: action_view");
    }
    if (rightLayout == null) {
      throw new NullPointerException("Missing required view with ID: right_layout");
    }
    if (btnPageUp == null) {
      throw new NullPointerException("Missing required view with ID: btn_page_up");
    }
    if (btnPageDown == null) {
      throw new NullPointerException("Missing required view with ID: btn_page_down");
    }
    return new ActionNormalBinding((RelativeLayout) rootView, btnBack, title, actionView, rightLayout, btnPageUp, btnPageDown);
  }
}
