/*
 * Shows the review step of a fixed-route shuttle booking and submits it. A factory packs the
 * route, fare estimate, chosen seats, journey id, dates and slot into arguments. onCreateView
 * inflates the layout, and bindViews unpacks those arguments, fills the texts, starts the
 * cancellation-policy fetch and wires the clicks. The payment choice lives in paymentPreference,
 * which the payment dialog's callback and refreshPaymentMethod update before
 * updatePaymentMethodView redraws it. The Done button sends everything to bookFixedRide, and the
 * reply either opens a success dialog or shows an alert, with a retry offered on network failure.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.DialogErrorType
import product.clicklabs.jugnoo.fixedRoute.CancellationRefundPolicyDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.ShowSeatsNumberDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.model.BookFixedRideResponse
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fixedRoute.model.BookingData
import product.clicklabs.jugnoo.fixedRoute.model.CancellationPolicyModel
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.fixedRoute.model.Slots
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.dialogs.BookingSuccessDialog
import product.clicklabs.jugnoo.home.dialogs.ReviewRequestPaymentOptionDialog
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.subscriptions.models.FetchFairEstimate
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Utils

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class ReviewRequestFragment : Fragment() {
    /**
     * Implemented by the host activity and picked up in onAttach. It provides back navigation and
     * the AutoData that refreshPaymentMethod reads the payment option from.
     */
    interface InteractionListener {
        fun onBackRequested()
        fun getAutoData(): AutoData?
    }

    private var interactionListener: InteractionListener? = null
    private lateinit var rootView: View
    private var routeData: RouteData? = null
    private var fairEstimate: FetchFairEstimate? = null
    private var selectedDate: Date? = null

    private var pendingSeats: ArrayList<BookedSeats> = arrayListOf()
    /**
     * Seats passed in through the arguments and replaced in bindViews. They feed the seat label,
     * the seats dialog, the ticket count and the seats_selected parameter.
     */
    private var selectedSeats: ArrayList<BookedSeats> = arrayListOf()
    /**
     * Built in bindViews by prefixing each seat number with a comma; the leading comma is removed
     * before display.
     */
    private var seatNumberText: String = ""
    /**
     * Date string supplied by the caller and sent unchanged as journey_date. It is separate from
     * the UTC string that getFormattedSelectedDate builds.
     */
    private var formattedDate: String = ""
    /**
     * Exposed so PaymentOptionSelectorCallback can dismiss it after a choice. Only this fragment
     * replaces it, creating a new dialog on each payment-row click.
     */
    var paymentOptionDialog: ReviewRequestPaymentOptionDialog? = null
        private set
    /**
     * Ordinal of the chosen payment option, starting from the payment manager's default. The
     * selector callback and refreshPaymentMethod overwrite it, and bookRide sends it as
     * payment_preference.
     */
    var paymentPreference = MyApplication.getInstance().paymentManager.defaultPaymentOption.getOrdinal()
    private var journeyId : String = ""
    /**
     * Null until fetchCancellationPolicyDetails receives a complete response.
     * updatePolicyVisibility and onPolicyClicked dereference it with !!, and the policy row only
     * gets its click listener once it is set.
     */
    private var cancellationPolicy: CancellationPolicyModel? = null
    private var selectedSlot : Slots? = null

    /**
     * Created on the first seat-label click, capturing the selectedSeats list held at that moment.
     * The list is also passed again on each showDialog call.
     */
    private val seatsDialogInteractor by lazy {
        ShowSeatsNumberDialogInteractor(
            requireActivity(),
            selectedSeats,
            callback = SeatsDialogCallback()
        )
    }

    /**
     * Created on the first policy click, so it captures the cancellationPolicy fetched by then and
     * the estimate's base fare. fairEstimate must be non-null at that point.
     */
    private val policyDialogInteractor by lazy {
        CancellationRefundPolicyDialogInteractor(
            requireActivity(),
            cancellationPolicy,
            fairEstimate!!.fareDetails.baseFare,
            callback = PolicyDialogCallback()
        )
    }

    private lateinit var serverDateFormat: DateFormat


    /**
     * Builds the UTC formatter on first use and reuses it afterwards. The pattern is yyyy-MM-dd
     * HH:mm:ss, and Locale.ENGLISH keeps digits and separators independent of the device locale.
     */
    private fun getServerDateFormat(): DateFormat {
        if (!::serverDateFormat.isInitialized) {
            serverDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            serverDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        }

        return serverDateFormat
    }

    /**
     * Display pattern for the booking date: abbreviated weekday, day number and abbreviated month
     * name, in English.
     */
    private val displayDateFormat = SimpleDateFormat("EEE, d MMM", Locale.ENGLISH)

    /**
     * Start time of a slot on the selected date, converted to local display time.
     */
    private fun computeStartTime(slotTime: String, duration: Int?): CharSequence {
        return try {
            // Joins the date part of the selected date (the text before its first space) to the
            // slot time plus seconds. For example, slot 09:30 becomes "<date part> 09:30:00"
            // before the UTC-to-local conversion. The text returned is formatTime of the local
            // hours and minutes.
            val fullDate = "${getFormattedSelectedDate().split(" ")[0]} $slotTime:00"

            val parts = DateOperations.utcToLocal(fullDate).split(" ")
            val timePart = parts[1].split(":")
            val currentTime = "${timePart[0]}:${timePart[1]}"
            DateOperations.addMinutes(currentTime, duration ?: 30)
            DateOperations.formatTime(currentTime)
        } catch (e: Exception) {
            e.printStackTrace()
            slotTime
        }
    }

    /**
     * Uses the same UTC-to-local conversion as computeStartTime, but returns the formatted result
     * of adding the route duration to the local slot time. The duration defaults to 30 when the
     * route gives none.
     */
    private fun computeEndTime(slotTime: String, duration: Int?): CharSequence {
        return try {
            val fullDate = "${getFormattedSelectedDate().split(" ")[0]} $slotTime:00"

            val parts = DateOperations.utcToLocal(fullDate).split(" ")
            val timePart = parts[1].split(":")
            val currentTime = "${timePart[0]}:${timePart[1]}"
            val startTime = DateOperations.addMinutes(currentTime, duration ?: 30)
            DateOperations.formatTime(startTime)
        } catch (e: Exception) {
            e.printStackTrace()
            slotTime
        }
    }

    /**
     * Produces "start - end" text for the route header from the local slot time and the time after
     * the duration. On any exception, the raw slot time is shown instead.
     */
    fun computeSlotRange(slotTime: String, duration: Int?): String {
        return try {
            val fullDate = "${getFormattedSelectedDate().split(" ")[0]} $slotTime:00"

            val parts = DateOperations.utcToLocal(fullDate).split(" ")
            val timePart = parts[1].split(":")
            val currentTime = "${timePart[0]}:${timePart[1]}"
            val endTime = DateOperations.addMinutes(currentTime, duration ?: 30)

            DateOperations.formatTime(currentTime) + " - " + DateOperations.formatTime(endTime)

        } catch (e: Exception) {
            e.printStackTrace()
            slotTime // fallback
        }
    }

    /**
     * Called from the booking success callback. It hands the server's booking data to the dialog,
     * shown through a fresh transaction of the activity's fragment manager.
     */
    private fun showBookingSuccess(bookingData: BookingData) {
        BookingSuccessDialog.newInstance(bookingData)
            .show(
                requireActivity().supportFragmentManager.beginTransaction(),
                BookingSuccessDialog::class.java.name
            )
    }

    private fun bindViews() {
        val identity = this
        // Everything in this block depends on the arguments from newInstance. Without arguments,
        // only the click listeners and the payment row below are set up.
        arguments?.let {
            routeData = requireArguments().getParcelable(KEY_ROUTE_DATA)
            // fairEstimate is later dereferenced with !! for the fare texts and the policy dialog,
            // so callers must always supply it.
            fairEstimate = requireArguments().getSerializable(KEY_FETCH_FAIR) as FetchFairEstimate?
            selectedSeats = requireArguments().getParcelableArrayList(KEY_SEATS_DATA)!!
            journeyId = requireArguments().getString(KEY_JOURNEY_ID).toString();
            selectedDate = requireArguments().getSerializable(KEY_SELECTED_DATE) as Date
            formattedDate = requireArguments().getString(KEY_FORMATTED_SELECTED_DATE).toString()
            selectedSlot = requireArguments().getSerializable(KEY_SELECTED_SLOT) as Slots

            // The policy request is asynchronous and starts before onCreateView returns the root
            // view. Its reply therefore checks the fragment's view before touching the policy
            // card.
            selectedSlot?.let { it1 -> fetchCancellationPolicyDetails(it1) };
            // This return exits bindViews itself, not just the let block. A missing route
            // therefore also skips the click listeners and the payment-row update below.
            if (routeData == null) {
                return
            }
            //start text
            rootView.findViewById<TextView>(R.id.tvCustomerStartAddress)
                .setText(getString(product.customer.alfa.R.string.shuttle_screen_tv_walk_min_from_address_format,"5", Data.autoData.getPickupAddress(Data.autoData.searchLatLng)));
            rootView.findViewById<TextView>(R.id.tvCustomerEndAddress)
                .setText(getString(product.customer.alfa.R.string.shuttle_screen_tv_walk_min_from_address_format, "5", Data.autoData.dropAddress));
            rootView.findViewById<TextView>(R.id.tvStartPointAddress).setText(routeData!!.pickupStopAddress)
            rootView.findViewById<TextView>(R.id.tvEndPointAddress).setText(routeData!!.dropStopAddress)
            rootView.findViewById<TextView>(R.id.tvStartTime).setText(computeStartTime(selectedSlot!!.getTime()!!, routeData!!.duration))
            rootView.findViewById<TextView>(R.id.tvEndTime).setText(computeEndTime(selectedSlot!!.getTime()!!, routeData!!.duration))
            rootView.findViewById<TextView>(R.id.BookingDateTime).setText(routeData!!.getFormattedJourneyDate())
            // amount must be non-null. The price text set from it is replaced below by the
            // formatted fare estimate. Likewise, BookingDateTime ends up showing selectedDate
            // rather than the route's journey date.
            val price = routeData!!.amount!!
            rootView.findViewById<TextView>(R.id.BookingPriceValue).setText(price.toString())
            rootView.findViewById<TextView>(R.id.tvRootStartEndTime).setText(computeSlotRange(selectedSlot!!.getTime()!!, routeData!!.duration))

            // Up to two seats are listed in full: seats 4 and 7 build ",4,7", and dropping the
            // first character shows "4,7". With five seats, the label reads the first seat number
            // plus ", +4 more..", and tapping it opens the seats dialog.
            if(selectedSeats.size <= 2){
                selectedSeats.forEach { seat ->
                    seatNumberText = seatNumberText + "," + seat.seatNumber
                }
                rootView.findViewById<AppCompatTextView>(R.id.tvSeatNumbers).setText(seatNumberText.removeRange(0,1).toString())
            }else{
                rootView.findViewById<AppCompatTextView>(R.id.tvSeatNumbers).setText(selectedSeats.get(0).seatNumber.toString() + ", +" + (selectedSeats.size -1) + " more..")
                rootView.findViewById<AppCompatTextView>(R.id.tvSeatNumbers).setOnClickListener(View.OnClickListener { onSeatsClicked(identity, it) })

            }


            // All three fare texts show the estimate's fare formatted in the current currency,
            // using 0.0 when the fare is null.
            rootView.findViewById<TextView>(R.id.BookingPriceValue).setText(Utils.formatCurrencyAmount(Data.autoData.currency, fairEstimate!!.fareDetails.fare ?: 0.0))
            rootView.findViewById<TextView>(R.id.tvRideFareValue).setText(Utils.formatCurrencyAmount(Data.autoData.currency, fairEstimate!!.fareDetails.fare ?: 0.0))
            rootView.findViewById<TextView>(R.id.tvPayableAmountValue).setText(Utils.formatCurrencyAmount(Data.autoData.currency, fairEstimate!!.fareDetails.fare ?: 0.0))


            rootView.findViewById<TextView>(R.id.BookingDateTime).setText(displayDateFormat.format(selectedDate))
            rootView.findViewById<TextView>(R.id.tvVehicleName).setText(selectedSlot!!.getDriverVehicleName())
        }

        rootView.findViewById<CardView>(R.id.cvPaymentMethod).setOnClickListener(View.OnClickListener { onPaymentMethodClicked(identity, it) })
        rootView.findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(
            View.OnClickListener { onBackClicked(identity, it) })
        rootView.findViewById<AppCompatButton>(R.id.btnDone).setOnClickListener(View.OnClickListener { onDoneClicked(identity, it) })

        // Draws the payment row from the initial paymentPreference, which starts as the payment
        // manager's default option.
        updatePaymentMethodView()
    }

    private fun onSeatsClicked(
        identity: ReviewRequestFragment,
        view: View
    ) {
        seatsDialogInteractor.showDialog(selectedSeats)
    }
    private fun onDoneClicked(
        identity: ReviewRequestFragment,
        view: View
    ) {
        // The ticket count is the number of selected seats, as text. routeData is asserted
        // non-null here and is only set when arguments were supplied.
        bookRide(selectedSeats.size.toString(), paymentPreference,routeData!!, journeyId);
    }

    // ---------------------------------------------------------
    // payment dialog handling
    // ---------------------------------------------------------
    private fun onPaymentMethodClicked(
        identity: ReviewRequestFragment,
        view: View
    ) {
        // Any visible dialog is dismissed before a new one is created and stored. This keeps
        // paymentOptionDialog pointing at the latest dialog for the selector callback and
        // dismissPaymentDialog.
        if (paymentOptionDialog?.isVisible == true) {
            paymentOptionDialog?.dismiss()
        }

        paymentOptionDialog = ReviewRequestPaymentOptionDialog.newInstance(-1, null)

        paymentOptionDialog?.show(
            requireActivity().supportFragmentManager.beginTransaction(),
            ReviewRequestPaymentOptionDialog::class.java.name
        )
    }

    private fun onBackClicked(
        identity: ReviewRequestFragment,
        view: View
    ) {
        // Does nothing when the host activity does not implement InteractionListener.
        interactionListener?.onBackRequested()
    }


    /**
     * Reads the payment option from the listener's AutoData and updates the stored preference and UI.
     */
    fun refreshPaymentMethod() {
        // Nothing happens when there is no listener or it returns null AutoData. Otherwise the
        // option id replaces paymentPreference, the row is redrawn and any open payment dialog is
        // closed.
        val autoData = interactionListener?.getAutoData()
        autoData?.let {
            the@ run {
                val newPreference = it.getPaymentOptionId()
                paymentPreference = newPreference
                updatePaymentMethodView()
                // dismiss payment dialog
                paymentOptionDialog?.dismiss()
            }
        }
    }

    /**
     * Shows the policy card only when the fetched policy has at least one entry, then attaches the
     * row's click handler. It is called only after a successful fetch while the view exists.
     */
    private fun updatePolicyVisibility() {
        if(cancellationPolicy!!.policies.size > 0){
            requireView().findViewById<androidx.cardview.widget.CardView>(R.id.cvPolicys).visibility = View.VISIBLE;
        }else{
            requireView().findViewById<androidx.cardview.widget.CardView>(R.id.cvPolicys).visibility = View.GONE;
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_cancelandRefundPolicy).setOnClickListener(View.OnClickListener { onPolicyClicked(this, it) })
    }
    private fun onPolicyClicked(
        identity: ReviewRequestFragment,
        view: View
    ) {
        // With policies present, the dialog receives the current policy and the estimated fare.
        // With none, a long toast says that no cancellation policy was added.
        if(cancellationPolicy!!.policies.size > 0){
            policyDialogInteractor.showDialog(cancellationPolicy, fairEstimate!!.fareDetails.fare);
        }else{
            Toast.makeText(
                requireContext(),
                "${requireActivity().getString(product.customer.alfa.R.string.shuttle_screen_tv_no_cancellation_added)}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    /** Updates only payment UI elements (name + icon) */
    fun updatePaymentMethodView() {
        // The name and icon both come from the payment manager, keyed by the stored ordinal. Any
        // change to paymentPreference needs this call before it shows on screen.
        rootView.findViewById<TextView>(R.id.tvSelectPaymentMethodName)
            .setText(MyApplication.getInstance().paymentManager.getPaymentOptionName(paymentPreference, requireContext()))
        rootView.findViewById<ImageView>(R.id.ivSelectPaymentOption)
            .setImageResource(MyApplication.getInstance().paymentManager.getPaymentOptionIcon(paymentPreference))
    }

    fun getFormattedSelectedDate() : String{
        // Formats selectedDate in UTC as yyyy-MM-dd HH:mm:ss, or returns an empty string before
        // the arguments are read. The slot-time methods split this string on its space.
        return if (selectedDate != null) getServerDateFormat().format(selectedDate) else "";
    }

    /** Dismiss payment dialog if visible — returns true if it was dismissed */
    fun dismissPaymentDialog(): Boolean {
        if (paymentOptionDialog?.isVisible == true) {
            paymentOptionDialog?.dismiss()
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements InteractionListener is kept; any other host leaves the
        // listener null.
        if (context is InteractionListener) {
            interactionListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView must be assigned before bindViews, which finds every view through it.
        rootView = inflater.inflate(product.customer.alfa.R.layout.fragment_review_request, container, false)
        bindViews()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Typefaces are applied after bindViews has already filled the texts. Each view gets the
        // primary or secondary font, always in bold.
        rootView.findViewById<TextView>(R.id.textViewTop).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvStartTime).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvEndTime).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvStartPointAddress).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvEndPointAddress).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.BookingPriceValue).setTypeface(Fonts.secondaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvRootStartEndTime).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvVehicleName).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvSeatTextr).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvRideFare).setTypeface(Fonts.secondaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvPayableAmount).setTypeface(Fonts.secondaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvSelectPaymentMethodName).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<AppCompatTextView>(R.id.tvSeatNumbers).setTypeface(Fonts.secondaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvPayableAmountValue).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.tvRideFareValue).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);
        rootView.findViewById<TextView>(R.id.BookingDateTime).setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD);

    }
    companion object {
        /**
         * Argument keys shared by newInstance and bindViews. Changing a key on one side only
         * leaves that value unread.
         */
        private const val KEY_ROUTE_DATA = "routeData"
        private const val KEY_SEATS_DATA = "seatsData"
        private const val KEY_FETCH_FAIR = "fetchFairEstimate"
        private const val KEY_JOURNEY_ID = "journeyId"
        private const val KEY_FORMATTED_SELECTED_DATE = "formateddateSelected"
        private const val KEY_SELECTED_DATE = "dateSelected"
        private const val KEY_SELECTED_SLOT = "selectedSlot"

        fun newInstance(
            response: RouteData,
            preSeat: FetchFairEstimate,
            seatsSelected: List<BookedSeats>,
            journeyId: String,
            formatedDate: String,
            selectedDateTime: Date,
            selectedSlot: Slots
        ): ReviewRequestFragment {
            return ReviewRequestFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_ROUTE_DATA, response)
                    putString(KEY_JOURNEY_ID, journeyId)
                    putSerializable(KEY_FETCH_FAIR, preSeat)
                    // The cast requires the caller's list to be an ArrayList at runtime; any other
                    // List type throws ClassCastException.
                    putParcelableArrayList(KEY_SEATS_DATA, seatsSelected as ArrayList<BookedSeats>)
                    putString(KEY_FORMATTED_SELECTED_DATE, formatedDate)
                    putSerializable(KEY_SELECTED_DATE, selectedDateTime)
                    putSerializable(KEY_SELECTED_SLOT, selectedSlot)
                }
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds the booking form and posts it with bookFixedRide. A loading dialog covers the call,
     * and both callbacks close it. The failure dialog's positive button calls bookRide again with
     * the same arguments. Any exception while building or sending the request shows a toast
     * instead.
     */
    private fun bookRide(ticketCount: String?, paymentPreference: Int, details: RouteData, journeyId: String) {
        try {
                DialogPopup.dismissAlertPopup()
                val params = HashMap<String, String>()
                params["access_token"] = Data.userData.accessToken

                params["ip_addr"] = Utils.getLocalIpAddress()
                params["payment_preference"] = paymentPreference.toString();
                params["amount"] = "111";
                // Pickup and drop coordinates and addresses are sent only when both the search and
                // the current locations are known. Pickup uses the search location, and drop uses
                // the current one.
                Data.autoData.searchLatLng?.let { searchLatLng ->
                    Data.autoData.currentLatLng?.let { currentLatLng ->
                        params["request_pickup_latitude"] = searchLatLng.latitude.toString()
                        params["request_pickup_longitude"] = searchLatLng.longitude.toString()
                        params["request_pickup_address"] =
                            Data.autoData.getPickupAddress(searchLatLng)

                        params["request_drop_latitude"] = currentLatLng.latitude.toString()
                        params["request_drop_longitude"] = currentLatLng.longitude.toString()
                        params["request_drop_address"] = Data.autoData.dropAddress.toString();
                    }
                }

                params["journey_date"] = formattedDate;
                // no_of_tickets is left out when the count is null.
                if (ticketCount != null) {
                    params["no_of_tickets"] = ticketCount
                }

                params["route_id"] = details.routeId.toString();
                params["journey_id"] = journeyId;
                params["pickup_stop_id"] = details.pickupStopId.toString();
                params["drop_stop_id"] = details.dropStopId.toString();

                val selectedSeatsCodes = JSONArray();
                // seats_selected is sent only for a non-empty selection, as JSON array text of the
                // seat ids in list order.
                if (selectedSeats.size > 0) {
                    for ((index, value) in selectedSeats.withIndex()) {
                        selectedSeatsCodes.put(value.seatId)
                    }
                    params["seats_selected"] = selectedSeatsCodes.toString();
                }


                // Lets HomeUtil add its default parameters to the same map before the request is
                // sent.
                HomeUtil().putDefaultParams(params)
                DialogPopup.showLoadingDialog(activity, "")
                Log.i("bookingParams", params.toString())
                RestClient.getApiService().bookFixedRide(
                    params,
                    object : Callback<BookFixedRideResponse> {
                        override fun success(
                            bookFixedRideResponse: BookFixedRideResponse,
                            response: Response
                        ) {

                            DialogPopup.dismissLoadingDialog()
                            // ACTION_FAILED and any unrecognised flag show the same alert: the
                            // error text when it is non-empty, otherwise the message. Only
                            // ACTION_COMPLETE opens the success dialog.
                            if (bookFixedRideResponse.flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                                if (bookFixedRideResponse.error != null && bookFixedRideResponse.error != "") {
                                    DialogPopup.alertPopup(
                                        activity,
                                        "",
                                        bookFixedRideResponse.error
                                    )
                                } else {
                                    DialogPopup.alertPopup(
                                        activity,
                                        "",
                                        bookFixedRideResponse.message
                                    )
                                }

                            } else if (bookFixedRideResponse.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                showBookingSuccess(bookFixedRideResponse.bookingData);
                            } else {
                                if (bookFixedRideResponse.error != null && bookFixedRideResponse.error != "") {
                                    DialogPopup.alertPopup(
                                        activity,
                                        "",
                                        bookFixedRideResponse.error
                                    )
                                } else {
                                    DialogPopup.alertPopup(
                                        activity,
                                        "",
                                        bookFixedRideResponse.message
                                    )
                                }
                            }
                        }

                        override fun failure(error: RetrofitError) {

                            DialogPopup.dismissLoadingDialog()
                            DialogPopup.dialogNoInternet(activity, DialogErrorType.SERVER_ERROR,
                                object : Utils.AlertCallBackWithButtonsInterface {
                                    override fun positiveClick(view: View) {
                                        // The retry reuses the ticket count and payment preference
                                        // captured from the first call, while selectedSeats is
                                        // read again from the field.
                                        bookRide(
                                            ticketCount,
                                            paymentPreference,
                                            details,
                                            journeyId
                                        )
                                    }

                                    override fun negativeClick(view: View) {

                                    }
                                }
                            )
                        }
                    }
                )


        } catch (e: Exception) {

            Utils.showToast(getActivity(), "Please select a slot before proceeding");
        }
    }

    /**
     * Requests the policy matching the slot's cancellation policy id. A complete reply is stored
     * and shown through updatePolicyVisibility. A failed or unknown flag shows the error text, or
     * the message when the error is empty.
     */
    private fun fetchCancellationPolicyDetails(selectedSlot : Slots) {
        try {
            DialogPopup.dismissAlertPopup()
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["cancellation_policy_id"] = selectedSlot.getCancellationPolicyId().toString();
            Log.i("policyParams", params.toString())
            RestClient.getApiService().fetchCancellationPolicy(
                params,
                object : Callback<CancellationPolicyModel> {
                    override fun success(
                        response: CancellationPolicyModel,
                        response2: Response
                    ) {
                        DialogPopup.dismissLoadingDialog()
                        if (response.flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                            if (response.error != null && response.error != "") {
                                DialogPopup.alertPopup(
                                    activity,
                                    "",
                                    response.error
                                )
                            } else {
                                DialogPopup.alertPopup(
                                    activity,
                                    "",
                                    response.message
                                )
                            }
                        } else if (response.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                            cancellationPolicy = response;
                            // The request is sent from bindViews before onCreateView returns, so
                            // the reply may arrive while there is no view yet. In that case the
                            // policy is stored, but the card is not updated.
                            if (view != null) {
                                updatePolicyVisibility();
                            }
                        } else {
                            if (response.error != null && response.error != "") {
                                DialogPopup.alertPopup(
                                    activity,
                                    "",
                                    response.error
                                )
                            } else {
                                DialogPopup.alertPopup(
                                    activity,
                                    "",
                                    response.message
                                )
                            }
                        }
                    }

                    override fun failure(error: RetrofitError) {
                        DialogPopup.dismissLoadingDialog()
                        // On network failure, both dialog buttons only close the dialog; the
                        // policy request is not retried.
                        DialogPopup.dialogNoInternet(activity, DialogErrorType.SERVER_ERROR, object :
                            Utils.AlertCallBackWithButtonsInterface {
                            override fun positiveClick(view: View) {

                            }

                            override fun negativeClick(view: View) {

                            }
                        })
                    }
                }
            )
        } catch (e: Exception) {
            Utils.showToast(getActivity(), "unknown error");
        }
    }
}
