/*
 * Stand-in for androidx.percentlayout's PercentRelativeLayout, which no registry here serves. The
 * app only inflates it from a layout (home_fragment's parentFragmentContainer) and shows or hides
 * it; no layout of the app sets a percent size, so it lays its children out as the RelativeLayout
 * it extends.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
