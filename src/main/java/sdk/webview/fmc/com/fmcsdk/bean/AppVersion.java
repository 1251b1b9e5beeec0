/*
 * Reply of getAppVersion: the record describes the build on the server, and
 * H5Presenter.checkAppVersion compares its versionCode with the installed one.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class AppVersion extends BaseData {
    /**
     * May be null; checkAppVersion then offers no update.
     */
    private RecordBean record;

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public static class RecordBean {
        private int versionCode;
        private String versionName;
        /**
         * Either a full http address or a path that checkAppVersion appends to the base address.
         */
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
