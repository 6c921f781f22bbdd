package unnamed;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * Shows a drawable resource in place of the spanned text (lxTBSlider's help icon).
 */
public class ResourceImageSpan extends ImageSpan {

    public ResourceImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }
}
