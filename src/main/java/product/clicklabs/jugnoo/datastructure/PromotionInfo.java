/*
 * A PromoCoupon subtype with no fields of its own; because its class is distinct, matches treats
 * it apart from plain coupons with the same id.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion that applies to everyone in the area.
 */
public class PromotionInfo extends PromoCoupon {


    public PromotionInfo(int id, String title) {
        super(id, title);
    }
}
