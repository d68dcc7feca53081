/*
 * Holds final references to the id-carrying views of the activity_history layout, filled once by
 * the subclass constructor, with static inflate and bind entry points. inflate goes through
 * DataBindingUtil with the activity_history layout id. bind attaches to a view already inflated
 * from that layout. Both return the concrete binding cast to this type.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of activity_history.xml that have an id.
 */
public abstract class ActivityHistoryBinding extends ViewDataBinding {
  /**
   * The layout's root view: ActivityHistoryBindingImpl fills it from slot 0 of its bindings array.
   */
  public final androidx.constraintlayout.widget.ConstraintLayout clTop;

  public final android.widget.RelativeLayout flContainerOfferingHistory;

  public final androidx.constraintlayout.widget.Group groupOfferings;

  public final android.widget.ImageView ivBackIcon;

  public final android.widget.ImageView ivFilterHistory;

  public final android.widget.ImageView ivNoHistory;

  public final android.widget.LinearLayout layoutNoHistory;

  public final androidx.recyclerview.widget.RecyclerView rvHistoryOfferings;

  public final android.widget.TextView tvNoHistory;

  public final android.widget.TextView tvTitle;

  /**
   * Parameters come in field order, which ActivityHistoryBindingImpl must match when it casts its
   * slots. Otherwise views of the same type, such as the three ImageViews, would be swapped
   * without any error.
   */
  protected ActivityHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.constraintlayout.widget.ConstraintLayout clTop,
      android.widget.RelativeLayout flContainerOfferingHistory,
      androidx.constraintlayout.widget.Group groupOfferings,
      android.widget.ImageView ivBackIcon,
      android.widget.ImageView ivFilterHistory,
      android.widget.ImageView ivNoHistory,
      android.widget.LinearLayout layoutNoHistory,
      androidx.recyclerview.widget.RecyclerView rvHistoryOfferings,
      android.widget.TextView tvNoHistory,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clTop = clTop;
    this.flContainerOfferingHistory = flContainerOfferingHistory;
    this.groupOfferings = groupOfferings;
    this.ivBackIcon = ivBackIcon;
    this.ivFilterHistory = ivFilterHistory;
    this.ivNoHistory = ivNoHistory;
    this.layoutNoHistory = layoutNoHistory;
    this.rvHistoryOfferings = rvHistoryOfferings;
    this.tvNoHistory = tvNoHistory;
    this.tvTitle = tvTitle;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the inflated view is not
   * added to it.
   */
  public static ActivityHistoryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_history, root, attachToRoot);
  }

  public static ActivityHistoryBinding bind(View view) {
    return (ActivityHistoryBinding) bind(null, view, R.layout.activity_history);
  }
}
