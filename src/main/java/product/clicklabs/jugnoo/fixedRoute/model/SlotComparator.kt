/*
 * Given to a stable sort such as sortedWith, two slots without a time compare equal and keep their
 * order.
 */
package product.clicklabs.jugnoo.fixedRoute.model

/**
 * Orders a route's slots by their time of day ("HH:mm:ss", so the text orders as the time does);
 * slots without a time go last.
 */
class SlotComparator : Comparator<Slots> {
    override fun compare(first: Slots, second: Slots): Int {
        val a = first.getTime()
        val b = second.getTime()
        // This is a plain text comparison, so "09:30:00" sorts before "17:05:00"; a null time
        // counts as later than any time.
        return when {
            a == null && b == null -> 0
            a == null -> 1
            b == null -> -1
            else -> a.compareTo(b)
        }
    }
}
