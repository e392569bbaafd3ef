/*
 * Abstract binding for the profile info layout. It holds the display-name field, its guide text
 * and the OpenChatInfoViewModel a subclass binds. inflate builds an instance through
 * ViewDataBinding.inflateInternal for LayoutIds.profile_info_fragment, and setViewModel is left to
 * the subclass.
 */
package app.openchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.linecorp.linesdk.openchat.ui.OpenChatInfoViewModel;

import app.settings.LayoutIds;

public abstract class ProfileInfoBinding extends ViewDataBinding {

  @NonNull
  public final EditText displayNameEditText;

  @NonNull
  public final TextView displayNameGuide;

  /**
   * Stays null until setViewModel runs; ProfileInfoBindingImpl reads it on each rebind and then
   * sets the text to null.
   */
  @Nullable
  protected OpenChatInfoViewModel viewModel;

  /**
   * Both views are stored exactly as the subclass passes them; ProfileInfoBindingImpl passes 1 as
   * localFieldCount.
   */
  protected ProfileInfoBinding(Object bindingComponent, View root, int localFieldCount, EditText displayNameEditText, TextView displayNameGuide) {
    super(bindingComponent, root, localFieldCount);
    this.displayNameEditText = displayNameEditText;
    this.displayNameGuide = displayNameGuide;
  }

  /**
   * Uses the default binding component from DataBindingUtil.d().
   */
  public static ProfileInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.d());
  }

  @Deprecated
  public static ProfileInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The cast holds only if inflateInternal builds this layout's binding class; any other type
    // throws ClassCastException.
    return (ProfileInfoBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.profile_info_fragment, root, attachToRoot, bindingComponent);
  }

  public abstract void setViewModel(@Nullable OpenChatInfoViewModel viewModel);
}
