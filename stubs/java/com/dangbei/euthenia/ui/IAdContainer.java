/* Stand-in for the Dangbei ad SDK's ad container (see DangbeiAdManager). */
package com.dangbei.euthenia.ui;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListener listener);
    void open();
}
