// Stand-in for .NET MAUI's Java peer FrameRenderer (host framework, not rebuilt here): a plain view with
// the constructors that the host app's renderers call.
package crc64e1fb321c08285b90;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameRenderer extends FrameLayout {
    public FrameRenderer(Context context) {
        super(context);
    }

    public FrameRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
