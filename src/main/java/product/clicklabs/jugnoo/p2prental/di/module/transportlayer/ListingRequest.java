/*
 * Holds the vehicle listing's current page as a mutable int. It is zero until setPage is called
 * and has no other state.
 */
package product.clicklabs.jugnoo.p2prental.di.module.transportlayer;

/**
 * Where the vehicle listing stands: the page it shows. Choosing a vehicle starts the next
 * listing from its first page.
 */
public class ListingRequest {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
