package product.clicklabs.jugnoo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them and as the screens show them.
 */
public class DateOperations {

    /** Today as the server writes dates: "2024-05-31". */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }
}
