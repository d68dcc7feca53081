package product.clicklabs.jugnoo.utils

/**
 * A phone number split into its dial code ("+91"), its region and the national number.
 */
class CountryCodePhoneNo(val countryCode: String, val dialCode: String, val phoneNo: String)
