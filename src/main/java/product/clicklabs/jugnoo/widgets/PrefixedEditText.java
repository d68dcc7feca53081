/*
 * Draws a prefix string as the left compound drawable, so the EditText's layout reserves its width
 * and the prefix never becomes part of the text. setPrefix creates the drawable and measures its
 * bounds once, from the view's paint at that moment. A later change of text size keeps the old
 * width until setPrefix runs again. setPrefixTextColor only records a color, which the drawable
 * reads on every draw, falling back to the view's current text color.
 */
package product.clicklabs.jugnoo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text with a fixed prefix (a currency symbol) drawn before what the user types, as its
 * left compound drawable.
 */
public class PrefixedEditText extends AppCompatEditText {

    private TextDrawable textDrawable;
    /**
     * An Integer, so null can mean no color was set and draw uses the text color instead.
     */
    private Integer prefixTextColor;

    public PrefixedEditText(Context context) {
        super(context);
    }

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the prefix before the text. */
    public void setPrefix(String prefix) {
        // A null prefix becomes an empty string, which gives a drawable 2 pixels wide.
        textDrawable = new TextDrawable(prefix == null ? "" : prefix);
        // This variant of setCompoundDrawables uses the bounds the constructor already set, not
        // intrinsic sizes.
        setCompoundDrawables(textDrawable, null, null, null);
    }

    public void setPrefixTextColor(int color) {
        prefixTextColor = color;
        // The redraw picks up the new color, because draw reads prefixTextColor every time.
        invalidate();
    }

    /** The prefix's drawable, or null before a prefix was set. */
    public Drawable getTextDrawable() {
        return textDrawable;
    }

    /** The prefix text, drawn in the edit text's font and size. */
    private class TextDrawable extends Drawable {
        private final String text;

        TextDrawable(String text) {
            this.text = text;
            Paint paint = getPaint();
            // The width is the measured text plus 2 pixels. The height is descent minus the
            // negative ascent, so ascent -12 and descent 3 give 15.
            setBounds(0, 0, (int) paint.measureText(text) + 2, (int) (paint.descent() - paint.ascent()));
        }

        @Override
        public void draw(Canvas canvas) {
            // A copy of the view's paint, so setting the prefix color leaves the typed text's
            // color alone.
            Paint paint = new Paint(getPaint());
            paint.setColor(prefixTextColor != null ? prefixTextColor : getCurrentTextColor());
            // The drawable is as tall as the text; its baseline sits at the font's ascent.
            canvas.drawText(text, 0, -paint.ascent(), paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the glyphs are painted and the rest of the bounds stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
