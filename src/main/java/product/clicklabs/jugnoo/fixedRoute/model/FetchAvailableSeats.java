/*
 * Gson fills data from the "data" key; getSeats turns a missing seat list into an empty one, but
 * getData itself can still return null.
 */
package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The seat map of one journey of a shuttle route: its seats row by row, "columns" to a row, a seat
 * number of 0 standing for an empty place (the aisle).
 */
public class FetchAvailableSeats extends FeedCommonResponse implements Serializable {

    @SerializedName("data")
    private SeatsData data;

    public SeatsData getData() {
        return data;
    }

    public static class SeatsData implements Serializable {
        /**
         * The number of seats that make one row; with 4 columns, list positions 0 to 3 form the
         * first row and 4 to 7 the next.
         */
        @SerializedName("columns")
        private int columns;
        @SerializedName("seats")
        private ArrayList<BookedSeats> seats;

        public int getColumns() {
            return columns;
        }

        public ArrayList<BookedSeats> getSeats() {
            return seats == null ? new ArrayList<>() : seats;
        }
    }
}
