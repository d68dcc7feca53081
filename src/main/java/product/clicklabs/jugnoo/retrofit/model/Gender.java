/*
 * Both fields are final and set only by the constructor, and nothing here maps this class from
 * JSON.
 */
package product.clicklabs.jugnoo.retrofit.model;

/**
 * A choice of the gender list: the value sent to the server and the name shown.
 */
public class Gender {

    private final int type;
    private final String name;

    public Gender(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
