/*
 * A PromoCoupon that adds only a constructor passing its id and title up.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon the user holds.
 */
public class CouponInfo extends PromoCoupon {


    public CouponInfo(int id, String title) {
        super(id, title);
    }
}
