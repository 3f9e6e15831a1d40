/*
 * Read-only holder filled from parsed data, with no setters; MineAdapter loads flash_url as the
 * banner picture, and open is read through getOpen().
 */
package cn.lanbedor.ibst.Bean;

/**
 * The activity of active/active.json: its splash picture (when open) and its web page.
 */
public class Active {
    private String platform;
    private boolean open;
    private String flash_url;
    private String web_url;

    public String getPlatform() {
        return platform;
    }

    public boolean getOpen() {
        return open;
    }

    public String getFlash_url() {
        return flash_url;
    }

    public String getWeb_url() {
        return web_url;
    }

}
