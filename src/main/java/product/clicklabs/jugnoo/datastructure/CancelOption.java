/*
 * One cancel reason read by Gson, with a selected mark the screen can flip through setSelected.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A reason to cancel a ride.
 */
public class CancelOption implements java.io.Serializable {

    /**
     * The JSON key is reason, not name, and the label key fills the text that goes with it.
     */
    @SerializedName("reason")
    private String name;
    @SerializedName("label")
    private String label;
    /**
     * False unless the answer or setSelected sets it.
     */
    @SerializedName("selected")
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
