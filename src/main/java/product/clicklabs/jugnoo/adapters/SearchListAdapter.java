package product.clicklabs.jugnoo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment;
import product.customer.alfa.R;

/**
 * The places a search found, one row each with name and address.
 */
public class SearchListAdapter extends BaseAdapter {

    /**
     * What the screen hosting a place search hears of it. Only the pick is required; the other
     * steps of a search are reported to hosts that care.
     */
    public interface SearchListActionsHandler {
        void onPlaceSelected(SearchResult searchResult, PlaceSearchListFragment.PlaceSearchMode placeSearchMode);

        default void onTextChange(String text) {}

        default void onSearchPre() {}

        default void onSearchPost() {}

        default void onPlaceClick(SearchResult autoCompleteSearchResult) {}

        default void onPlaceSearchPre() {}

        default void onPlaceSearchPost() {}

        default void onPlaceSearchError() {}

        default void onPlaceSaved() {}

        default void onNotifyDataSetChanged(int count) {}

        default void showLoader() {}

        default void hideLoader() {}

        default void showMessage(String message) {}

        default void onCountChanged(int count) {}

        default void onAutoCompleteResult(SearchResult autoCompleteSearchResult) {}

        default void onNetworkError() {}

        default void onRetry() {}

        default void onDataLoaded() {}

        default void onEmpty() {}

        default void onError(String error, int code) {}
    }

    private final List<SearchResult> results = new ArrayList<>();

    public void setResults(List<SearchResult> places) {
        results.clear();
        if (places != null) results.addAll(places);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_result, parent, false);
        SearchResult result = results.get(position);
        ((TextView) row.findViewById(R.id.textViewSearchName)).setText(result.getNameForText(parent.getContext()));
        ((TextView) row.findViewById(R.id.textViewSearchAddress)).setText(result.getAddress());
        return row;
    }
}
