/*
 * Confirmation screen shown after a payment. It fills in the ride id and date from
 * Data.rideData.endRideData and a message from the intent, and plays an animated GIF. The binding
 * must be created in onCreate before setupViews and bindClickListeners use it. Both the Done
 * button and the back arrow end up in onClick, which finishes the screen.
 */
package product.clicklabs.jugnoo

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import product.clicklabs.jugnoo.databinding.ActivityPaymentSuccessfulBinding
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class PaymentSuccessfulActivity : BaseAppCompatActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate, and reading it before then throws.
     */
    private lateinit var binding: ActivityPaymentSuccessfulBinding

    private fun bindClickListeners() {
        binding.ivBack.setOnClickListener(this)
        binding.btnDone.setOnClickListener { onBackButtonClicked(it) }
    }

    /**
     * Done simulates a tap on the back arrow, so both exits share the one handler in onClick.
     */
    private fun onBackButtonClicked(view: View) {
        binding.ivBack.performClick()
    }

    private fun setupViews() {
        binding.tvMessage.setTypeface(Fonts.primaryTypeface)
        binding.tvHeading.setTypeface(Fonts.primaryTypeface)
        binding.tvRideId.setTypeface(Fonts.primaryTypeface)
        binding.tvRideDate.setTypeface(Fonts.primaryTypeface)
        binding.tvRideIdLabel.setTypeface(Fonts.secondaryTypeface)
        binding.tvRideDateLabel.setTypeface(Fonts.secondaryTypeface)

        // This expects endRideData to be present on Data.rideData when the screen opens.
        val endRideData = Data.rideData.endRideData

        // The ride id is prefixed with '#', so 123 shows as "#123".
        binding.tvRideId.text = "#${endRideData.rideId}"
        binding.tvRideDate.text =
            DateOperations.formatDateTime(endRideData.rideDate)

        // If the "message" extra is missing, the message view is left blank.
        binding.tvMessage.text = intent.getStringExtra("message")

        Glide.with(this)
            .asGif()
            .load(R.drawable.payment_successful)
            .into(binding.ivPaymentSuccessful)

    }

    /**
     * Only the back arrow's id is handled here; clicks from any other view do nothing.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.ivBack -> {
                finish()
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_payment_successful)

        setupViews()

        bindClickListeners()
    }
}
