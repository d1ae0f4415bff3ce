// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent).
// Here it opens no screen of its own: it only counts how often the feedback screen was asked for,
// in the static field feedbackStarts, so a test can see the request.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    /** How many times startFeedbackActivity() was called, over all agents. */
    public static int feedbackStarts = 0;

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
        feedbackStarts++;
    }
}
