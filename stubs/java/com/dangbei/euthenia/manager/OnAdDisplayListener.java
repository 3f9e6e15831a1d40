/* Stand-in for the Dangbei ad SDK's display listener (see DangbeiAdManager). */
package com.dangbei.euthenia.manager;

public interface OnAdDisplayListener {
    void onDisplaying();
    void onFailed(Throwable throwable);
    void onFinished();
    void onSkipped();
    void onClosed();
    void onTerminated();
    void onTriggered();
}
