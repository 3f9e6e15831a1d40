/*
 * Stand-in for Tencent Bugly's upgrade module (com.tencent.bugly.beta.Beta), which no registry serves:
 * not the vendor's code. An update check finds no update.
 */
package com.tencent.bugly.beta;

public class Beta {

    /**
     * Does nothing in this stub, whereas Bugly's checkUpgrade asks its server for a newer version
     * and can show an upgrade dialog.
     */
    public static void checkUpgrade() {
    }
}
