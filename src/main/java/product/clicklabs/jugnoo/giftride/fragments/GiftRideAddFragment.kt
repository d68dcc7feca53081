/*
 * Collects the recipient of a gifted ride: a dial code, a phone number and a name. The number can
 * be typed, the code can be chosen from a country dialog, or both can be filled from a device
 * contact. The contact path runs from the READ_CONTACTS request to the system contact picker, then
 * to UtilsKt.fetchContactDetails and fillContact, which writes into the same views the user types
 * into. On continue, those views are read back and checked, and the joined number and the name are
 * stored in Data.autoData.extraParams before the hosting GiftRidesListActivity moves on. The
 * handlers read widgets through requireView(), so they work only while the fragment's view exists.
 */
package product.clicklabs.jugnoo.giftride.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.country.picker.Country
import com.country.picker.CountryPicker
import com.country.picker.OnCountryPickerListener
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.emergency.models.ContactBean
import product.clicklabs.jugnoo.giftride.activity.GiftRidesListActivity
import product.clicklabs.jugnoo.giftride.fragments.viewmodels.GiftRideListViewModel
import product.clicklabs.jugnoo.permission.PermissionCommon
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.customer.alfa.R

class GiftRideAddFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so within one activity it is the same
     * instance that GiftRideListFragment obtains.
     */
    private var listViewModel: GiftRideListViewModel? = null
    private var countryPicker: CountryPicker? = null
    /**
     * This code is passed to requestPermission and checked in the listener callbacks, so the
     * listener acts only on this request.
     */
    private val contactRequestCode = 50

    /**
     * Each call hands the activity's shared PermissionCommon a newly built listener before asking
     * for READ_CONTACTS.
     */
    private fun requestContactPermission() {
        val permissionListener = object : PermissionCommon.PermissionListener {
            override fun permissionGranted(requestCode: Int) {
                if (requestCode == contactRequestCode) {
                    // Picking from phone-number rows makes the returned URI point at a single
                    // number rather than at a whole contact.
                    val contactPickerIntent = Intent(
                        Intent.ACTION_PICK, 
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                    )
                    contactPickerLauncher.launch(contactPickerIntent)
                }
            }

            // For the contact request this returns false and, when the user has chosen never to be
            // asked again, opens the app settings screen. Any other request code gets true.
            override fun shouldShowRationale(requestCode: Int, neverAsk: Boolean): Boolean {
                if (requestCode == contactRequestCode) {
                    if (neverAsk) {
                        PermissionCommon.openAppSettings(requireActivity())
                    }
                    return false
                }
                return true
            }

            override fun onPermissionDenied(requestCode: Int) {
            }
        }
        // If READ_CONTACTS is already granted, the granted branch runs straight away and the
        // contact picker opens; otherwise it runs once the user grants it.
        (requireActivity() as GiftRidesListActivity).permissionCommon.setCallback(permissionListener)
            .requestPermission(
                requestCode = contactRequestCode, 
                titleId = 2, 
                keyPermission = Manifest.permission.READ_CONTACTS
            )
    }

    /**
     * Registered as a property initializer so that registration happens while the fragment is
     * constructed, which the Activity Result API requires before the fragment reaches STARTED.
     */
    private val contactPickerLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled pick, or a result without a URI, changes nothing.
                result.data?.data?.let { contactUri ->
                    UtilsKt.fetchContactDetails(
                        contactUri, 
                        requireActivity(),
                        getString(R.string.gift_ride_screen_tv_use_contact),
                        getString(R.string.gift_ride_screen_tv_add)
                    ) {
                            // Only the contact is used, and isValid and errorMessage are ignored.
                            // A null contact leaves the fields as they were, through fillContact.
                            isValid, contact, errorMessage ->
                        fillContact(contact)
                    }
                }
            }
        }

    /**
     * Does nothing unless the host is a GiftRidesListActivity. Checks run in a fixed order: an
     * empty code, then the user's own number, then an empty phone. Only the path with a non-empty
     * phone stores data and navigates.
     */
    private fun onContinueClicked(view: View) {
        val activity = activity
        if (activity != null && activity is GiftRidesListActivity) {
            val countryCodeLength =
                requireView().findViewById<TextView>(R.id.tvCountryCode).text.length
            // An empty dial code puts an error on the code view and shows the same text as a
            // toast.
            if (countryCodeLength == 0) {
                val hint = getString(R.string.gift_ride_screen_tv_required_country_code)

                requireView().findViewById<TextView>(R.id.tvCountryCode).error = hint
                Utils.showToast(context, hint)
                return
            } else {
                // True when code and number joined exactly equal the user's stored phone. For
                // example, "+91" and "9876543210" give "+919876543210". Nothing is trimmed, so a
                // number typed with a leading space never matches.
                val valid = (
                        requireView().findViewById<TextView>(R.id.tvCountryCode).text.toString() +
                                requireView().findViewById<EditText>(R.id.etPhone).text.toString()).equals(
                    Data.userData.phoneNo)
                if (valid) {
                    Utils.showToast(
                        context,
                        getString(R.string.gift_ride_screen_alert_cannot_gift_ride_to_yourself)
                    )
                } else if (requireView().findViewById<EditText>(R.id.etPhone).text.toString().length > 0) {
                    Utils.hideSoftKeyboard(getActivity())
                    requireView().findViewById<TextView>(R.id.tvCountryCode).error = null
                    // Stores the joined code and number, for example "+91" + "9876543210" becomes
                    // "+919876543210", under a fixed key. The name is stored even when it is
                    // empty.
                    Data.autoData.extraParams.put(
                        "customer_phone_no",
                        requireView().findViewById<TextView>(R.id.tvCountryCode).text.toString() + requireView().findViewById<EditText>(
                            R.id.etPhone
                        ).text.toString()
                    )
                    Data.autoData.extraParams.put(
                        "customer_name",
                        requireView().findViewById<EditText>(R.id.etCustName).text.toString()
                    )
                    (requireActivity() as GiftRidesListActivity).openMultiStopsOrReturn()
                    return
                } else {
                    // Clears any error left on the code view by an earlier failed dial-code check
                    // before warning about the phone.
                    requireView().findViewById<TextView>(R.id.tvCountryCode).error = null
                    Utils.showToast(
                        context,
                        getString(R.string.gift_ride_screen_alert_invalid_phone_error)
                    )
                    return
                }
            }
        }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun onContactClicked(view: View) {
        val activity = activity
        if (activity != null && activity is GiftRidesListActivity) {
            requestContactPermission()
        }
    }

    private fun onCountryCodeClicked(view: View) {
        showCountryPicker()
    }

    /**
     * Builds the picker once, on first use, and reuses it on later openings with the same
     * listener.
     */
    private fun showCountryPicker() {
        if (countryPicker == null) {
            countryPicker = CountryPicker.Builder()
                .with(requireContext())
                .listener(countryListener)
                .build()
        }

        countryPicker?.showDialog(childFragmentManager)
    }

    /**
     * As a property it is set during construction, before any click can reach showCountryPicker,
     * even though it is declared after that method.
     */
    private var countryListener = OnCountryPickerListener<Country> { country: Country? ->
        onCountrySelected(country)
    }

    /**
     * Shows the chosen dial code and puts the country's flag as the left drawable of the code
     * view.
     */
    private fun onCountrySelected(country: Country?) {
        requireView().findViewById<TextView>(R.id.tvCountryCode).text = country?.dialCode
        requireView().findViewById<TextView>(R.id.tvCountryCode)
            .setCompoundDrawablesWithIntrinsicBounds(country?.flag!!, 0, 0, 0)
    }

    /**
     * Fills the same views that onContinueClicked reads, so a picked contact passes through the
     * same checks as typed input. The name field is left untouched.
     */
    private fun fillContact(pContactBean: ContactBean?) {
        pContactBean?.let { contactBean ->
            requireView().findViewById<TextView>(R.id.tvCountryCode).text = contactBean
                .countryCode
            requireView().findViewById<TextView>(R.id.tvCountryCode).setCompoundDrawablesWithIntrinsicBounds(
                contactBean.country?.flag!!,
                0,
                0,
                0
            )
            requireView().findViewById<EditText>(R.id.etPhone).setText(
                contactBean.phoneNo.toString()
            )
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            listViewModel = ViewModelProviders.of(it).get(GiftRideListViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.git_ride_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefills the dial code from Utils.getCountryCode before the click listeners are
        // attached.
        requireView().findViewById<TextView>(R.id.tvCountryCode).text =
            Utils.getCountryCode(context)

        requireView().findViewById<Button>(R.id.btContinue).setOnClickListener(this::onContinueClicked)
        requireView().findViewById<Button>(R.id.btBackToRide).setOnClickListener(this::onBackClicked)
        requireView().findViewById<TextView>(R.id.tvContact).setOnClickListener(this::onContactClicked)
        requireView().findViewById<TextView>(R.id.tvCountryCode)
            .setOnClickListener(this::onCountryCodeClicked)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance() = GiftRideAddFragment()
    }
}
