/*
 * Reply of upload: the record gives the stored file's id and url, and H5Presenter uses it for both
 * image and video uploads.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class UploadImage extends BaseData {
    /**
     * uploadVideo reads url and id from this record, and getUploadImageSuccessList reads url.
     */
    private Record record;

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public static class Record {
        private String id;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
