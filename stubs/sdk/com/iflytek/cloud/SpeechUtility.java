// Stand-in for the iFlytek MSC speech SDK's SpeechUtility (SDK initialisation with the app id).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    // "key=value" pairs joined by ",", e.g. "appid=...".
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    /** Nothing needs setting up in this stand-in; recognizers and synthesizers work without it. */
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
