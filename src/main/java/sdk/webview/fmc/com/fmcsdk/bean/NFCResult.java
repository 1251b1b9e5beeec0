/*
 * Pairs a code string with the scanToOpenNfc flag; it has only getters and setters.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

public class NFCResult {
    private boolean scanToOpenNfc;
    private String code;

    public boolean isScanToOpenNfc() {
        return scanToOpenNfc;
    }

    public void setScanToOpenNfc(boolean scanToOpenNfc) {
        this.scanToOpenNfc = scanToOpenNfc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
