package product.clicklabs.jugnoo.fixedRoute.fragments

import product.clicklabs.jugnoo.fixedRoute.CancellationRefundPolicyDialogInteractor
import product.clicklabs.jugnoo.fixedRoute.ShowSeatsNumberDialogInteractor

/** The review screen's seats dialog answers nothing back. */
class SeatsDialogCallback : ShowSeatsNumberDialogInteractor.Callback

/** The review screen's policy dialog answers nothing back. */
class PolicyDialogCallback : CancellationRefundPolicyDialogInteractor.Callback
