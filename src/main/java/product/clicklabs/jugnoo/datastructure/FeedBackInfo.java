/*
 * Gson builds these classes from the server's JSON through the @SerializedName keys: a rating
 * together with the image badges and text reasons offered for it. Both this class and its nested
 * badge class are Serializable, so they can be passed whole between screens. Selection state is
 * kept on each badge or reason object, so marking an item changes the object held in these lists.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * What a rider's feedback can hold: the badges the server offers for a rating.
 */
public class FeedBackInfo implements java.io.Serializable {

    /**
     * The star rating that this set of badges and reasons belongs to.
     */
    @SerializedName("rating")
    private int rating;
    @SerializedName("image_badges")
    private ArrayList<ImageBadges> imageBadges;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public ArrayList<ImageBadges> getImageBadges() {
        return imageBadges;
    }

    public void setImageBadges(ArrayList<ImageBadges> imageBadges) {
        this.imageBadges = imageBadges;
    }

    /** A badge to give the driver with a rating. */
    public static class ImageBadges implements java.io.Serializable {
        @SerializedName("id") private int id;
        @SerializedName("name") private String name;
        @SerializedName("image_url") private String imageUrl;
        @SerializedName("is_first") private boolean isfirst;
        @SerializedName("is_category_first") private boolean isCategoryfirst;
        private boolean isSelected;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getImageUrl() { return imageUrl; }
        public boolean getIsfirst() { return isfirst; }
        public boolean getIsCategoryfirst() { return isCategoryfirst; }
        public boolean isSelected() { return isSelected; }
        public void setSelected(boolean selected) { isSelected = selected; }
    }

    @SerializedName("title")
    private String title;
    /**
     * The empty list stays when the key is absent; an explicit JSON null leaves the field null,
     * and getTextBadges covers that case.
     */
    @SerializedName("text_badges")
    private ArrayList<FeedbackReason> textBadges = new ArrayList<>();

    /** What the screen asks for this rating, as "What went well?". */
    public String getTitle() {
        return title;
    }

    /** The reasons to tick for this rating. */
    public ArrayList<FeedbackReason> getTextBadges() {
        // A null field gives a fresh empty list on each call, so items added to that list are not
        // kept; otherwise the stored list itself is returned.
        return textBadges == null ? new ArrayList<>() : textBadges;
    }
}
