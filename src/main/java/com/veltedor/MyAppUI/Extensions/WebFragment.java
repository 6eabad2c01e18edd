/*
 * Shows a single address inside a WebView hosted by a fragment. The caller sets urlString before
 * the view is created, onCreateView configures the WebView, and loadUrl installs a navigation
 * client and then loads the address. Navigation that OrganizationManager.isUrlOutOfApp flags
 * leaves the WebView as a browsable ACTION_VIEW intent. Everything else loads in place, and an
 * address ending in .pdf is first wrapped in the drive.google.com viewer.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppUI.R;

public class WebFragment extends Fragment {

    /**
     * Must be non-null before onCreateView runs, because loadUrl calls endsWith on it; loadUrl may
     * also overwrite it with the wrapped viewer address.
     */
    public String urlString;

    private WebView webViewContent;

    public WebFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webViewContent = view.findViewById(R.id.webViewContent);

        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.getSettings().setDomStorageEnabled(true);
        webViewContent.getSettings().setBuiltInZoomControls(true);

        // JavaScript is on, but pages loaded from file URLs still get no access to other files or
        // to other origins.
        webViewContent.getSettings().setAllowFileAccessFromFileURLs(false);
        webViewContent.getSettings().setAllowUniversalAccessFromFileURLs(false);

        loadUrl();

        return view;
    }

    private void loadUrl() {

        webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(view, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(view, request.getUrl());
            }

            // Returning true cancels the WebView's own load and false lets the WebView load the
            // uri itself, so a null uri is loaded in place.
            private boolean handleUri(WebView webView, Uri uri) {
                boolean isExternalLink = uri != null && OrganizationManager.isUrlOutOfApp(uri.toString());

                // non-http(s) links are handed to the OS instead of the web view
                if (isExternalLink) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector leaves the intent implicit, so the
                        // system resolves it by action, category and data alone.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        webView.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }

                return false;
            }
        });

        // if this ends with .pdf and isn't already a google url (such as one wrapped here for an
        // earlier view), add http://drive.google.com/viewer? to the url
        if (urlString.endsWith(".pdf") &&
                !urlString.contains("drive.google.com/viewer")) {
            urlString = "http://drive.google.com/viewer?url=" + urlString;
        }

        webViewContent.loadUrl(urlString);
    }
}
