/* Stand-in for the Dangbei ad SDK (not the vendor's code): it has no ads, so every splash ad
 * container reports that it failed to show one. */
package com.dangbei.euthenia.manager;

import android.app.Activity;

import com.dangbei.euthenia.ui.IAdContainer;

public class DangbeiAdManager {
    private static final DangbeiAdManager instance = new DangbeiAdManager();

    public static DangbeiAdManager getInstance() {
        return instance;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void open() {
                if (listener != null) {
                    listener.onFailed(new IllegalStateException("no ad"));
                }
            }
        };
    }
}
