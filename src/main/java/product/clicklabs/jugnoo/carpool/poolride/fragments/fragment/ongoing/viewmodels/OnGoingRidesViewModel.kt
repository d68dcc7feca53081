/*
 * Serves as the callback for a customer presenter and exposes its results to observers through
 * LiveData. fetchRides, bookRide and cancelRide pass non-null requests to the presenter, and each
 * result comes back through onSuccess. onSuccess sorts results by type: a rides list goes to
 * ridesLiveData, a cancel result goes to cancelResponseLiveData, and a booking triggers a quiet
 * reload. That reload reuses the last stored rides request. If fetchRides or
 * setCurrentRidesRequest has not yet received a non-null request, a booking result reloads
 * nothing.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.mimevo.feed.models.FeedCommonResponse

import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.CancelOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.BookOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.CancelOnGoingRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRideCore
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRidesResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags

class OnGoingRidesViewModel : ViewModel(), BaseMVP {
   /**
    * Holds the last non-null rides request, kept so a booking result can repeat the same query.
    * Passing null to the setters never clears it.
    */
   private var currentRidesRequest: OnGoingRidesRequest? = null
   private var driverPresenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
   private var customerPresenter: CarpoolCustomerPresenter = CarpoolCustomerPresenterImpl(this)

   /**
    * Presenter callbacks may arrive off the main thread, which is why values are sent with
    * postValue. Observers only see the latest value, so two quick posts can merge into one update.
    */
   private var ridesLiveData: MutableLiveData<ArrayList<OnGoingRideCore>?> = MutableLiveData()
   private var cancelResponseLiveData: MutableLiveData<CancelOnGoingRideResponse?> = MutableLiveData()

   fun fetchRides(
      pOnGoingRidesRequest: OnGoingRidesRequest?,
      pWithProgress: Boolean
   ) {
      // A null request is dropped without calling the presenter, and the stored request stays
      // unchanged.
      if (pOnGoingRidesRequest != null) {
         currentRidesRequest = pOnGoingRidesRequest
         customerPresenter.onGoingRides(pOnGoingRidesRequest, pWithProgress)
      }
   }

   override fun onSuccess(pResponse: Any) {
      // The failure check runs before the type dispatch. Any FeedCommonResponse whose flag equals
      // the ACTION_FAILED ordinal goes to onError, so no LiveData is updated for it.
      if (pResponse is FeedCommonResponse && pResponse.flag == ApiResponseFlags.ACTION_FAILED.getKOrdinal()) {
         onError(pResponse.message, pResponse.flag)
         return
      }
      when (pResponse) {
         is OnGoingRidesResponse -> {
            // The list is posted as received, and it may be null.
            ridesLiveData.postValue(pResponse.onGoingRides)
         }
         is BookOnGoingRideResponse -> {
            // Reload the rides after a booking
            fetchRides(getCurrentRidesRequest(), false)
         }
         is CancelOnGoingRideResponse -> {
            // The whole response is posted, so observers read its own flag and message.
            cancelResponseLiveData.postValue(pResponse)
         }
      }
   }

   /**
    * This only defers to the BaseMVP default, so neither LiveData changes on an error.
    */
   override fun onError(
      pMessage: String,
      pCode: Int
   ) {
      super.onError(pMessage, pCode)
   }

   fun bookRide(
      pBookOnGoingRideRequest: BookOnGoingRideRequest?,
      pWithProgress: Boolean
   ) {
      if (pBookOnGoingRideRequest != null) {
         customerPresenter.onBookCarPoolRide(pBookOnGoingRideRequest, pWithProgress)
      }
   }

   fun cancelRide(
      pCancelOnGoingRideRequest: CancelOnGoingRideRequest?,
      pWithProgress: Boolean
   ) {
      if (pCancelOnGoingRideRequest != null) {
         customerPresenter.cancelOnGoingCarPoolRide(pCancelOnGoingRideRequest, pWithProgress)
      }
   }

   fun getCurrentRidesRequest(): OnGoingRidesRequest? {
      return currentRidesRequest
   }

   fun getRidesLiveData(): MutableLiveData<ArrayList<OnGoingRideCore>?> {
      return ridesLiveData
   }

   fun getCancelResponseLiveData(): MutableLiveData<CancelOnGoingRideResponse?> {
      return cancelResponseLiveData
   }

   /**
    * A null argument is ignored, matching fetchRides.
    */
   fun setCurrentRidesRequest(pCurrentRidesRequest: OnGoingRidesRequest?) {
      if (pCurrentRidesRequest != null) {
         currentRidesRequest = pCurrentRidesRequest
      }
   }
}
