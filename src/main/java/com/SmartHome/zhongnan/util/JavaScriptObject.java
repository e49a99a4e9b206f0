/*
 * Bridge object for a WebView page: JavaScript that calls closeActivity finishes the HelpActivity
 * passed in.
 */
package com.SmartHome.zhongnan.util;

import android.webkit.JavascriptInterface;

import com.SmartHome.zhongnan.view.Activity.HelpActivity;

public class JavaScriptObject {
	private  HelpActivity mContxt;

	public JavaScriptObject(HelpActivity mContxt) {
		this.mContxt = mContxt;
	}

	@JavascriptInterface
	public void closeActivity() {
		mContxt.finish();
	}

}
