// Stand-in for .NET MAUI's Java peer WebViewRenderer (host framework, not rebuilt here): a plain view with
// the constructors that the host app's renderers call.
package crc6477f0d89a9cfd64b1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebViewRenderer extends FrameLayout {
    public WebViewRenderer(Context context) {
        super(context);
    }

    public WebViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
