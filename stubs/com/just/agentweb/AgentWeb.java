// Stand-in for AgentWeb (com.just.agentweb): builds a real android.webkit.WebView with a thin progress
// indicator inside a frame added to the given parent, loads a URL and registers JavaScript objects.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class AgentWeb {

    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final WebCreator mWebCreator;
    private final JsInterfaceHolder mJsInterfaceHolder;

    private AgentWeb(AgentBuilder builder) {
        mWebCreator = new WebCreator(builder);
        mJsInterfaceHolder = new JsInterfaceHolder(mWebCreator.mWebView, builder.mSecurityType);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public AgentWeb ready() {
        return this;
    }

    /**
     * The AgentWeb library goes through a separate ready step before loading. Here that step is
     * empty, because the WebView is already built and added to its parent by createAgentWeb.
     */
    public AgentWeb go(String url) {
        mWebCreator.mWebView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public static class AgentBuilder {
        private final Context mContext;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private int mIndicatorColor = -1;
        private int mIndicatorHeightDp;
        private SecurityType mSecurityType = SecurityType.DEFAULT_CHECK;

        AgentBuilder(Context context) {
            mContext = context;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            mParent = parent;
            mLayoutParams = lp;
            return this;
        }

        /** A height of 0 means the default of 3 dp. */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            mIndicatorColor = color;
            mIndicatorHeightDp = heightDp;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            mSecurityType = type;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }

    public static class WebCreator {
        private final WebView mWebView;
        private final FrameLayout mWebParentLayout;

        @SuppressLint("SetJavaScriptEnabled")
        WebCreator(AgentBuilder b) {
            mWebParentLayout = new FrameLayout(b.mContext);
            mWebView = new WebView(b.mContext);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient());
            mWebParentLayout.addView(mWebView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // -1 is also the int value of opaque white, so asking for a white indicator draws none
            // in this stub, while AgentWeb still shows its indicator when the colour is -1.
            if (b.mIndicatorColor != -1) {
                final ProgressBar bar = new ProgressBar(b.mContext, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.getProgressDrawable().setColorFilter(b.mIndicatorColor, PorterDuff.Mode.SRC_IN);
                int heightDp = b.mIndicatorHeightDp > 0 ? b.mIndicatorHeightDp : 3;
                int height = (int) (heightDp * b.mContext.getResources().getDisplayMetrics().density + 0.5f);
                mWebParentLayout.addView(bar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        bar.setProgress(newProgress);
                        bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    }
                });
            }
            b.mParent.addView(mWebParentLayout, b.mLayoutParams);
        }

        public WebView getWebView() {
            return mWebView;
        }

        public FrameLayout getWebParentLayout() {
            return mWebParentLayout;
        }
    }

    public static class JsInterfaceHolder {
        private final WebView mWebView;
        private final SecurityType mSecurityType;

        JsInterfaceHolder(WebView webView, SecurityType securityType) {
            mWebView = webView;
            mSecurityType = securityType;
        }

        /** Under STRICT_CHECK an object without any @JavascriptInterface method is refused. */
        @SuppressLint("JavascriptInterface")
        public JsInterfaceHolder addJavaObject(String name, Object o) {
            if (mSecurityType == SecurityType.STRICT_CHECK && !hasJsMethod(o)) {
                throw new IllegalArgumentException(o.getClass().getName() + " has no @JavascriptInterface method");
            }
            mWebView.addJavascriptInterface(o, name);
            return this;
        }

        private static boolean hasJsMethod(Object o) {
            for (Method m : o.getClass().getMethods()) {
                if (m.isAnnotationPresent(JavascriptInterface.class)) return true;
            }
            return false;
        }
    }
}
