/*
 * TagView.addTags reads these public fields when it builds each label, so a change after that call
 * shows only on the next addTags. Unset colours stay 0, which is fully transparent.
 */
package product.clicklabs.jugnoo.utils.tagview;

/**
 * One label of a TagView: its text, text size (sp) and colours.
 */
public class Tag {

    public final String text;
    public float textSize = 12f;
    public int textColor, backgroundColor;

    public Tag(String text) {
        this.text = text;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
