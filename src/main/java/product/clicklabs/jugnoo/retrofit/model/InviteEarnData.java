/*
 * The type is both a public field that Gson maps and a value set by the constructor, so an
 * instance can be parsed or built in code.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A way to invite and earn: type 0 refers a customer, 1 a driver.
 */
public class InviteEarnData {

    @SerializedName("type")
    public int type;

    public InviteEarnData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
