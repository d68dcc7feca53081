package product.clicklabs.jugnoo.splitfare.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

/** A row of an incoming split-fare request. */
class AdditionalFieldAdapterViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer

/** A row of a number this rider invited, which may be cancelled while pending. */
class SplitFareRequestedListAdapterViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer

/** A row of the read-only status list. */
class SplitFareStatusRequestedListAdapterViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView), LayoutContainer
