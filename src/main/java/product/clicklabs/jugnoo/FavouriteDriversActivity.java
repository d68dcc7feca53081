/*
 * Shows the user's favourite drivers in a list loaded from the server. The empty-state layout
 * starts hidden, and the response decides between the list and that layout. Only drivers whose
 * status is 1 are shown. If none are left, or the list is null or empty, the empty state is shown
 * instead. The adapter gets a NoFavDriver callback so it can show the empty state later.
 * Data.userData must be set before this screen opens, because its access token is read when the
 * request is built. On a network failure, or on a flag other than ACTION_COMPLETE, the views are
 * left unchanged.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.adapters.FavouriteDriversAdapter;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.FavoriteDriverInfo;
import product.clicklabs.jugnoo.retrofit.model.FavouriteDriverResponse;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Utils;
import product.customer.alfa.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class FavouriteDriversActivity extends Activity {
    private RecyclerView recyclerView;
    private FavouriteDriversAdapter adapter;
    private ImageView imageViewBack;
    private TextView textViewTv;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_drivers);

        imageViewBack = findViewById(R.id.imageViewBack);
        textViewTv = findViewById(R.id.textViewTitle);
        linearLayout = findViewById(R.id.linearLayoutFavkDriver);
        recyclerView = findViewById(R.id.recycleViewFavourite);
        // Hidden until the server response decides whether the list or this empty-state layout is
        // shown.
        linearLayout.setVisibility(View.GONE);

        // The title is drawn with a gradient shader on its paint, and its text and typeface are
        // set after that.
        textViewTv.getPaint().setShader(Utils.getTextGradient(this, textViewTv));
        textViewTv.setText(getResources().getString(R.string.favourite_drivers_screen_tv_favourite_drivers));
        textViewTv.setTypeface(Fonts.getTitleTypeface(this));
        imageViewBack.setOnClickListener(view -> onBackClicked(view));
        getFavorateFetchUserDriverMapping();
    }

    private void onBackClicked(View view){
        FavouriteDriversActivity.this.finish();
        // Applies the slide-back transition after finish, so leaving the screen animates left.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void getFavorateFetchUserDriverMapping() {
        HashMap<String, String> params = new HashMap<>();
        // Data.userData is read here, outside any try, so it must not be null when the screen
        // opens.
        params.put("access_token", Data.userData.accessToken);

        RestClient.getApiService().fetchUserDriverMapping(params, new Callback<FavouriteDriverResponse>() {
            @Override
            public void success(FavouriteDriverResponse favouriteDriverResponse, Response response) {
                ArrayList<FavoriteDriverInfo> favokdriver = new ArrayList<>();
                // The raw body is read only for the debug log. The cast assumes the body is a
                // TypedByteArray.
                String result = new String(((TypedByteArray) response.getBody()).getBytes());
                Log.debug("TAG", "getFavorateFetchUserDriverMapping response = " + result);
                try {
                    if (favouriteDriverResponse.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        if (favouriteDriverResponse.getDrivers() != null && favouriteDriverResponse.getDrivers().size() > 0) {
                            for (int i = 0; favouriteDriverResponse.getDrivers().size() > i; i++) {
                                // Example: drivers with statuses [1, 0, 1] give a list of two. If
                                // none has status 1, the empty state is shown at 598.
                                if (favouriteDriverResponse.getDrivers().get(i).getStatus() == 1) {
                                    favokdriver.add(favouriteDriverResponse.getDrivers().get(i));
                                }

                            }
                            if (favokdriver.size() > 0) {
                                linearLayout.setVisibility(View.GONE);
                                // The layout manager and adapter are set only when there is at
                                // least one driver to show.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(layoutManager);
                                // The adapter can later call back to show the empty state, for
                                // example after it has removed entries.
                                adapter = new FavouriteDriversAdapter(favokdriver, FavouriteDriversActivity.this, new FavouriteDriversAdapter.NoFavDriver() {
                                    @Override
                                    public void onNoFavouriteDriver() {
                                        linearLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                recyclerView.setAdapter(adapter);
                            } else {
                                linearLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception exception) {
                    // A parsing or view error is printed and swallowed, and the screen keeps
                    // whatever state it had.
                    exception.printStackTrace();

                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }
}
