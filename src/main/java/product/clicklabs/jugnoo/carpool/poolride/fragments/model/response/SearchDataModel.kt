package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

/**
 * The shown subclasses return view type 0, disabled and not hidden.
 */
abstract class SearchDataModel{
    abstract fun getViewType(): Int
    abstract fun getDisplayText(): String
    abstract fun isEnabled(): Boolean
    abstract fun isHidden(): Boolean

    /** A picker list shows each item by its display text. */
    override fun toString(): String = getDisplayText()
}
