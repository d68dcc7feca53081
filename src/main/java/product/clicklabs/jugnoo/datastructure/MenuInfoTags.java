/*
 * Each constant carries the string tag the server uses for a menu item, so a received tag is
 * compared with getTag(); here every tag is the constant's name in lower case.
 */
package product.clicklabs.jugnoo.datastructure;

/** The tags of the server's menu items that turn features on. */
public enum MenuInfoTags {
    FREE_RIDES("free_rides"),
    FREE_RIDES_NEW("free_rides_new"),
    OFFERS("offers"),
    POOL("pool"),
    RENTAL("rental"),
    MY_VEHICLES("my_vehicles"),
    RENTAL_REQUESTS("rental_requests"),
    HISTORY("history"),
    FARE_DETAILS("fare_details"),
    FAVOURITE_DRIVERS("favourite_drivers"),
    FATAFAT("fatafat"),
    SHUTTLE_PASSES("shuttle_passes");

    private final String tag;

    MenuInfoTags(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
