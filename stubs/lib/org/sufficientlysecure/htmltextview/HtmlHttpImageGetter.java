package org.sufficientlysecure.htmltextview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Stand-in for the HtmlTextView library's web image getter: images of the page are not fetched
 * here, so each one keeps an empty place of the text's width.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView container;

    /**
     * baseUrl and matchParentWidth are ignored; the library resolves relative image sources
     * against baseUrl.
     */
    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        this.container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable placeholder = new ColorDrawable(0);
        placeholder.setBounds(0, 0, Math.max(container.getWidth(), 1), 1);
        return placeholder;
    }
}
