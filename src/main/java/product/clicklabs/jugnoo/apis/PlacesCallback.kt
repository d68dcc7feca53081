package product.clicklabs.jugnoo.apis

import product.clicklabs.jugnoo.retrofit.model.Prediction

interface PlacesCallback {

    /**
     * gives predictions in the response of this method, if found.
     */
    fun onPredictionsReceived(predictions: List<Prediction>)

    /**
     * onFailure takes no arguments, so the cause of a failure is not passed.
     */
    fun onFailure()

}
