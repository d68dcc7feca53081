/*
 * A place that Gson reads from the server by its @SerializedName keys, or that code builds with
 * the constructor, used both as a search result and as a saved home, work or other place. Its Type
 * decides how it is shown: getNameForText picks the label, and bindViews puts that label and an
 * icon on the given views. Serializable lets a place be passed between screens.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import product.customer.alfa.R;

/**
 * A place: found by search, recent, or saved by the user as home, work or another place.
 */
public class SearchResult implements Serializable {

    /** What the place is to the user; RECENT for a searched place not saved. */
    public enum Type {
        RECENT,
        SAVED,
        HOME,
        WORK
    }

    /**
     * Integer, not int, so a place without a server id stays null.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * Places made by the constructor start as RECENT; Gson sets null for a JSON null or an unknown
     * type name, which getType covers.
     */
    @SerializedName("type")
    private Type type = Type.RECENT;
    @SerializedName("rank")
    private int rank;

    public SearchResult(String name, String address, String placeId, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Copies the coordinates out, so the place does not keep the LatLng; a null latLng throws.
     */
    public void setLatLng(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
    }

    public Type getType() {
        // Null reads as RECENT, so callers and the switch in bindViews never see null.
        return type == null ? Type.RECENT : type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /** The name to show: "Home" or "Work" for those, else the place's own name or its address. */
    public String getNameForText(Context context) {
        if (getType() == Type.HOME) {
            return context.getString(R.string.home_screen_tv_home);
        } else if (getType() == Type.WORK) {
            return context.getString(R.string.home_screen_tv_work);
        }
        // For other types the name wins when it has text, else the address: a saved place with
        // name "" and address "MG Road" shows "MG Road".
        return TextUtils.isEmpty(name) ? address : name;
    }

    /** Shows the place's name and the icon of its kind. */
    public void bindViews(TextView textView, ImageView imageView) {
        textView.setText(getNameForText(textView.getContext()));
        // SAVED gets the other-place icon; RECENT, and any type without a case, falls through to
        // the recent icon.
        switch (getType()) {
            case HOME:
                imageView.setImageResource(R.drawable.ic_home_location_icon);
                break;
            case WORK:
                imageView.setImageResource(R.drawable.ic_work_location_icon);
                break;
            case SAVED:
                imageView.setImageResource(R.drawable.ic_other_location_icon);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_recent_location_icon);
        }
    }

    public void bindNameAndIcon(TextView textView, ImageView imageView) {
        // Another name for bindViews, with the same result.
        bindViews(textView, imageView);
    }
}
