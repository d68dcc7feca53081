/*
 * Holds a company account as Gson reads it, with setters for every field, including a selected
 * flag.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A company account a ride can be billed to.
 */
public class Corporate implements java.io.Serializable {

    /**
     * An Integer, so an absent id stays null rather than becoming 0.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    /**
     * A primitive, so a missing selected key reads as false.
     */
    @SerializedName("selected")
    private boolean selected;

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

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
