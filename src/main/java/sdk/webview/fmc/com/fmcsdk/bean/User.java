/*
 * Reply of login and getUserInfo: the access token and user id that other UserApi calls take as
 * parameters, plus two display names and an agreementDiffer value.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class User extends BaseData {
    /**
     * Sent as the accessToken query parameter on most UserApi calls.
     */
    private String accessToken;
    private String userId;
    private String loginName;
    private String userName;
    /**
     * A string as received from the server; nothing in this class interprets it.
     */
    private String agreementDiffer;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAgreementDiffer() {
        return agreementDiffer;
    }

    public void setAgreementDiffer(String agreementDiffer) {
        this.agreementDiffer = agreementDiffer;
    }
}
