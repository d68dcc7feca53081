package product.clicklabs.jugnoo.datastructure;

/** The tags of the server's menu items that turn features on. */
public enum MenuInfoTags {
    FREE_RIDES("free_rides"),
    FREE_RIDES_NEW("free_rides_new"),
    OFFERS("offers"),
    HISTORY("history");

    private final String tag;

    MenuInfoTags(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
