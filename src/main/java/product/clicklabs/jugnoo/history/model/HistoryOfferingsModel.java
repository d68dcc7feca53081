/*
 * Holds one service tab of the ride history, read by Gson from service_id and name or built
 * directly; selected is its only mutable state, flipped by whoever handles the tab taps.
 */
package product.clicklabs.jugnoo.history.model;

import com.google.gson.annotations.SerializedName;

/**
 * A service whose history the ride history screen shows as a tab: its id (6 is car rental, 8
 * has no upcoming/past filter), its name, and whether its tab is the selected one.
 */
public class HistoryOfferingsModel {

    @SerializedName("service_id")
    private int serviceId;
    @SerializedName("name")
    private String name;
    /**
     * With no SerializedName, Gson matches this by its field name; when that name is absent from
     * the JSON it stays false.
     */
    private boolean selected;

    public HistoryOfferingsModel(int serviceId, String name, boolean selected) {
        this.serviceId = serviceId;
        this.name = name;
        this.selected = selected;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
