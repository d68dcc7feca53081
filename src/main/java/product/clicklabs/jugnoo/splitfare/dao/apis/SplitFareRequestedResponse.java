/*
 * Gson model of the split-fare list reply, whose data array becomes SplitFareRequestedDataItem
 * entries. data stays null when the key is absent, so callers must check it before iterating.
 */
package product.clicklabs.jugnoo.splitfare.dao.apis;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

/**
 * The riders a ride's fare was offered to, with their answers.
 */
public class SplitFareRequestedResponse extends FeedCommonResponse {

    @SerializedName("data")
    private ArrayList<SplitFareRequestedDataItem> data;

    public ArrayList<SplitFareRequestedDataItem> getData() {
        return data;
    }
}
