/*
 * A spinner adapter that draws gender names both in the closed spinner and in its open list,
 * showing the row at the given selected position in bold.
 */
package product.clicklabs.jugnoo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import product.clicklabs.jugnoo.retrofit.model.Gender;

/**
 * The gender choices of the sign-up form; the choice made before shows in bold.
 */
public class GenderDropdownAdapter extends ArrayAdapter<Gender> {

    /**
     * This is a list position. A value outside the list, such as -1, leaves every row in normal
     * weight.
     */
    private final int selected;

    public GenderDropdownAdapter(Context context, int resource, List<Gender> genders, int selected) {
        super(context, resource, genders);
        this.selected = selected;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bind(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Both views pass through here after ArrayAdapter inflates or recycles them, so the resource
     * must be a bare TextView. The gender name replaces ArrayAdapter's own text, and the null
     * typeface resets the default family to the chosen style.
     */
    private View bind(View view, int position) {
        TextView text = (TextView) view;
        text.setText(getItem(position).getName());
        text.setTypeface(null, position == selected ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
