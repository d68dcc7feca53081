package product.clicklabs.jugnoo;

import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The app's state for the running session.
 */
public class Data {

    public static double latitude = 0, longitude = 0;

    public static UserData userData;
}
