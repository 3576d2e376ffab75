package com.quarebex.pythagoras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The maker's other apps: its website, the address HLib.website() opens, in a WebView.
 */
public class otherApps extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView=new WebView(inflater.getContext());
		webView.loadUrl("https://www.developer.example");
		return webView;
	}
}
