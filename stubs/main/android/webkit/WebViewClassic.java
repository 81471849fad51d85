// Stand-in for android.webkit.WebViewClassic, a hidden API of old Android versions that the current
// framework no longer has: only the nested TitleBarDelegate interface that JBTitleBarWebView implements.
package android.webkit;

import android.view.View;

public class WebViewClassic {
    public interface TitleBarDelegate {
        int getTitleHeight();

        void onSetEmbeddedTitleBar(View title);
    }
}
