/*
 * Abstract data-binding base for the open chat info layout. It holds final references to that
 * layout's views, which the subclass constructor hands over in a fixed order, and the
 * OpenChatInfoViewModel that a subclass binds. The static inflate methods build an instance for
 * LayoutIds.open_chat_info_fragment through ViewDataBinding.inflateInternal. setViewModel is left
 * to the subclass, which also decides how model values reach the views.
 */
package app.openchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.linecorp.linesdk.openchat.ui.OpenChatInfoViewModel;

import app.settings.LayoutIds;

public abstract class OpenChatInfoBinding extends ViewDataBinding {

  @NonNull
  public final View categoryDivider;

  @NonNull
  public final TextView categoryGuide;

  @NonNull
  public final TextView categoryLabel;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final TextView descriptionDetail;

  @NonNull
  public final View descriptionDivider;

  /**
   * In OpenChatInfoBindingImpl this text follows the view model's description LiveData; a null
   * model leaves it set to null.
   */
  @NonNull
  public final EditText descriptionEditText;

  @NonNull
  public final TextView descriptionMaxTextView;


  @NonNull
  public final View nameDivider;

  /**
   * In OpenChatInfoBindingImpl this text follows the view model's name LiveData.
   */
  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final TextView nameMaxTextView;

  @NonNull
  public final TextView searchDescription;

  /**
   * Its checked state follows a Boolean LiveData of the view model, and a null value shows as
   * unchecked.
   */
  @NonNull
  public final CheckBox searchCheckBox;

  @NonNull
  public final ConstraintLayout searchIncludedContainer;

  @NonNull
  public final TextView searchTitle;

  /**
   * Stays null until setViewModel runs; the subclass's rebind reads whatever is stored here at
   * that moment.
   */
  @Nullable
  protected OpenChatInfoViewModel viewModel;

  /**
   * localFieldCount is the number of observed values the subclass tracks, 3 in
   * OpenChatInfoBindingImpl. The fifteen view arguments must arrive in exactly this parameter
   * order, because each one is stored in the field of the same name.
   */
  protected OpenChatInfoBinding(Object bindingComponent, View root, int localFieldCount, View categoryDivider, TextView categoryGuide, TextView categoryLabel, TextView categoryTitle, TextView descriptionDetail, View descriptionDivider, EditText descriptionEditText, TextView descriptionMaxTextView, View nameDivider, EditText nameEditText, TextView nameMaxTextView, TextView searchDescription, CheckBox searchCheckBox, ConstraintLayout searchIncludedContainer, TextView searchTitle) {
    super(bindingComponent, root, localFieldCount);
    this.categoryDivider = categoryDivider;
    this.categoryGuide = categoryGuide;
    this.categoryLabel = categoryLabel;
    this.categoryTitle = categoryTitle;
    this.descriptionDetail = descriptionDetail;
    this.descriptionDivider = descriptionDivider;
    this.descriptionEditText = descriptionEditText;
    this.descriptionMaxTextView = descriptionMaxTextView;
    this.nameDivider = nameDivider;
    this.nameEditText = nameEditText;
    this.nameMaxTextView = nameMaxTextView;
    this.searchDescription = searchDescription;
    this.searchCheckBox = searchCheckBox;
    this.searchIncludedContainer = searchIncludedContainer;
    this.searchTitle = searchTitle;
  }

  /**
   * Uses the default binding component from DataBindingUtil.d().
   */
  public static OpenChatInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.d());
  }

  @Deprecated
  public static OpenChatInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The cast holds only if inflateInternal builds this layout's binding class; any other type
    // would throw ClassCastException here.
    return (OpenChatInfoBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.open_chat_info_fragment, root, attachToRoot, bindingComponent);
  }

  /**
   * OpenChatInfoBindingImpl stores the model, sets dirty bit 8 and notifies BR.viewModel.
   */
  public abstract void setViewModel(@Nullable OpenChatInfoViewModel viewModel);
}
