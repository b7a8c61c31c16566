package com.jalvibex.library.feedback;

/**
 * Set by the app to hear that the developer wrote new feedback messages.
 */
public interface OnNewFeedbackListener {
    void onNewFeedback(int count);
}
