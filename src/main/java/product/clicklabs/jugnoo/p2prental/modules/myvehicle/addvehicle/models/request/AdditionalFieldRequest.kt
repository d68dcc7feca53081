package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/** Asks for the extra vehicle fields (fuel, transmission, ...) and their options. */
class AdditionalFieldRequest : BaseApiRequest()
