/*
 * Shows place predictions as single lines of text and hands the tapped Prediction to the function
 * given at construction. The list is replaced whole through setPredictions, which redraws every
 * row. SearchListActionsHandler is declared here for screens that host the search, and only its
 * onPlaceSelected must be implemented.
 */
package product.clicklabs.jugnoo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.retrofit.model.Prediction
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

/**
 * The places the search suggests for the text typed; a tap hands the prediction on.
 */
class SearchListAdapter(private val onPredictionClicked: (Prediction) -> Unit) :
    RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    /**
     * What a screen hosting the place search hears of it. Screens take the events they need; the
     * search reports each one under both names screens use for it.
     */
    interface SearchListActionsHandler {
        /**
         * The one required callback; both of its arguments may be null.
         */
        fun onPlaceSelected(searchResult: SearchResult?, placeSearchMode: PlaceSearchListFragment.PlaceSearchMode?)
        /**
         * Every other event defaults to doing nothing, so a host overrides only the events it
         * reacts to.
         */
        fun onSearchPre() {}
        fun onSearchPost() {}
        fun onTextChange(text: String?) {}
        fun onPlaceSearchPre() {}
        fun onPlaceSearchPost() {}
        fun onPlaceSearchError() {}
        fun onPlaceSaved() {}
        fun onPlaceClick(autoCompleteSearchResult: SearchResult?) {}
        fun onNotifyDataSetChanged(count: Int) {}
        fun showLoader() {}
        fun hideLoader() {}
        fun showMessage(message: String?) {}
        fun onCountChanged(count: Int) {}
        fun onAutoCompleteResult(autoCompleteSearchResult: SearchResult?) {}
        fun onNetworkError() {}
        fun onRetry() {}
        fun onDataLoaded() {}
        fun onEmpty() {}
        fun onError(error: String, retryCode: Int) {}
    }

    private var predictions: List<Prediction> = emptyList()

    /**
     * The list is stored by reference, not copied. A full redraw follows, since no difference
     * between the old and new lists is computed.
     */
    fun setPredictions(predictions: List<Prediction>) {
        this.predictions = predictions
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = predictions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_search_result, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val prediction = predictions[position]
        holder.name.text = prediction.description
        // The listener holds the prediction bound here. setPredictions redraws every row, so after
        // a new list the listener cannot point at an old entry.
        holder.itemView.setOnClickListener { onPredictionClicked(prediction) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textViewSearchName)

        init {
            // The font is set once per holder, because it is the same for every row and survives
            // recycling.
            name.typeface = Fonts.defaultTypeface(view.context)
        }
    }
}
