package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.request

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/** Asks for the signed-in owner's vehicles. */
class MyVehicleListRequest : BaseApiRequest()
