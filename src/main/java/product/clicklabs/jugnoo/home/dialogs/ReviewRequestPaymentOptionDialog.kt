/*
 * Shows a full-screen dialog where the rider picks how to pay, listing only the payment modes that
 * the wallet configuration enables and the current region allows. onAttach takes the host as
 * Callback and gets the shared CallbackPaymentOptionSelector from it, onCreateView inflates and
 * binds the row views, and onViewCreated passes the arguments to initViews. initViews styles and
 * wires the rows, then addPaymentModes fills the container and refreshWalletBalances updates
 * balances and calls updateSelection to tick the current mode's radio. A tap on a row, a card or a
 * corporate selects the mode through WalletCore or the selector, tells the host through
 * onPaymentModeUpdated and dismisses the dialog. Card choices are kept in Prefs under
 * "selected_stripe_card", and each dismissal reaches the host through onPaymentDialogDismiss.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mimevo.home.CallbackPaymentOptionSelector
import kotlinx.android.synthetic.main.dialog_review_request_payment_option.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.adapters.CorporatesAdapter
import product.clicklabs.jugnoo.adapters.StripeCardAdapter
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.retrofit.model.Corporate
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.UtilsKt
import product.clicklabs.jugnoo.wallet.WalletCore
import product.customer.alfa.R

/**
 * The fragment is its own View.OnClickListener, so every payment row shares one onClick that
 * branches on the view id.
 */
class ReviewRequestPaymentOptionDialog : DialogFragment(), View.OnClickListener {

    /**
     * Each row layout is found in bindViews. addPaymentModes re-adds it to
     * linearLayoutWalletContainer only if its mode passes the filters, so these fields hold every
     * possible row but the container shows only some.
     */
    private var paytmLayout: RelativeLayout? = null
    private var paytmAllInOneLayout: RelativeLayout? = null
    private var stripeCardLayout: RelativeLayout? = null
    private var acceptCardLayout: RelativeLayout? = null
    private var payStackLayout: RelativeLayout? = null
    private var mobikwikLayout: RelativeLayout? = null
    private var freeChargeLayout: RelativeLayout? = null
    private var cashLayout: RelativeLayout? = null
    private var mpesaLayout: RelativeLayout? = null
    private var otherModesLayout: RelativeLayout? = null
    private var corporateLayout: RelativeLayout? = null
    private var posLayout: RelativeLayout? = null

    /**
     * Set in onCreateView. initViews dereferences it with !! to find ivCross, so initViews must
     * run after onCreateView.
     */
    private var rootView: View? = null
    /**
     * Cached in onAttach only when the host context is an Activity. Fonts, Prefs and the
     * HomeActivity region checks read it, so region filtering is skipped for any other host.
     */
    private var activity: Activity? = null
    /**
     * Set in onAttach only when the host implements Callback. It is used for dismiss and
     * mode-updated notifications.
     */
    private var callback: Callback? = null
    /**
     * Shared holder of the currently selected mode, taken from the callback in onAttach.
     * refreshWalletBalances and updateSelection read and write it, and onClick and the card
     * callbacks change it.
     */
    private var paymentOptionSelector: CallbackPaymentOptionSelector? = null

    /**
     * Assigned in bindViews. It is only added to the container below the corporate row when the
     * CORPORATE mode is shown.
     */
    private lateinit var corporatesRecycler: RecyclerView
    /**
     * Created at most once, while still null, so later addPaymentModes passes reuse the same
     * adapter.
     */
    private var corporatesAdapter: CorporatesAdapter? = null

    private lateinit var stripeCardsRecycler: RecyclerView
    /**
     * Unlike the corporates adapter, a new one is built on every addPaymentModes pass that has
     * Stripe card data.
     */
    private var stripeCardAdapter: StripeCardAdapter? = null

    private lateinit var payStackRecycler: RecyclerView
    /**
     * PayStack cards reuse the StripeCardAdapter class, but with the alternate font and their own
     * recycler.
     */
    private var payStackAdapter: StripeCardAdapter? = null


