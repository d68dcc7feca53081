/*
 * Holds an offer's id and name as Gson fills them from the id and name keys; with no setters, it
 * is read-only once parsed.
 */
package product.clicklabs.jugnoo.promotion.models;

/**
 * An offer applied to a payment: its id and name.
 */
public class Promo implements java.io.Serializable {

    @com.google.gson.annotations.SerializedName("id")
    private int id;
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
