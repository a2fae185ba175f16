package chipstyle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

public class ChipContent extends AHBottomNavigationItem {
    private Drawable drawable;
    private int colorResId;
    private int drawableResId;
    private int textResId;
    private String text = "";
    private int defaultColor = 0xFF888888; // Default to gray

    // Constructor taking resource ids
    public ChipContent(int textResId, int drawableResId, int colorResId) {
        super(textResId, drawableResId, colorResId);
        this.textResId = textResId;
        this.drawableResId = drawableResId;
        this.colorResId = colorResId;
    }

    // Method to get the color, resolving from the context
    public int resolveColor(Context context) {
        // A zero id yields the opaque gray default instead of a resource lookup.
        if (colorResId != 0) {
            return ContextCompat.getColor(context, colorResId);
        }
        return defaultColor;
    }

    // Method to get the drawable, resolving from the context
    public Drawable resolveDrawable(Context context) {
        if (drawableResId != 0) {
            try {
                // Tries the vector loader first. A missing id throws NotFoundException, and that
                // id is retried through ContextCompat.
                return VectorDrawableCompat.create(context.getResources(), drawableResId, null);
            } catch (Resources.NotFoundException e) {
                return ContextCompat.getDrawable(context, drawableResId);
            }
        }
        return drawable; // Fall back to the stored drawable
    }

    // Method to get the text, resolving from the context
    public String resolveText(Context context) {
        if (textResId != 0) {
            // An empty string is returned when no text resource id was given.
            return context.getString(textResId);
        }
        return text;
    }
}
