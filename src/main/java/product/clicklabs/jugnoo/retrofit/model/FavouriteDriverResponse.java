/*
 * Gson fills the driver list from the favourites reply along with the common response fields;
 * getDrivers returns null, not an empty list, when the key is missing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.List;

/**
 * The drivers the user has marked as favourite.
 */
public class FavouriteDriverResponse extends FeedCommonResponse {

    @SerializedName("drivers")
    private List<FavoriteDriverInfo> drivers;

    public List<FavoriteDriverInfo> getDrivers() {
        return drivers;
    }
}
