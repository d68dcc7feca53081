/*
 * Gson reads the reason list together with the two texts that go with it; the setters let code
 * replace any of them after parsing.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The reasons the server lets a rider cancel with, and the text around them.
 */
public class CancelOptionsList implements java.io.Serializable {

    @SerializedName("additional_reason")
    private String cancelInfo;
    /**
     * Null, not empty, when the answer has no reasons key; the getter returns the list itself, so
     * a change to it is seen by every holder.
     */
    @SerializedName("reasons")
    private ArrayList<CancelOption> options;
    @SerializedName("other_reason_label")
    private String otherOptionLabel;

    public String getCancelInfo() {
        return cancelInfo;
    }

    public void setCancelInfo(String cancelInfo) {
        this.cancelInfo = cancelInfo;
    }

    public ArrayList<CancelOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<CancelOption> options) {
        this.options = options;
    }

    public String getOtherOptionLabel() {
        return otherOptionLabel;
    }

    public void setOtherOptionLabel(String otherOptionLabel) {
        this.otherOptionLabel = otherOptionLabel;
    }

}
