/*
 * Reply whose payload is one string record, used by getCrcSize, getpwdEnforced and getJpushAlias.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class ResultBean extends BaseData {
    private String record;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
