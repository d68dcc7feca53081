package product.clicklabs.jugnoo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.adapters.SearchListAdapter;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.customer.alfa.R;

/**
 * Searches places by what the user types (the server's place search) and hands the one picked
 * to the hosting screen, which must be a SearchListAdapter.SearchListActionsHandler.
 */
public class PlaceSearchListFragment extends Fragment {

    /** Which point of a ride the search picks. */
    public enum PlaceSearchMode {
        PICKUP(0),
        DROP(1),
        PICKUP_AND_DROP(2);

        private final int ordinal;

        PlaceSearchMode(int ordinal) {
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }

        public static PlaceSearchMode fromOrdinal(int ordinal) {
            for (PlaceSearchMode mode : values()) {
                if (mode.ordinal == ordinal) return mode;
            }
            return DROP;
        }
    }

    private static final ExecutorService SEARCHES = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SearchListAdapter adapter = new SearchListAdapter();
    private ProgressBar progress;
    private TextView noResults;
    private int searchCount;

    public static PlaceSearchListFragment newInstance(Bundle args) {
        PlaceSearchListFragment fragment = new PlaceSearchListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place_search_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        EditText search = view.findViewById(R.id.editTextSearch);
        progress = view.findViewById(R.id.progressBarSearch);
        noResults = view.findViewById(R.id.textViewNoResults);
        ListView list = view.findViewById(R.id.listViewSearch);
        list.setAdapter(adapter);
        String hint = args.getString("search_field_hint");
        if (hint != null) search.setHint(hint);
        list.setOnItemClickListener((parent, row, position, id) -> onPlaceClicked(adapter.getItem(position)));
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                handler().onTextChange(s.toString());
                search(s.toString().trim());
            }
        });
        String text = args.getString("search_field_text", "");
        search.setText(text);
    }

    /** The mode the places picked here are for. */
    public PlaceSearchMode getSearchMode() {
        Bundle args = getArguments();
        int clicked = args != null ? args.getInt("search_mode_clicked", args.getInt("search_mode", PlaceSearchMode.DROP.getOrdinal()))
                : PlaceSearchMode.DROP.getOrdinal();
        return PlaceSearchMode.fromOrdinal(clicked);
    }

    private SearchListAdapter.SearchListActionsHandler handler() {
        if (getActivity() instanceof SearchListAdapter.SearchListActionsHandler) {
            return (SearchListAdapter.SearchListActionsHandler) getActivity();
        }
        return (result, mode) -> { };
    }

    private void search(final String input) {
        final int count = ++searchCount;
        if (input.isEmpty()) {
            showResults(count, new ArrayList<>(), null);
            return;
        }
        handler().onSearchPre();
        handler().showLoader();
        progress.setVisibility(View.VISIBLE);
        final String accessToken = Data.userData != null ? Data.userData.accessToken : "";
        final String serverUrl = Config.getServerUrl();
        SEARCHES.execute(() -> {
            List<SearchResult> found = null;
            String error = null;
            try {
                HttpUrl url = HttpUrl.get(serverUrl).newBuilder().addPathSegments("places/search")
                        .addQueryParameter("input", input).addQueryParameter("access_token", accessToken).build();
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    found = new ArrayList<>();
                    JsonArray places = answer.has("places") ? answer.getAsJsonArray("places") : new JsonArray();
                    for (JsonElement element : places) {
                        JsonObject place = element.getAsJsonObject();
                        found.add(new SearchResult(place.get("name").getAsString(), place.get("address").getAsString(),
                                place.get("place_id").getAsString(), place.get("latitude").getAsDouble(),
                                place.get("longitude").getAsDouble()));
                    }
                }
            } catch (Exception e) {
                error = e.toString();
            }
            final List<SearchResult> results = found;
            final String failure = error;
            main.post(() -> showResults(count, results, failure));
        });
    }

    private void showResults(int count, List<SearchResult> results, String error) {
        if (count != searchCount || !isAdded()) return;
        progress.setVisibility(View.GONE);
        SearchListAdapter.SearchListActionsHandler handler = handler();
        handler.hideLoader();
        handler.onSearchPost();
        if (results == null) {
            handler.onNetworkError();
            handler.onPlaceSearchError();
            results = new ArrayList<>();
        }
        adapter.setResults(results);
        noResults.setVisibility(results.isEmpty() && error == null && searchCount > 0 ? View.VISIBLE : View.GONE);
        handler.onNotifyDataSetChanged(results.size());
        handler.onCountChanged(results.size());
        if (results.isEmpty()) handler.onEmpty(); else handler.onDataLoaded();
    }

    private void onPlaceClicked(SearchResult result) {
        SearchListAdapter.SearchListActionsHandler handler = handler();
        handler.onPlaceClick(result);
        handler.onAutoCompleteResult(result);
        HomeUtil.saveSearchResult(requireContext(), result);
        handler.onPlaceSaved();
        handler.onPlaceSelected(result, getSearchMode());
    }
}
