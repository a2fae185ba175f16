package io.github.kexanie.library;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Stand-in for kexanie's MathView (a WebView that renders TeX), which no reachable repository
 * serves. It is a plain view: it shows the HTML it is given as text, with the TeX between the
 * $$ marks left as written.
 */
public class MathView extends TextView {
    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        super.setText(Html.fromHtml(text));
    }

    /**
     * Nothing is loaded into a web page here, so the client is never called.
     */
    public void setWebViewClient(WebViewClient client) {
    }
}
