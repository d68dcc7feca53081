/*
 * Exposes the top bar's back icon, its ConstraintLayout container and its title text as final
 * fields. They are obtained either by inflating layout_top_bar_new or by wrapping an existing
 * inflated copy with bind.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of layout_top_bar_new.xml that have an id.
 */
public abstract class LayoutTopBarNewBinding extends ViewDataBinding {
  /**
   * The back icon. This class attaches no click listener, so the caller must set any back
   * handling.
   */
  public final androidx.appcompat.widget.AppCompatImageView ivBack;

  public final androidx.constraintlayout.widget.ConstraintLayout topBar;

  public final androidx.appcompat.widget.AppCompatTextView tvTitle;

  protected LayoutTopBarNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatImageView ivBack,
      androidx.constraintlayout.widget.ConstraintLayout topBar,
      androidx.appcompat.widget.AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBack = ivBack;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
  }

  /**
   * Inflating through DataBindingUtil means the returned object is the concrete binding for this
   * layout, already holding the three views.
   */
  public static LayoutTopBarNewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.layout_top_bar_new, root, attachToRoot);
  }

  public static LayoutTopBarNewBinding bind(View view) {
    return (LayoutTopBarNewBinding) bind(null, view, R.layout.layout_top_bar_new);
  }
}
