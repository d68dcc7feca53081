/*
 * Gson model of a vehicle add-on with id, name, charge and status. Its identity rests on its id
 * alone.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * An extra a vehicle may come with (child seat, pet friendly...), and its charge.
 */
public class VehicleServices implements java.io.Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("charges")
    private Double charges;
    @SerializedName("status")
    private Integer status;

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

    public Double getCharges() {
        return charges;
    }

    public void setCharges(Double charges) {
        this.charges = charges;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal only when both have the same non-null id, whatever their name or
        // charge, so list lookups and removals match by id. An entry with a null id equals
        // nothing.
        return o instanceof VehicleServices && id != null && id.equals(((VehicleServices) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same id gives the same hash, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