    /**
     * Contract the host activity must implement. getPaymentOptionSelector is called once in
     * onAttach, onPaymentDialogDismiss runs on every dismissal, and onPaymentModeUpdated runs
     * after a selection.
     */
    interface Callback {
        fun getPaymentOptionSelector(): CallbackPaymentOptionSelector
        fun onPaymentDialogDismiss()
        fun onPaymentModeUpdated()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, so only the custom theme changes the dialog's
        // look.
        setStyle(0, R.style.CustomDialogThemePaymentDailog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        rootView = inflater.inflate(R.layout.dialog_review_request_payment_option, container, false)
        // Binding happens before the view is returned, so the lateinit recyclers exist by the time
        // onViewCreated calls initViews.
        bindViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments come from newInstance. If they are missing, initViews never runs and no
        // rows or click listeners are set up. The default of -1 means every allowed mode is shown.
        arguments?.let {
            initViews(it.getInt(KEY_PAYMENT_OPTION, -1), it.getString(KEY_TITLE))
        }
    }

    /**
     * paymentOption is -1 to list all allowed modes, or one PaymentOption ordinal to list only
     * that mode. The title replaces the label only when non-empty, and newInstance stores "" for a
     * null title.
     */
    private fun initViews(paymentOption: Int, title: String?) {
        // All setup shares one try, so an exception at any step skips every later step, including
        // listener wiring and the balance refresh.
        try {

            tvPaymentOptionsLabel.setTypeface(Fonts.defaultFont(activity), Typeface.BOLD)
            if (!TextUtils.isEmpty(title)) {
                tvPaymentOptionsLabel.text = title
            }




            // Each list gets a vertical LinearLayoutManager, and nested scrolling is turned off so
            // the list does not handle scroll on its own.
            corporatesRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            corporatesRecycler.isNestedScrollingEnabled = false

            stripeCardsRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            stripeCardsRecycler.isNestedScrollingEnabled = false

            payStackRecycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            payStackRecycler.isNestedScrollingEnabled = false


            // Applies the default font to the label and value text of each row. The Stripe, Accept
            // card and PayStack icons are not set here, because addPaymentModes sets them from
            // card data.
            textViewPaytmValue.typeface = Fonts.defaultFont(activity)
            textViewPaytm.typeface = Fonts.defaultFont(activity)

            textViewStripeCard.typeface = Fonts.defaultFont(activity)

            textViewAcceptCard.typeface = Fonts.defaultFont(activity)


            textViewPayStack.typeface = Fonts.defaultFont(activity)

            textViewMobikwikValue.typeface = Fonts.defaultFont(activity)
            textViewMobikwik.typeface = Fonts.defaultFont(activity)
            textViewCash.typeface = Fonts.defaultFont(activity)
            textViewFreeCharge.typeface = Fonts.defaultFont(activity)
            textViewFreeChargeValue.typeface = Fonts.defaultFont(activity)
            textViewMpesa.typeface = Fonts.defaultFont(activity)
            textViewMpesaValue.typeface = Fonts.defaultFont(activity)
            ivPaytmIcon.setImageResource(R.drawable.ic_paytm_small)
            ivMobikwikIcon.setImageResource(R.drawable.ic_mobikwik_small)
            ivFreeChargeIcon.setImageResource(R.drawable.ic_freecharge_small)
            ivMPesaIcon.setImageResource(R.drawable.ic_mpesa_small)
            ivCashIcon.setImageResource(R.drawable.ic_cash_small)
            ivPOSIcon.setImageResource(R.drawable.ic_pos)
            ivPaytmAllInOne.setImageResource(R.drawable.ic_cards_grey)

            // Every row routes to this class's onClick, which maps the row id to a PaymentOption.
            paytmLayout?.setOnClickListener(this)
            paytmAllInOneLayout?.setOnClickListener(this)
            stripeCardLayout?.setOnClickListener(this)
            acceptCardLayout?.setOnClickListener(this)
            payStackLayout?.setOnClickListener(this)
            mobikwikLayout?.setOnClickListener(this)
            freeChargeLayout?.setOnClickListener(this)
            cashLayout?.setOnClickListener(this)
            mpesaLayout?.setOnClickListener(this)
            otherModesLayout?.setOnClickListener(this)
            corporateLayout?.setOnClickListener(this)
            posLayout?.setOnClickListener(this)

            // Order matters here. addPaymentModes builds the rows and card adapters first, so that
            // updateSelection, run via refreshWalletBalances, can clear and apply selections on
            // those adapters.
            addPaymentModes(paymentOption)
            refreshWalletBalances()
            // The close icon only dismisses the dialog. The host hears about it through the
            // dismiss listener set just below.
            rootView!!.findViewById<ImageView>(R.id.ivCross).setOnClickListener {
                this@ReviewRequestPaymentOptionDialog.dismiss()
            }

            if (dialog != null) {
                // Any dismissal, whether from the cross, a row tap, a card pick or onClick,
                // triggers onPaymentDialogDismiss on the host.
                dialog!!.setOnDismissListener {
                    callback!!.onPaymentDialogDismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the visible rows in the order of the wallet config list. A mode is shown when it is
     * enabled (getEnabled() == 1), not in the region's restricted list, and either paymentOption
     * is -1 or it equals that mode. Example: restrictions [CASH ordinal] with paymentOption -1
     * shows every enabled mode except cash.
     */
    private fun addPaymentModes(paymentOption: Int) {
        try {
            val walletCore = MyApplication.getInstance().getWalletCore()
            // If the list is null or empty, the container is not touched, so whatever the layout
            // placed in it stays as inflated.
            val list = walletCore.getPaymentModeConfigData()
            if (list != null && list.size > 0) {
                // Clears the container so that only the rows added in the loop below remain.
                linearLayoutWalletContainer.removeAllViews()
                // Payment modes restricted in the current region
                var paymentModesRestrictions = ArrayList<Int>()

                // Restrictions apply only under HomeActivity. With more than one region, the
                // region selector's chosen region is used. With exactly one region, that region is
                // used. With none, the list stays empty and nothing is filtered.
                if (activity is HomeActivity) {
                    val regionsList = Data.autoData.getRegions()
                    if (regionsList.size > 1) {
                        paymentModesRestrictions = (activity as HomeActivity).getRegionSelector().getSelectedRegion().getRestrictedPaymentModes()
                    } else if (regionsList.size > 0) {
                        paymentModesRestrictions = regionsList.get(0).getRestrictedPaymentModes()
                    }
                }


                for (data in list) {
                    // Reads as: enabled, and (restrictions empty or this mode not restricted), and
                    // (no single mode requested or this is the requested mode).
                    if (data.getEnabled() == 1
                            && (!paymentModesRestrictions.isEmpty() && !paymentModesRestrictions.contains(data.getPaymentOption()) || paymentModesRestrictions.isEmpty())
                            && (paymentOption == -1 || paymentOption == data.getPaymentOption())) {
                        // Each mode adds its own row. An ordinal that matches no branch adds
                        // nothing.
                        if (data.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
                            linearLayoutWalletContainer.addView(paytmLayout)
                        } else if (data.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
                            linearLayoutWalletContainer.addView(mobikwikLayout)
                        } else if (data.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
                            linearLayoutWalletContainer.addView(freeChargeLayout)
                        } else if (data.getPaymentOption() == PaymentOption.MPESA.getOrdinal()) {
                            linearLayoutWalletContainer.addView(mpesaLayout)
                            // The M-Pesa row label comes from the config display name, not from a
                            // string resource.
                            textViewMpesa.text = data.getDisplayName()
                        } else if (data.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                            linearLayoutWalletContainer.addView(cashLayout)
                        } else if (data.getPaymentOption() == PaymentOption.POS.getOrdinal()) {
                            linearLayoutWalletContainer.addView(posLayout)
                        } else if (data.getPaymentOption() == PaymentOption.CORPORATE.getOrdinal()) {
                            // The corporate row is followed directly by its list of corporates.
                            linearLayoutWalletContainer.addView(corporateLayout)
                            linearLayoutWalletContainer.addView(corporatesRecycler)
                            // If the config has no corporates on the first pass, the adapter stays
                            // null and setAdapter below attaches null.
                            if (corporatesAdapter == null && data.getCorporates() != null) {
                                corporatesAdapter = CorporatesAdapter(data.getCorporates(), corporatesRecycler, Fonts.defaultFont(activity), object : CorporatesAdapter.OnSelectedCallback {
                                    override fun onCorporateSelected(corporate: Corporate) {
                                        // Picking a corporate while pickup is not yet CORPORATE
                                        // goes through onClick(corporateLayout), which selects
                                        // CORPORATE, notifies the host and dismisses. If pickup is
                                        // already CORPORATE, the dialog just dismisses.
                                        if (Data.autoData.getPickupPaymentOption() != PaymentOption.CORPORATE.getOrdinal()) {
                                            onClick(corporateLayout)
                                        } else {
                                            this@ReviewRequestPaymentOptionDialog.dismiss()
                                        }
                                    }
                                })
                            }
                            corporatesRecycler.setAdapter(corporatesAdapter)

                        } else if (data.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() && paymentOptionSelector!!.isRazorpayEnabled()) {
                            linearLayoutWalletContainer.addView(otherModesLayout)
                            tvOtherModesToPay.text = getString(R.string.payment_options_screen_tv_label_google_pay)
                        } else if (data.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                            // Saved Stripe cards are listed above the add-card row. Picking one
                            // dismisses the dialog, stores the card id, selects STRIPE_CARDS and
                            // notifies the host.
                            if (data.getCardsData() !== null) {
                                linearLayoutWalletContainer.addView(stripeCardsRecycler)
                                stripeCardAdapter = StripeCardAdapter(data.getCardsData(), stripeCardsRecycler, Fonts.defaultFont(activity), object : StripeCardAdapter.OnSelectedCallback {
                                    override fun onCardSelected(stripeCards: StripeCardData?, pos: Int) {
                                        this@ReviewRequestPaymentOptionDialog.dismiss()
                                        Prefs.with(activity).save("selected_stripe_card", stripeCards?.getCardId())
                                        paymentOptionSelector!!.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS)
                                        callback!!.onPaymentModeUpdated()
                                        Log.d("check", stripeCards?.getCardId())
                                    }
                                }, requireActivity())
                                stripeCardsRecycler.setAdapter(stripeCardAdapter)
                                // Marks the card whose id is saved in Prefs right away, before
                                // updateSelection runs.
                                stripeCardAdapter!!.applySavedSelection()
                            }
                            // The Stripe row is always added as an add-card action, whether or not
                            // card data exists.
                            linearLayoutWalletContainer.addView(stripeCardLayout)
                            ivStripeCardIcon.setImageResource(R.drawable.ic_card_default)
                            textViewStripeCard.text = requireActivity().getString(R.string.payment_options_screen_tv_action_add_card_stripe)
                        } else if (data.getPaymentOption() == PaymentOption.ACCEPT_CARD.getOrdinal()) {
                            linearLayoutWalletContainer.addView(acceptCardLayout)
                            // Shows the first saved Accept card through WalletCore.setCardDetails.
                            // With no cards, the row becomes an add-card action with the default
                            // icon.
                            if (data.getCardsData() != null && data.getCardsData().size > 0)
                                WalletCore.setCardDetails(activity, data.getCardsData().get(0), textViewAcceptCard, ivAcceptCardIcon)
                            else {
                                ivAcceptCardIcon.setImageResource(R.drawable.ic_card_default)
                                textViewAcceptCard.text = requireActivity().getString(R.string.payment_options_screen_tv_action_add_card_accept_card)
                            }
                        } else if (data.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                            // Works like the Stripe branch, but writes the chosen card id under
                            // the same "selected_stripe_card" key. A PayStack pick therefore
                            // replaces a stored Stripe card id, and the reverse is also true.
                            if (data.getCardsData() !== null) {
                                linearLayoutWalletContainer.addView(payStackRecycler)
                                payStackAdapter = StripeCardAdapter(data.getCardsData(), payStackRecycler, Fonts.alternateFont(requireContext()), object : StripeCardAdapter.OnSelectedCallback {
                                    override fun onCardSelected(stripeCards: StripeCardData?, pos: Int) {
                                        this@ReviewRequestPaymentOptionDialog.dismiss()
                                        Prefs.with(requireContext()).save("selected_stripe_card", stripeCards?.getCardId())
                                        paymentOptionSelector?.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD)
                                        callback?.onPaymentModeUpdated()
                                        Log.d("check", stripeCards?.getCardId())
                                    }
                                }, requireActivity())
                                payStackRecycler.setAdapter(payStackAdapter)
                                payStackAdapter?.applySavedSelection()
                            }
                            linearLayoutWalletContainer.addView(payStackLayout)
                            ivPayStackIcon.setImageResource(R.drawable.ic_card_default)
                            // The PayStack add-card row reuses the Stripe add-card string.
                            textViewPayStack.text = getString(R.string.payment_options_screen_tv_action_add_card_stripe)
                        } else if (data.getPaymentOption() == PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal()) {
                            linearLayoutWalletContainer.addView(paytmAllInOneLayout)
                            tvPaytmAllInOne.text = data.getDisplayName()
                        }

                        // When a single mode is requested, the loop stops once that mode's config
                        // entry has been handled.
                        if (paymentOption == data.getPaymentOption()) {
                            break
                        }
                    }

                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Normalizes the selected mode through WalletCore.getValidPaymentOption, then fills each
     * wallet row. If the wallet's enabled flag is 1, the row shows its balance and colour.
     * Otherwise the balance is hidden and the row asks the rider to add the wallet. It ends by
     * updating the radios.
     */
    fun refreshWalletBalances() {
        try {
            paymentOptionSelector!!.setSelectedPaymentOption(MyApplication.getInstance().getWalletCore().getValidPaymentOption(paymentOptionSelector!!.getSelectedPaymentOption()))
            if (Data.userData.getPaytmEnabled() == 1) {
                // with(UtilsKt) brings the formatWithCurrency extension into scope, so the balance
                // string is formatted for the current context.
                textViewPaytmValue?.text = with(UtilsKt) { Data.userData.getPaytmBalanceStr().formatWithCurrency(requireContext()) }
                textViewPaytmValue?.setTextColor(Data.userData.getPaytmBalanceColor(activity))
                textViewPaytmValue?.setVisibility(View.VISIBLE)
                textViewPaytm?.text = requireActivity().getResources().getString(R.string.payment_options_screen_tv_label_paytm_wallet)
            } else {
                textViewPaytmValue?.setVisibility(View.GONE)
                textViewPaytm?.text = requireActivity().getResources().getString(R.string.payment_options_screen_tv_add_paytm_wallet)
            }
            if (Data.userData.getMobikwikEnabled() == 1) {
                textViewMobikwikValue?.text = with(UtilsKt) { Data.userData.getMobikwikBalanceStr().formatWithCurrency(requireContext()) }
                textViewMobikwikValue?.setTextColor(Data.userData.getMobikwikBalanceColor(activity))
                textViewMobikwikValue?.visibility = View.VISIBLE
                textViewMobikwik?.text = requireActivity().resources
                        .getString(R.string.payment_options_screen_tv_mobikwik_wallet)
            } else {
                textViewMobikwikValue?.visibility = View.GONE
                textViewMobikwik?.text = requireActivity().resources
                        .getString(R.string.payment_options_screen_tv_add_mobikwik_wallet)
            }

            if (Data.userData.getFreeChargeEnabled() == 1) {
                textViewFreeChargeValue?.text = with(UtilsKt) { Data.userData.getFreeChargeBalanceStr().formatWithCurrency(requireContext()) }
                textViewFreeChargeValue?.setTextColor(Data.userData.getFreeChargeBalanceColor(activity))
                textViewFreeChargeValue?.visibility = View.VISIBLE
                textViewFreeCharge?.text = requireActivity().resources
                        .getString(R.string.payment_options_screen_tv_freecharge_wallet)
            } else {
                textViewFreeChargeValue?.visibility = View.GONE
                textViewFreeCharge?.text = requireActivity().resources
                        .getString(R.string.payment_options_screen_tv_add_freecharge_wallet)
            }
            // Runs last, so the radios reflect the option already validated at the top of this
            // method.
            updateSelection()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * If the selected mode is restricted in the current region, it is replaced by
     * HomeUtil.getAllowedPaymentOption. Otherwise the same value is written back. Example:
     * selected MPESA in a region restricting MPESA gets swapped for the allowed option. The radios
     * are then redrawn for the result.
     */
    private fun updateSelection() {
        try {
            val paymentOption = paymentOptionSelector!!.getSelectedPaymentOption()
            if (activity is HomeActivity) {
                var regions: Region? = null

                val regionsList = Data.autoData.getRegions()
                if (regionsList.size > 1) {
                    regions = (activity as HomeActivity).getRegionSelector().getSelectedRegion()
                } else if (regionsList.size > 0) {
                    regions = regionsList.get(0)
                }

                // A region with an empty restricted list, or no region at all, keeps the selection
                // as is.
                if (regions != null && regions.getRestrictedPaymentModes().size > 0) {
                    if (regions.getRestrictedPaymentModes().contains(paymentOption)) {
                        paymentOptionSelector!!.setSelectedPaymentOption(HomeUtil.getAllowedPaymentOption(paymentOptionSelector!!.getSelectedPaymentOption(), activity as HomeActivity))
                    } else {
                        paymentOptionSelector!!.setSelectedPaymentOption(paymentOption)
                    }
                } else {
                    paymentOptionSelector!!.setSelectedPaymentOption(paymentOption)
                }
            } else {
                paymentOptionSelector!!.setSelectedPaymentOption(paymentOption)
            }

            // Selections in all three lists are cleared first, so only the list matching the
            // chosen mode gets its mark back below.
            corporatesAdapter?.let { it.clearSelection() }
            stripeCardAdapter?.let { it.clearSelection() }
            payStackAdapter?.let { it.clearSelection() }

            // Each branch ticks one radio and passes the other eleven as unselected. Example: for
            // PAYTM, radioPaytm gets the green tick and the rest are emptied and set INVISIBLE.
            if (PaymentOption.PAYTM.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioPaytm, radioMobikwik, radioCash, radioFreeCharge, radioOtherModesToPay,
                        radioMpesa, radioStripeCard, radioAcceptCard, radioPayStack, radioCorporate, radioPos, radioPaytmAllInOne)
            } else if (PaymentOption.MOBIKWIK.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioMobikwik, radioPaytm, radioCash, radioFreeCharge, radioOtherModesToPay,
                        radioMpesa, radioStripeCard, radioAcceptCard, radioPayStack, radioCorporate, radioPos,
                        radioPaytmAllInOne)
            } else if (PaymentOption.FREECHARGE.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioFreeCharge, radioMobikwik, radioPaytm, radioCash, radioOtherModesToPay,
                        radioMpesa, radioStripeCard, radioAcceptCard, radioPayStack, radioCorporate, radioPos,
                        radioPaytmAllInOne)
            } else if (PaymentOption.MPESA.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioMpesa, radioOtherModesToPay, radioFreeCharge, radioMobikwik, radioPaytm,
                        radioCash, radioStripeCard, radioAcceptCard, radioPayStack, radioCorporate, radioPos, radioPaytmAllInOne)
            } else if (PaymentOption.RAZOR_PAY.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioOtherModesToPay, radioFreeCharge, radioMobikwik, radioPaytm, radioCash,
                        radioMpesa, radioStripeCard, radioAcceptCard, radioPayStack, radioCorporate, radioPos, radioPaytmAllInOne)
            } else if (PaymentOption.STRIPE_CARDS.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                // For card modes the row radios are all reset to empty, and the chosen card is
                // marked inside the card list by applySavedSelection instead.
                setUnselectedImages(radioStripeCard, radioFreeCharge, radioMobikwik, radioPaytm, radioCash,
                        radioMpesa, radioOtherModesToPay, radioAcceptCard, radioPayStack, radioCorporate, radioPos, radioPaytmAllInOne)
                // After the reset above, the Stripe list re-marks the card saved in Prefs.
                stripeCardAdapter?.applySavedSelection()
            } else if (PaymentOption.ACCEPT_CARD.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioAcceptCard, radioFreeCharge, radioMobikwik, radioPaytm, radioCash,
                        radioMpesa, radioOtherModesToPay, radioStripeCard, radioPayStack, radioCorporate, radioPos, radioPaytmAllInOne)
            } else if (PaymentOption.PAY_STACK_CARD.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setUnselectedImages(radioPayStack, radioFreeCharge, radioMobikwik, radioPaytm, radioCash,
                        radioMpesa, radioOtherModesToPay, radioStripeCard, radioAcceptCard, radioCorporate, radioPos, radioPaytmAllInOne)
                // Same as the Stripe case: the PayStack list re-marks the saved card.
                payStackAdapter?.applySavedSelection()
            } else if (PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioPaytmAllInOne, radioFreeCharge, radioMobikwik, radioPaytm, radioCash,
                        radioMpesa, radioOtherModesToPay, radioStripeCard, radioAcceptCard, radioCorporate, radioPos, radioPayStack)
            } else if (PaymentOption.POS.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioPos, radioPayStack, radioFreeCharge, radioMobikwik, radioPaytm,
                        radioCash, radioMpesa, radioOtherModesToPay, radioStripeCard, radioAcceptCard,
                        radioCorporate, radioPaytmAllInOne)
            } else if (PaymentOption.CORPORATE.getOrdinal() == paymentOptionSelector!!.getSelectedPaymentOption()) {
                setSelectedImage(radioCorporate, radioPayStack, radioFreeCharge, radioMobikwik, radioPaytm, radioCash,
                        radioMpesa, radioOtherModesToPay, radioStripeCard, radioAcceptCard, radioPos, radioPaytmAllInOne)
                // After the corporate radio is ticked, the corporate list redraws its own
                // selection.
                corporatesAdapter?.refreshSelection()
            } else {
                // Any option not matched above, including CASH and unknown ordinals, ticks the
                // cash radio.
                setSelectedImage(radioCash, radioPaytm, radioMobikwik, radioFreeCharge, radioOtherModesToPay,
                        radioMpesa, radioStripeCard, radioAcceptCard, radioPayStack, radioCorporate, radioPos, radioPaytmAllInOne)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sets the empty icon on each non-null radio but leaves visibility unchanged, so radios hidden
     * by an earlier setSelectedImage call stay hidden.
     */
    private fun setUnselectedImages(vararg unSelectedImageViews: ImageView?) {
        try {
            for (iv in unSelectedImageViews) {
                iv?.let {
                    it.setImageResource(R.drawable.ic_radio_empty_grey)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * The selected radio gets the green tick. Each other non-null radio gets the empty icon and is
     * made INVISIBLE, so the tick is the only radio drawn. Null entries are skipped.
     */
    private fun setSelectedImage(selected: ImageView?, vararg unSelectedImageViews: ImageView?) {
        try {
            selected?.let {
                it.setImageResource(R.drawable.ic_radio_tick_green)

            }
            for (iv in unSelectedImageViews) {
                iv?.let {
                    it.setImageResource(R.drawable.ic_radio_empty_grey)

                }
                iv?.let {
                    it.visibility = View.INVISIBLE

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs before onCreate. The callback and selector are set only if the host implements
     * Callback, and activity only if the host is an Activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
            paymentOptionSelector = callback!!.getPaymentOptionSelector()
        }
        if (context is Activity) {
            activity = context
        }
    }

    /**
     * Maps the tapped row's id to a mode and selects it through WalletCore.selectPaymentOption
     * with the shared selector. Every branch except the Stripe row also notifies the host. It is
     * also called directly by the corporate list callback.
     */
    override fun onClick(v: View?) {
        try {

            val walletCore = MyApplication.getInstance().getWalletCore()
            when (v!!.id) {
                R.id.relativeLayoutPaytm -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.PAYTM, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.rlPaytmAllInOne -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.PAYTM_ALL_IN_ONE, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                // The Stripe row selects STRIPE_CARDS here without calling onPaymentModeUpdated.
                R.id.relativeLayoutStripeCard -> walletCore.selectPaymentOption(activity, PaymentOption.STRIPE_CARDS, paymentOptionSelector)
                R.id.relativeLayoutAcceptCard -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.ACCEPT_CARD, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.relativeLayoutPayStack -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.PAY_STACK_CARD, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.relativeLayoutMobikwik -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.MOBIKWIK, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.relativeLayoutFreeCharge -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.FREECHARGE, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.linearLayoutCash -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.CASH, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.llCorporate -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.CORPORATE, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.relativeLayoutMpesa -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.MPESA, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.llOtherModesToPay -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.RAZOR_PAY, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                R.id.llPos -> {
                    walletCore.selectPaymentOption(activity, PaymentOption.POS, paymentOptionSelector)
                    callback!!.onPaymentModeUpdated()

                }
                else -> {
                }
            }
            // Runs for every id, including ids in the empty else branch. Each tap therefore
            // finishes the selection and closes the dialog.
            paymentOptionSelector!!.onSelectionFinished()
            this@ReviewRequestPaymentOptionDialog.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Stretches the dialog window to full width and height and clears its background, so the
     * inflated layout decides what is visible.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this@ReviewRequestPaymentOptionDialog.dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window?.setLayout(width, height)
            // Because setCancelable is overridden below, this call acts on DialogPopup.dialog. It
            // reaches DialogFragment's own behaviour only when that dialog lacks the touch-outside
            // or bottom-sheet views.
            dialog.setCancelable(true)
            dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    /**
     * Looks up each row and casts it to RelativeLayout. A missing view or a view of another type
     * makes the cast throw here, outside any try.
     */
    private fun bindViews(rootView: View?) {
        rootView?.let {
            paytmLayout = it.findViewById<View>(R.id.relativeLayoutPaytm) as RelativeLayout
            paytmAllInOneLayout = it.findViewById<View>(R.id.rlPaytmAllInOne) as RelativeLayout
            stripeCardLayout = it.findViewById<View>(R.id.relativeLayoutStripeCard) as RelativeLayout
            acceptCardLayout = it.findViewById<View>(R.id.relativeLayoutAcceptCard) as RelativeLayout
            payStackLayout = it.findViewById<View>(R.id.relativeLayoutPayStack) as RelativeLayout
            mobikwikLayout = it.findViewById<View>(R.id.relativeLayoutMobikwik) as RelativeLayout
            freeChargeLayout = it.findViewById<View>(R.id.relativeLayoutFreeCharge) as RelativeLayout
            cashLayout = it.findViewById<View>(R.id.linearLayoutCash) as RelativeLayout
            mpesaLayout = it.findViewById<View>(R.id.relativeLayoutMpesa) as RelativeLayout
            otherModesLayout = it.findViewById<View>(R.id.llOtherModesToPay) as RelativeLayout
            corporateLayout = it.findViewById<View>(R.id.llCorporate) as RelativeLayout
            posLayout = it.findViewById<View>(R.id.llPos) as RelativeLayout

            // If rootView is null, these lateinit recyclers stay unassigned, and the first later
            // access throws UninitializedPropertyAccessException.
            corporatesRecycler = it.findViewById(R.id.rvCorporates)
            stripeCardsRecycler = it.findViewById(R.id.rvStripeCards)
            payStackRecycler = it.findViewById(R.id.rvPayStack)
        }
    }

    /**
     * Looks in the decor view of DialogPopup.dialog, not this fragment's dialog, for the
     * touch-outside and bottom-sheet views, using ids from the com.stripe.android R class. If both
     * are found, cancelable decides whether an outside tap cancels that dialog and whether its
     * bottom sheet can be hidden.
     */
    override fun setCancelable(cancelable: Boolean) {
        val dialog = DialogPopup.dialog
        val touchOutsideView = dialog?.window?.decorView?.findViewById<View>(com.stripe.android.R.id.touch_outside)
        val bottomSheet: View? = dialog?.window?.decorView?.findViewById<View>(com.stripe.android.R.id.design_bottom_sheet)

        if (touchOutsideView != null && bottomSheet != null) {
            if (cancelable) {
                touchOutsideView.setOnClickListener {
                    val dialog1 = DialogPopup.dialog
                    // Cancels only while that popup is still showing, so a tap after it has closed
                    // does nothing.
                    if (dialog1?.isShowing == true) {
                        dialog1?.cancel()
                    }
                }

                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.setHideable(true)


            } else {
                // Removing the outside-tap listener and making the sheet non-hideable together
                // stop that popup from being closed by touch.
                touchOutsideView.setOnClickListener(null)
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.setHideable(false)
            }
        } else {
            // Without those views, falls back to DialogFragment's own cancelable handling for this
            // fragment's dialog.
            super.setCancelable(cancelable)
        }

    }

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads
         * them.
         */
        private val KEY_PAYMENT_OPTION = "payment_option"
        private val KEY_TITLE = "title"
        /**
         * Pass -1 to show every allowed mode, or a PaymentOption ordinal to show only that mode. A
         * null title is stored as "", which initViews treats as no title, so the layout's default
         * label stays.
         */
        fun newInstance(paymentOption: Int, title: String?): ReviewRequestPaymentOptionDialog {
            val dialog = ReviewRequestPaymentOptionDialog()
            val arguments = Bundle()
            arguments.putInt(KEY_PAYMENT_OPTION, paymentOption)
            arguments.putString(KEY_TITLE, title ?: "")
            dialog.arguments = arguments
            return dialog
        }
    }

}
