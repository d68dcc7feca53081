/*
 * One no-argument hook; the implementer decides what loading the next page means and when.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.adapter

/** Asks the list's host for the next page. */
interface showMoreCallBack {
    fun loadMore()
}
