/*
 * Shows a bottom sheet where the rider picks one of the promo coupons supplied by the host
 * activity and confirms it. onAttach stores the host as Callback if it implements it, and
 * onViewCreated builds a filtered list. The adapter's selection callback records the chosen coupon
 * and position, and Continue hands them back through onCouponChosen. The starting selection is
 * read from HomeActivity's request model, so setup depends on being hosted by HomeActivity; any
 * exception during setup is only printed. When no coupon passes the filter, an empty state
 * replaces the list and the Continue button.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mimevo.utils.Utils
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.dialog_promo_coupons.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.adapters.PromoCouponsAdapter
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class PromoCouponsDialog : BottomSheetDialogFragment() {
    private var rootView: View? = null
    private var callback: Callback? = null
    private var couponSelected: PromoCoupon? = null
    /**
     * Stays -1 until a row is accepted in this dialog, and is passed unchanged to onCouponChosen
     * even when couponSelected was preset from the request model.
     */
    private var couponSelectedIndex = -1
    private var adapter: PromoCouponsAdapter? = null

    private fun setupCouponList() {
        try {
            // Without a Callback host the list stays empty, so the no-offers branch below is
            // taken.
            val coupons = if(callback!=null) callback?.getCoupons() else null
            val locCoupons  = ArrayList<PromoCoupon>()
            if(coupons != null){
                locCoupons.clear()
                for(i in coupons.indices){
                    // status 0 is always shown, status 1 only while the coupon is valid
                    if(coupons[i].getStatus() == 1 && coupons[i].isValid() || coupons[i].getStatus() == 0) {
                        locCoupons.add(coupons[i])
                    }
                }
            }


            // Preselects the coupon already held by the request; the adapter reads it back through
            // getSelectedItem.
            couponSelected = (requireActivity() as HomeActivity).requestModel.selectedCoupon

            listViewPromoCoupons.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            adapter = PromoCouponsAdapter(requireActivity(), listViewPromoCoupons, locCoupons, object : PromoCouponsAdapter.Callback{
                // Returning false rejects the tap and keeps the previous selection. A service-type
                // failure takes priority and shows the payment-mode toast; only an otherwise
                // inapplicable coupon gets the drop-location toast. A null pc skips both checks
                // and is stored as the selection.
                override fun onItemSelected(position: Int, pc: PromoCoupon?): Boolean {
                    if (pc != null && (!HomeActivity.isCouponApplicable(pc)
                                    || !HomeActivity.isCouponValidForServiceType(pc))) {
                        if (!HomeActivity.isCouponValidForServiceType(pc)) {
                            Utils.showToast(requireActivity(), requireActivity().getString(R.string.home_screen_alert_offer_not_valid_for_selected_payment_mode))
                        } else {
                            Utils.showToast(requireActivity(), requireActivity().getString(R.string.home_screen_alert_offer_not_valid_for_selected_drop_location))
                        }
                        return false
                    }
                    couponSelectedIndex = position
                    couponSelected = pc
                    return true
                }

                override fun getSelectedItem(): PromoCoupon? {
                    return couponSelected
                }
            })

            // Height is fixed only for more than two coupons: with 3 it becomes 220dp, and with 2
            // the layout's own height is kept.
            listViewPromoCoupons.layoutParams = (listViewPromoCoupons.layoutParams as ConstraintLayout.LayoutParams).also {
                if (locCoupons.size > 2) {
                    it.height = Utils.dpToPx(requireActivity(), 220f)
                }
            }
            listViewPromoCoupons.adapter = adapter


            tvPromoLabel.setTypeface(Fonts.primaryFont(requireActivity()), Typeface.BOLD)
            buttonContinue.setTypeface(Fonts.primaryFont(requireActivity()), Typeface.BOLD)
            textViewNoCurrentOffers.setTypeface(Fonts.primaryFont(requireActivity()))
            textViewNoCurrentOffers.text = requireActivity().getString(R.string.home_screen_dialog_tv_no_current_offer_popup_text,requireActivity().getString(R.string.app_name))

            buttonInviteFriends.typeface = Fonts.primaryFont(requireActivity())


            try {

                if (locCoupons.size > 0) {
                    listViewPromoCoupons.visibility = View.VISIBLE
                    groupNoOffers.visibility = View.GONE
                    buttonContinue.visibility = View.VISIBLE
                } else {

                    listViewPromoCoupons.visibility = View.GONE
                    buttonContinue.visibility = View.GONE
                    // With no coupons, the empty-state group shows only if a free-rides menu tag
                    // is enabled; otherwise the list, Continue and the group are all hidden.
                    groupNoOffers.visibility = if (Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES) || Data.isMenuTagEnabled(MenuInfoTags.FREE_RIDES_NEW))
                        View.VISIBLE
                    else
                        View.GONE


                    // An empty URL skips the image load, so the image view keeps its layout
                    // content.
                    if (!"".equals(Data.userData.getNoOffersImageUrl(), ignoreCase = true)) {
                        Picasso.with(requireActivity())
                                .load(Data.userData.getNoOffersImageUrl())
                                .into(ivNoOffer)
                    }

                    // Replaces the app-name text set above whenever the list is empty.
                    textViewNoCurrentOffers.text = Data.userData.getPromoMessages().noOffersText

                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

            ivCross.setOnClickListener { view ->
                onCrossClicked(
                    view
                )
            }
            buttonContinue.setOnClickListener { view ->
                onContinueClicked(
                    view
                )
            }
            buttonInviteFriends.setOnClickListener { view ->
                onInviteFriendsClicked(
                    view
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses first, then asks the host to open the invite flow.
     */
    private fun onInviteFriendsClicked(v : View){
        dismiss()
        callback?.onInviteFriendsRequested()

    }

    private fun onCrossClicked(v:View){
        dismiss()
    }
    /**
     * Always sends refreshNeeded as true, and dismisses only after the host has handled the
     * choice.
     */
    private fun onContinueClicked(v:View){
        callback?.onCouponChosen(couponSelected, couponSelectedIndex, true)
        dismiss()
    }

    /**
     * Reruns the same status and validity filter on the host's current coupons and swaps the
     * adapter data. The selected coupon and index are left untouched. Before setup has built the
     * adapter, the list is still fetched but then dropped.
     */
    fun refreshCouponList(){
        val coupons = if(callback!=null) callback?.getCoupons() else null
        val locCoupons  = ArrayList<PromoCoupon>()
        if(coupons != null){
            locCoupons.clear()
            for(i in coupons.indices){
                if(coupons[i].getStatus() == 1 && coupons[i].isValid() || coupons[i].getStatus() == 0) {
                    locCoupons.add(coupons[i])
                }
            }
        }
        adapter?.setList(locCoupons)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    /**
     * Style 0 keeps the normal dialog frame while applying the custom bottom sheet theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.CustomBottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_promo_coupons, container, false)
        return rootView
    }

    /**
     * Turning off cancelation means back presses and outside taps do not close the sheet, leaving
     * the cross, Continue and invite buttons as the ways out.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            isCancelable = false
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCouponList()
    }

    /**
     * Must be implemented by the host activity. getCoupons feeds both the initial setup and
     * refreshCouponList.
     */
    interface Callback {
        fun getCoupons() :  ArrayList<PromoCoupon>
        fun onCouponChosen(couponSelected: PromoCoupon?, couponSelectedIndex: Int, refreshNeeded: Boolean)
        fun onInviteFriendsRequested()
    }

    companion object {
        /**
         * Creates the dialog with an empty arguments bundle; nothing is read from it.
         */
        fun newInstance() =
                PromoCouponsDialog().apply {
                    arguments = Bundle()
                }
    }

}
