/*
 * Holds one phone contact chosen for emergency use: display name, number, country code and picker
 * Country, plus a selected flag. The class only stores values; nothing here parses or checks the
 * number.
 */
package product.clicklabs.jugnoo.emergency.models;

import com.country.picker.Country;

/**
 * A person picked from the phone's contacts: name, number with its country, and whether the
 * user kept the pick.
 */
public class ContactBean {

    /** Where a contact row comes from. */
    public enum ContactBeanViewType {
        /**
         * Rows can come from the device's contacts or from the saved emergency contacts.
         */
        CONTACT,
        EMERGENCY_CONTACT
    }

    private String name;
    private String phoneNo;
    /**
     * The code string and the Country object have separate setters. This class does not keep them
     * in step, so a caller changing one should change the other.
     */
    private String countryCode;
    private String contactId;
    private ContactBeanViewType viewType;
    private Country country;
    private String imageUri;
    /**
     * Defaults to true, so a new contact counts as kept until the user clears it. The field is
     * public as well as having a setter, so both ways of changing it are in use.
     */
    public boolean selected = true;

    public ContactBean(String name, String phoneNo, String countryCode, String contactId,
                       ContactBeanViewType viewType, Country country, String imageUri) {
        this.name = name;
        this.phoneNo = phoneNo;
        this.countryCode = countryCode;
        this.contactId = contactId;
        this.viewType = viewType;
        this.country = country;
        this.imageUri = imageUri;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
