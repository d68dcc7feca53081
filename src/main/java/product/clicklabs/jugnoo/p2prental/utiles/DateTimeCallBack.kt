/*
 * Receives the picked time, the picked date, and the combined date-time as a display string plus a
 * server string.
 */
package product.clicklabs.jugnoo.p2prental.utiles

interface DateTimeCallBack {
    fun onTimeSelected(pTime: String)

    fun onDateSelected(pDate: String)

    fun onDateTimeSelected(pDateTime: String, pForServerDateTime: String)
}
