// Stand-in for the iFlytek MSC speech SDK's RecognizerResult (one piece of dictation text).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    /** The text in the result_type the recognizer was set to: plain text, or JSON by default. */
    public String getResultString() {
        return resultString;
    }
}
