/*
 * Lets a presenter and its screen reach each other; onRidesRefreshDone does nothing unless
 * overridden.
 */
package product.clicklabs.jugnoo.home

/**
 * A screen that a presenter drives: the presenter hands itself to the screen when it is made, and
 * tells it when a refresh it started is done.
 */
interface BaseView<P> {
    fun bindPresenter(presenter: P)

    fun onRidesRefreshDone() {}
}
