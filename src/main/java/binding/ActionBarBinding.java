package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.drateto.function.R;

/**
 * Binding of layout action_bar: the video page's title bar (back, title, previous / next video).
 */
public final class ActionBarBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageButton prevButton;

  @NonNull
  public final ImageButton nextButton;

  private ActionBarBinding(@NonNull RelativeLayout rootView, @NonNull Button backButton, @NonNull TextView titleText, @NonNull ImageButton prevButton, @NonNull ImageButton nextButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    Button backButton = (Button) rootView.findViewById(R.id.back_button);
    TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
    ImageButton prevButton = (ImageButton) rootView.findViewById(R.id.prev_button);
    ImageButton nextButton = (ImageButton) rootView.findViewById(R.id.next_button);
    if (backButton == null) {
      throw new NullPointerException("Missing required view with ID: back_button");
    }
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: title_text");
    }
    if (prevButton == null) {
      throw new NullPointerException("Missing required view with ID: prev_button");
    }
    if (nextButton == null) {
      throw new NullPointerException("Missing required view with ID: next_button");
    }
    return new ActionBarBinding((RelativeLayout) rootView, backButton, titleText, prevButton, nextButton);
  }
}
