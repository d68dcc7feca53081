/*
 * Gson fills an offer from the server by its @SerializedName keys, or one of the two constructors
 * builds it in code. isValid decides whether the offer can still be used, from its id and a date
 * parsed through DateOperations. matches compares two offers by exact class and id, so a
 * PromotionInfo never matches a plain PromoCoupon that has the same id.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * An offer the user can apply to a ride: a coupon or a promotion.
 */
public class PromoCoupon implements java.io.Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("terms")
    private String terms;
    @SerializedName("expiry_date")
    private String expiryDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("category")
    private int category;
    @SerializedName("status")
    private int status;
    @SerializedName("is_selected")
    private int isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    public PromoCoupon() {
    }

    public PromoCoupon(int id, String title) {
        this.id = id;
        this.title = title;
    }

    /** An offer the user may still use: a real id, and its expiry (or end) date not passed. */
    public boolean isValid() {
        // expiry_date wins when it holds text; otherwise end_date is used, even when that is null
        // or empty.
        String last = expiryDate != null && !expiryDate.isEmpty() ? expiryDate : endDate;
        java.util.Date date = product.clicklabs.jugnoo.utils.DateOperations.parseDateTime(last);
        // A null date counts as no limit. Example: id 12 with an expiry of yesterday fails, id 12
        // whose date parses to null passes, and id 0 fails whatever its date.
        return id > 0 && (date == null || date.after(new java.util.Date()));
    }

    public boolean matches(PromoCoupon other) {
        // getClass() equality, not instanceof, keeps a coupon and a promotion with the same id
        // apart; a null other gives false.
        return other != null && other.getClass() == getClass() && other.id == id;
    }
}
