/*
 * Loads tutorial pages for a map location off the main thread and, once they arrive, shows them as
 * a swipeable full-screen dialog with dot indicators. showAddToll runs on the main dispatcher. It
 * shows a loading popup, awaits getTutorialsApiAsync on the IO dispatcher, then hides the popup
 * before deciding whether to build the dialog. The next arrow steps through the pages through
 * goToNextPage and closes the dialog after the last page, while the cross closes it at once. Both
 * coroutines run in GlobalScope, so they are not cancelled with the activity, and the activity
 * state is checked again after the wait.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import product.clicklabs.jugnoo.adapters.InfoPagerAdapter
import product.clicklabs.jugnoo.datastructure.PagerInfo
import product.clicklabs.jugnoo.datastructure.TutorialDataResponse
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R
import retrofit.mime.TypedByteArray
import java.util.HashMap

object TutorialInfoDialog {

    /**
     * Fetches the tutorial pages for the given location and shows them in a paged dialog.
     */
    fun showAddToll(activity: Activity, latLng: LatLng) {
        // The main dispatcher is needed because the loading popup and all dialog views are touched
        // here; only the network work moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading))


            val tutorialPagersDeferred: Deferred<List<PagerInfo>?> =
                getTutorialsApiAsync(latLng)

            // Suspends without blocking the main thread; a null result means the request or the
            // parsing threw.
            val pagerInfoList = tutorialPagersDeferred.await()

            // The popup is dismissed before the checks below, so it never stays up when no dialog
            // follows.
            DialogPopup.dismissLoadingDialog()

            // No dialog appears if the activity was closed during the wait, if the call failed and
            // gave null, or if it returned no pages.
            if (!activity.isFinishing && !activity.isDestroyed && !pagerInfoList.isNullOrEmpty()) {

                val dialog =
                    Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
                dialog.window!!.attributes.windowAnimations =
                    R.style.Animations_LoadingDialogFade
                dialog.setContentView(R.layout.dialog_info_pager)
                dialog.window!!.attributes.dimAmount = 0.6.toFloat()
                dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)


                val imageCross = dialog.findViewById<ImageView>(R.id.imageViewClose)
                val ivNext = dialog.findViewById<ImageView>(R.id.ivNext)
                val viewPagerInfo = dialog.findViewById<ViewPager>(R.id.viewPagerInfo)
                val tabDots = dialog.findViewById<TabLayout>(R.id.tabDots)
                viewPagerInfo.adapter = InfoPagerAdapter(activity, pagerInfoList)
                // Passing true keeps the dots in step with adapter changes, giving one tab per
                // page.
                tabDots.setupWithViewPager(viewPagerInfo, true)
                val tabsCount = tabDots.tabCount
                // The first child of TabLayout is its internal strip holding one view per tab, and
                // the margin loop below edits those views.
                val tabStrip = tabDots.getChildAt(0) as ViewGroup

                // Space out the tab indicator dots
                for (i in 0 until tabsCount) {
                    val marginLayoutParams: MarginLayoutParams =
                        tabStrip.getChildAt(i).layoutParams as MarginLayoutParams
                    // The values are raw pixels: each dot gets 20 px on its start side and none on
                    // its end, and requestLayout applies the change.
                    marginLayoutParams.setMargins(20, 0, 0, 0)
                    marginLayoutParams.marginStart = 20
                    marginLayoutParams.marginEnd = 0
                    tabStrip.getChildAt(i).requestLayout()
                }

                ivNext.setOnClickListener {
                    goToNextPage(viewPagerInfo, dialog, it)
                }

                imageCross.setOnClickListener {
                    dismissDialog(dialog, it)
                }

                dialog.show()
            }
        }
    }

    private fun goToNextPage(
        viewPagerInfo: ViewPager,
        dialog: Dialog,
        it: View
    ) {
        // Example with 3 pages: taps move 0 to 1 and 1 to 2; on page 2 the check 2 < 2 fails, so
        // the tap closes the dialog.
        if (viewPagerInfo.currentItem < viewPagerInfo.adapter!!.count - 1) {
            viewPagerInfo.currentItem = viewPagerInfo.currentItem + 1
        } else {
            dialog.dismiss()
        }
    }

    private fun dismissDialog(dialog: Dialog, it: View) {
        dialog.dismiss()
    }


    /**
     * Resolves to the page list, or to null when any step throws, including the network call, the
     * body cast and JSON parsing.
     */
    private fun getTutorialsApiAsync(latLng: LatLng): Deferred<List<PagerInfo>?> =
        GlobalScope.async(Dispatchers.IO) {
            try {

                val map: MutableMap<String, String> = HashMap()
                map["latitude"] = latLng.latitude.toString()
                map["longitude"] = latLng.longitude.toString()
                map["section"] = "10"
                // The shared request parameters are merged into the same map before the call.
                HomeUtil.addCommonParams(map)

                val tollUtilsResponse = RestClient.getApi().getTutorials(map)
                // Reads the raw body bytes and decodes them as UTF-8 text, the default for
                // Kotlin's String constructor, before Gson parses it.
                val responseStr = String((tollUtilsResponse.body as TypedByteArray).bytes)
                val gson = Gson()
                val pagerData =
                    gson.fromJson(responseStr, TutorialDataResponse::class.java)

                val appTutorialPagers = pagerData.getPagers()

                appTutorialPagers

            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

}
