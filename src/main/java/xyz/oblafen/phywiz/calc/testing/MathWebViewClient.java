package xyz.oblafen.phywiz.calc.testing;

import android.content.Context;
import android.webkit.WebViewClient;

import io.github.kexanie.library.MathView;

/**
 * The testing MathView's client: being set at all keeps the rendered page's navigation inside the
 * view instead of handing it to a browser.
 */
public class MathWebViewClient extends WebViewClient {

    public MathWebViewClient(Context context, MathView mathView) {
    }

}
