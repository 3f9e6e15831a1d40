/* Stand-in for Tencent Bugly's upgrade check (not the vendor's code): there is never an update. */
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade() {
    }
}
