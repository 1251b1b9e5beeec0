/*
 * Reply of getSystemSetting; its record carries two upper-case settings, both kept as strings.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class SystemSetting extends BaseData {
    private RecordBean record;

    public RecordBean getRecord() {
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public static class RecordBean {
        private String IS_GPS;
        private String TRAJECTORY_CYCLE;

        @JSONField(name = "IS_GPS")
        public String getIS_GPS() {
            return IS_GPS;
        }

        @JSONField(name = "IS_GPS")
        public void setIS_GPS(String IS_GPS) {
            this.IS_GPS = IS_GPS;
        }

        /**
         * Same explicit key for TRAJECTORY_CYCLE; the value stays a string and is not parsed here.
         */
        @JSONField(name = "TRAJECTORY_CYCLE")
        public String getTRAJECTORY_CYCLE() {
            return TRAJECTORY_CYCLE;
        }

        @JSONField(name = "TRAJECTORY_CYCLE")
        public void setTRAJECTORY_CYCLE(String TRAJECTORY_CYCLE) {
            this.TRAJECTORY_CYCLE = TRAJECTORY_CYCLE;
        }
    }
}
