/*
 * Orders ActiveRequest items ascending by their engagement info's sort key; compareValues places
 * any null key first.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities

import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest

internal class ActiveRequestComparator : Comparator<ActiveRequest> {
    override fun compare(o1: ActiveRequest, o2: ActiveRequest): Int {
        val num1 = o1.engagementInfo.sortKey()
        val num2 = o2.engagementInfo.sortKey()
        return compareValues(num1, num2)
    }
}
