/*
 * Declares the binding type for activity_upcoming_rides. It holds the swipe-refresh container, the
 * list, the binding of the included top bar, and one presenter variable stored untyped. The
 * concrete class supplies the views through the constructor and implements setPresenter, and the
 * static methods create or attach an instance.
 */
package product.clicklabs.jugnoo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import product.customer.alfa.R;

/**
 * The views of activity_upcoming_rides.xml that have an id, and its variables.
 */
public abstract class ActivityUpcomingRidesBinding extends ViewDataBinding {
  public final androidx.recyclerview.widget.RecyclerView rvUpcomingRides;

  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  /**
   * A nested binding, not a view: the outer binding passes invalidation, pending checks and
   * execution through to it.
   */
  public final product.clicklabs.jugnoo.databinding.LayoutTopBarNewBinding toolbar;

  /**
   * Written only by setPresenter in the concrete class and read back by getPresenter; no
   * expression in this layout uses it.
   */
  protected Object mPresenter;

  protected ActivityUpcomingRidesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView rvUpcomingRides,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout,
      product.clicklabs.jugnoo.databinding.LayoutTopBarNewBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvUpcomingRides = rvUpcomingRides;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  public abstract void setPresenter(Object presenter);

  public Object getPresenter() {
    return mPresenter;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters.
   */
  public static ActivityUpcomingRidesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_upcoming_rides, root, attachToRoot);
  }

  public static ActivityUpcomingRidesBinding bind(View view) {
    return (ActivityUpcomingRidesBinding) bind(null, view, R.layout.activity_upcoming_rides);
  }
}
