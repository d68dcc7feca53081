/*
 * Runs the payment step of a car rental booking. On every resume it resets the activity-scoped
 * view model, then asks for the wallet state and the vehicle detail. The answers come back through
 * three observed live data streams. A true wallet result builds the list of enabled payment
 * options, and a false one closes the activity. Vehicle detail is cached in data, and any booking
 * result shows its message and then finishes the activity. The options adapter calls
 * updatePayButton with the picked option, which wires the pay button to a confirmation dialog and
 * a confirmBooking request carrying the engagement id from InjectTransport.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.mimevo.utils.Utils

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import kotlinx.android.synthetic.main.layout_payment_confirmed_detail.*

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.adapters.PaymentOptionAdapters
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.ConfirmBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleDetailItem
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.stripe.model.StripeCardData
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class PaymentMethodsFragment : P2PBaseFragment() {

    /**
     * Supplies the search times, coordinates and session id for the vehicle detail request, and
     * the engagement id that every booking request needs.
     */
    @Inject
    internal lateinit var mSelectedVehicleListItem: InjectTransport

    private lateinit var mViewModel: FindACarBookingDetailViewModel

    @Inject
    internal lateinit var mViewModelFactory: ViewModelProvider.Factory

    private lateinit var mPaymentOptionAdapters: PaymentOptionAdapters

    /**
     * Maps each enabled option to its payload: a card list for STRIPE_CARDS and PAY_STACK_CARD,
     * and the display name for CASH. It is never cleared, so a reload on a later resume overwrites
     * entries by key instead of adding duplicates.
     */
    private val paymentMethods: HashMap<PaymentOption, Any?> = HashMap()

    companion object {
        fun create() = PaymentMethodsFragment()
    }

    override fun onAttach(context: Context) {
        // Injection runs before anything else, because reading a lateinit injected field such as
        // mViewModelFactory before it is set throws UninitializedPropertyAccessException.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.layout_payment_confirmed_detail, container, false)

    override fun onResume() {
        super.onResume()
        // Runs the whole fetch sequence again each time the fragment resumes, not only on first
        // display.
        processIntent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyChooseTitleFont()
        val owner: LifecycleOwner = viewLifecycleOwner
        // Scoping to requireActivity shares one view model instance with every fragment of the
        // same activity, so the reset in handleIntent acts on state those fragments also observe.
        mViewModel = ViewModelProvider(requireActivity(), mViewModelFactory).get(
            FindACarBookingDetailViewModel::class.java
        )

        mViewModel.walletBalanceLiveData.observe(owner, Observer {
            // Null emissions are skipped. Only a non-null true or false changes the screen.
            it?.let {
                if (it)
                    this.loadPaymentOptions()
                else
                    requireActivity().finish()
            }
        })
        mViewModel.vehicleDetailLiveData.observe(owner, Observer {
            if (isAdded && !requireActivity().isFinishing)
                // The guard only skips delivery while the fragment is detached or the activity is
                // finishing. A response whose data is null still throws here, because of the !!
                // operator.
                this.storeVehicleItem(it?.data!!)
        })
        mViewModel.confirmBookingLiveData.observe(owner, Observer {
            // Every booking response takes this path whatever its outcome: an alert with an empty
            // title shows the server message, and the listener finishes the activity.
            DialogPopup.showAlertWithListener(requireActivity(), "", it.message) {
                requireActivity().finish()

            }
        })
    }

    private fun applyChooseTitleFont() {
        tvChoosePaymentMethod.setTypeface(
            Fonts.defaultTypeface(requireContext()),
            Typeface.BOLD
        )
    }

    private fun storeVehicleItem(data: VehicleDetailItem) {
        this.data = data
    }

    /**
     * Set only by storeVehicleItem. Each booking click checks isInitialized first, because the
     * vehicle detail response may not have arrived when the user taps.
     */
    lateinit var data: VehicleDetailItem

    /**
     * Keeps only config entries with enabled equal to 1, matching the integer paymentOption
     * against each option's getOrdinal. A null cardsData becomes an empty list, so a card option
     * still appears with no saved cards. For example, CASH enabled and STRIPE_CARDS disabled gives
     * the single entry CASH mapped to its display name.
     */
    private fun loadPaymentOptions() {

        val paymentModes = MyApplication.getInstance().getWalletCore().getPaymentModeConfigData()
        if (paymentModes != null && paymentModes.size > 0) {
            for (paymentModeConfig in paymentModes) {
                if (paymentModeConfig.enabled == 1) {
                    if (paymentModeConfig.paymentOption == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                        paymentMethods[PaymentOption.STRIPE_CARDS] =
                            paymentModeConfig.cardsData ?: arrayListOf<StripeCardData>()

                    } else if (paymentModeConfig.paymentOption == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                        paymentMethods[PaymentOption.PAY_STACK_CARD] =
                            paymentModeConfig.cardsData ?: arrayListOf<StripeCardData>()


                    } else if (paymentModeConfig.paymentOption == PaymentOption.CASH.getOrdinal()) {
                        paymentMethods[PaymentOption.CASH] = paymentModeConfig.displayName
                    }

                }
            }
        }


        // An empty map shows the no-payment-method alert and closes the screen. If the activity is
        // already finishing, the else branch runs and the list is built even when the map is
        // empty.
        if (!requireActivity().isFinishing && paymentMethods.isEmpty()) {
            lyPaymentMethods.visibility = View.GONE
            DialogPopup.showAlertWithListener(
                requireActivity(),
                "",
                resources.getString(R.string.carpool_screen_alert_payment_method_not_avail)
            ) {
                requireActivity().finish()
            }
        } else {
            lyPaymentMethods.visibility = View.VISIBLE
            setupPaymentList()
        }


    }

    /**
     * The passed intent is not read. reset runs before the two fetches, and their results reach
     * this fragment only through the observers registered in onViewCreated.
     */
    override fun handleIntent(pResponse: Intent) {
        mViewModel.reset()
        mViewModel.fetchWalletBalance()
        fetchVehicleDetail()
        actionbar_title.text =
            resources.getString(R.string.carpool_screen_tv_add_payment_title)

        // Re-registered on every resume. Each new listener replaces the previous one, so clicks
        // are not doubled.
        bt_back.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    private fun fetchVehicleDetail() {
        // The request is rebuilt from InjectTransport on each call, so a retry from a booking
        // button picks up whatever that object holds at the time.
        mViewModel.fetchVehicleDetail(
            VehicleDetailRequest(
                startTime = mSelectedVehicleListItem.provideFetchVehicleRequest().startTime,
                endTime = mSelectedVehicleListItem.provideFetchVehicleRequest().endTime,
                latitude = mSelectedVehicleListItem.provideFetchVehicleRequest().latitude,
                longitude = mSelectedVehicleListItem.provideFetchVehicleRequest().longitude,
                sessionId = mSelectedVehicleListItem.vehicleListItem.sessionId
            ),
            true
        )
    }

    private fun processIntent() {
        activity?.let {
            handleIntent(it.intent)
        }
    }


    private fun setupPaymentList() {

        // The adapter receives the fragment itself so it can call updatePayButton when an option
        // is chosen.
        mPaymentOptionAdapters = PaymentOptionAdapters(
            paymentMethods,
            this@PaymentMethodsFragment
        )
        rvPaymentOptions.layoutManager =
            LinearLayoutManager(context)
        rvPaymentOptions.adapter = mPaymentOptionAdapters
        mPaymentOptionAdapters.notifyDataSetChanged()
        // The skip button is hidden but still gets a listener. It would book with CASH and no
        // payload through confirmPaymentBooking.
        btSkip.visibility = View.GONE
        btSkip.setOnClickListener {
            if (!this::data.isInitialized) {
                fetchVehicleDetail()
                Utils.showToast(requireContext(), getString(R.string.please_wait))
            } else {
                confirmPaymentBooking(data, PaymentOption.CASH, null)
            }

        }
    }

    /**
     * NONE disables and dims the button to half alpha; any other option enables it at full alpha.
     * A card option with a null payload removes the click listener. CASH always gets one. For NONE
     * the when makes no change, so the old listener stays but cannot fire on a disabled button.
     */
    fun updatePayButton(pPaymentMethod: PaymentOption, any: Any?) {
        if (pPaymentMethod == PaymentOption.NONE) {
            btPay.isSelected = false
            btPay.isEnabled = false
            btPay.alpha = 0.5f
        } else {
            btPay.isSelected = true
            btPay.isEnabled = true
            btPay.alpha = 1f
        }
        when (pPaymentMethod) {
            PaymentOption.CASH -> {
                btPay.setOnClickListener {
                    if (!this::data.isInitialized) {
                        fetchVehicleDetail()
                        Utils.showToast(requireContext(), getString(R.string.please_wait))
                    } else {
                        confirmCashBooking(data, pPaymentMethod)
                    }
                }
            }
            PaymentOption.STRIPE_CARDS -> {
                if (any != null) {
                    btPay.setOnClickListener {
                        if (!this::data.isInitialized) {
                            fetchVehicleDetail()
                            Utils.showToast(requireContext(), getString(R.string.please_wait))
                        } else {
                            // STRIPE_CARDS goes through confirmPaymentBooking, which can send
                            // either a card or a cash request depending on the payload type.
                            confirmPaymentBooking(data, pPaymentMethod, any)
                        }
                    }
                } else {
                    btPay.setOnClickListener(null)
                }
            }
            PaymentOption.PAY_STACK_CARD -> {
                if (any != null) {
                    btPay.setOnClickListener {
                        if (!this::data.isInitialized) {
                            fetchVehicleDetail()
                            Utils.showToast(requireContext(), getString(R.string.please_wait))
                        } else {
                            // PAY_STACK_CARD is routed through confirmStripeBooking, which only
                            // sends when the payload is a StripeCardData.
                            confirmStripeBooking(data, pPaymentMethod, any)
                        }

                    }
                } else {
                    btPay.setOnClickListener(null)
                }
            }
            else -> {

            }
        }
    }

    /**
     * With the default true, bookPayment is passed as the dialog callback. False calls bookPayment
     * directly. No caller shown here passes false.
     */
    private fun confirmPaymentBooking(
        pVehicleListItem: VehicleDetailItem,
        pPaymentMethod: PaymentOption,
        any: Any?,
        pShowConfirmationDialog: Boolean = true
    ) {
        if (pShowConfirmationDialog == true)
            DialogPopup.showConfirmationDialog(
                activity,
                resources.getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_book_ride)
            ) {
                bookPayment(pPaymentMethod, any, pVehicleListItem)

            }
        else if (pShowConfirmationDialog == false) {
            bookPayment(pPaymentMethod, any, pVehicleListItem)
        }

    }

    /**
     * Two independent checks share the engagement id; a null id sends nothing and shows nothing.
     * For example, the skip call with CASH and a null payload fails the first check, because null
     * is not StripeCardData, and passes the second, sending a cash request without a card id.
     */
    private fun bookPayment(
        pPaymentMethod: PaymentOption,
        any: Any?,
        pVehicleListItem: VehicleDetailItem
    ) {
        mSelectedVehicleListItem.provideRentalHistoryItem().engagementId?.let {
            if (pPaymentMethod != PaymentOption.NONE && any is StripeCardData) {
                mViewModel.confirmBooking(
                    ConfirmBookingRequest(
                        pPaymentMethod.getOrdinal(),
                        any.cardId,
                        engagementId = it,
                        sessionId = pVehicleListItem.sessionId
                    ),
                    true
                )
            }
        }
        mSelectedVehicleListItem.provideRentalHistoryItem().engagementId?.let {
            if (pPaymentMethod == PaymentOption.CASH) {
                mViewModel.confirmBooking(
                    ConfirmBookingRequest(
                        pPaymentMethod.getOrdinal(),
                        engagementId = it,
                        sessionId = pVehicleListItem.sessionId
                    ),
                    true
                )
            }
        }
    }

    /**
     * Same dialog-then-book pattern as confirmPaymentBooking, ending in bookCashPayment.
     */
    private fun confirmCashBooking(
        pVehicleListItem: VehicleDetailItem,
        pPaymentMethod: PaymentOption,
        pShowConfirmationDialog: Boolean = true
    ) {
        if (pShowConfirmationDialog == true)
            DialogPopup.showConfirmationDialog(
                activity,
                resources.getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_book_ride)
            ) {
                bookCashPayment(pPaymentMethod, pVehicleListItem)

            }
        else if (pShowConfirmationDialog == false) {
            bookCashPayment(pPaymentMethod, pVehicleListItem)
        }

    }


    /**
     * Same dialog-then-book pattern, ending in bookStripeCard.
     */
    private fun confirmStripeBooking(
        pVehicleListItem: VehicleDetailItem,
        pPaymentMethod: PaymentOption,
        any: Any?,
        pShowConfirmationDialog: Boolean = true
    ) {
        if (pShowConfirmationDialog == true)
            DialogPopup.showConfirmationDialog(
                activity,
                resources.getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_book_ride)
            ) {
                bookStripeCard(pPaymentMethod, any, pVehicleListItem)

            }
        else if (pShowConfirmationDialog == false) {
            bookStripeCard(pPaymentMethod, any, pVehicleListItem)
        }

    }

    /**
     * Sends a request without a card id for any option except NONE, so the option's ordinal alone
     * tells the server how payment is made.
     */
    private fun bookCashPayment(
        pPaymentMethod: PaymentOption,
        pVehicleListItem: VehicleDetailItem
    ) {
        mSelectedVehicleListItem.provideRentalHistoryItem().engagementId?.let {
            if (pPaymentMethod != PaymentOption.NONE) {
                mViewModel.confirmBooking(
                    ConfirmBookingRequest(
                        pPaymentMethod.getOrdinal(),
                        engagementId = it,
                        sessionId = pVehicleListItem.sessionId
                    ),
                    true
                )
            }
        }

    }

    /**
     * A payload of any type other than StripeCardData, including null, silently sends no request.
     */
    private fun bookStripeCard(
        pPaymentMethod: PaymentOption,
        any: Any?,
        pVehicleListItem: VehicleDetailItem
    ) {
        mSelectedVehicleListItem.provideRentalHistoryItem().engagementId?.let {
            if (pPaymentMethod != PaymentOption.NONE && any is StripeCardData) {
                mViewModel.confirmBooking(
                    ConfirmBookingRequest(
                        pPaymentMethod.getOrdinal(),
                        any.cardId,
                        engagementId = it,
                        sessionId = pVehicleListItem.sessionId
                    ),
                    true
                )
            }
        }
    }

    /**
     * Only delegates to the base class; no view references are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
