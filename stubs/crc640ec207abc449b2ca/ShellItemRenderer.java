// Stand-in for .NET MAUI's Java peer ShellItemRenderer (host framework, not rebuilt here): a plain
// fragment with the constructors that the host app's renderer calls.
package crc640ec207abc449b2ca;

import androidx.fragment.app.Fragment;

public class ShellItemRenderer extends Fragment {
    public ShellItemRenderer() {
        super();
    }

    public ShellItemRenderer(int contentLayoutId) {
        super(contentLayoutId);
    }
}
