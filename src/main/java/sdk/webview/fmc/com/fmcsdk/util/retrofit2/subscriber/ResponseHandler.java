/*
 * Routes each request result to a CustomHandler callback and an optional BaseView. onNext hides
 * loading and reads the "status" field of a BaseData result: "200" calls success, "500" posts an
 * ErrorEvnet on RxBus and falls back to a toast when operationError returns false, "401" may open
 * the login screen, and other codes show an ErrorDialog. onError passes the throwable to error()
 * and shows a network toast when that returns false. After onNext or onCompleted, release drops
 * the view and callback unless a 401 was seen.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import sdk.webview.fmc.com.fmcsdk.R;
import sdk.webview.fmc.com.fmcsdk.base.BaseData;
import sdk.webview.fmc.com.fmcsdk.base.BaseView;
import sdk.webview.fmc.com.fmcsdk.bean.ErrorEvnet;
import sdk.webview.fmc.com.fmcsdk.bean.SystemSetting;
import sdk.webview.fmc.com.fmcsdk.util.ToastUtils;
import sdk.webview.fmc.com.fmcsdk.util.Utility;
import sdk.webview.fmc.com.fmcsdk.view.ErrorDialog;

public class ResponseHandler<T> {
    private BaseView view;
    /**
     * Success status code
     */
    public static final String SUCCESS_STATUS = "200";
    public static final String TOKEN_ERROR_STATUS = "401";
    private static final String ERROR_STATUS = "500";
    private CustomHandler<T> handler;
    /**
     * Only a 401 in onNext sets this, and every BaseData result resets it first; while it is true,
     * onNext and onCompleted keep the view and handler.
     */
    private boolean isTokenExpired = false;//标记是否请求失败（避免token访问失败时多次弹出提示界面）

    public ResponseHandler(CustomHandler<T> handler){
        this.handler = handler;
    }

    public ResponseHandler(CustomHandler<T> handler, BaseView view){
        this.handler = handler;
        this.view = view;
    }

    /**
     * 请求结束只需要释放资源
     */
    public void onCompleted() {
        if(!isTokenExpired){
            release();
        }
    }

    //重新请求
    public void onRequestAgainProtocol(){
        mhandler.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this ResponseHandler,
     * so requestAgain runs on that thread and not on the caller's.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handler.requestAgain();
                    break;
            }
        }
    };

    /**
     * 错误操作，一般是网络没有连接等情况导致
     */
    public void onError(Throwable e) {
        resetLoadingStatus();

        e.printStackTrace();
        // A true return means the callback handled the failure; false falls back to the default
        // toasts. Unlike onNext, this path does not call release.
        if(!this.handler.error(e)){
            handleException(e);
        }
    }

    /**
     * 接口返回成功，但是不一定是操作正慧给成功
     */
    public void onNext(T baseT) {

        resetLoadingStatus();

        // Results that are not BaseData skip the status checks and leave isTokenExpired unchanged;
        // a toast appears only when a view is attached.
        if(baseT instanceof BaseData){

            isTokenExpired = false;

            // The status is read from the JSON form, so any BaseData subclass exposing "status"
            // works; a missing or empty status calls no callback but still reaches release.
            JSONObject jsonObject = (JSONObject)JSON.toJSON(baseT);
            String resultCode = jsonObject.getString("status");
            if(!TextUtils.isEmpty(resultCode)){
                if( resultCode.equalsIgnoreCase(SUCCESS_STATUS)  ){
                    this.handler.success(baseT);
                }else if(resultCode.equalsIgnoreCase(ERROR_STATUS)){
                    String message = jsonObject.getString("message");
                    //这里是当请求返回500的时候
                    //发事件
                    RxBus.getDefault().send(new ErrorEvnet());
                    if(!this.handler.operationError(baseT, resultCode , message )){
                        handleOperationError(message);
                    }
                }else if(resultCode.equals(TOKEN_ERROR_STATUS)){
                    // Leaving this true makes the release check at the end of onNext skip clearing
                    // view and handler.
                    isTokenExpired = true;
                    // A 401 on SystemSetting never opens login. Other types open it only with a view
                    // and when the "standard" preference is true.
                    if( (!(baseT instanceof SystemSetting) ) && view != null){
                        boolean standard = PreferenceManager.getDefaultSharedPreferences(view.getViewContext()).getBoolean("standard", false);
                        if (standard){
                            Utility.startLoginActivity(view.getViewContext());
                        }
                    }
                }else{
                    // Any other code, for example "403", shows a dialog whose title switches to
                    // tips_authentication when the message contains "Authentication".
                    String message = jsonObject.getString("message");
                    if( view != null){
                        String title = view.getViewContext().getResources().getString(R.string.login_error);
                        if (message != null && message.contains("Authentication")) {
                            title = view.getViewContext().getResources().getString(R.string.tips_authentication);
                        }
                        new ErrorDialog(view.getViewContext() , title , message).show();
                        view.hideLoading();
                    }
                }
            }
        } else if (view != null) {
            ToastUtils.showShort(view.getViewContext(), "数据异常，请再试一次。");
        }
        // Release comes after dispatch so the callbacks above still have their references.
        if(!isTokenExpired) {
            release();
        }
    }

    /**
     * reset view 's loading & busy status
     */
    public void resetLoadingStatus() {
        if (this.view != null) {
            this.view.hideLoading();
        }
    }

    /**
     * 恢复资源
     */
    public void release(){
        // After this, the view-checking helpers do nothing because view is null.
        this.view=null;
        handler=null;
    }

    /**
     * 现在有快速帮助操作的默认相关对错误异常处理
     */
    public void handleException(Throwable e) {
        // Nothing is shown without a view; ConnectException and UnknownHostException show no
        // toast, HttpException shows the server error and timeouts the timeout text.
        if( this.view != null ){
            if (e instanceof ConnectException) { // 常见的网络连接错误

            } else if (e instanceof HttpException) { // HTTP接口错误
                ToastUtils.showShort(view.getViewContext(), view.getViewContext().getString(R.string.network_server_error)); //服务器错误
            } else if (e instanceof UnknownHostException) { // DNS解析错误

            }else if (e instanceof SocketTimeoutException) { // 访问超时
                 ToastUtils.showShort(view.getViewContext(), view.getViewContext().getString(R.string.network_timeout)); //网络连接超时
            }else if (e instanceof ConnectException) {  // 其它网络错误
                 ToastUtils.showShort(view.getViewContext(), view.getViewContext().getString(R.string.network_other)); //网络连接异常
            }else{
                 ToastUtils.showShort(view.getViewContext(), view.getViewContext().getString(R.string.network_other)); //未知错误
            }
        }
    }

    /**
     * 业务错误默认处理
     */
    public void handleOperationError(String message){
        // A null or empty message shows no toast.
        if( this.view != null  && !TextUtils.isEmpty(message) ){
            ToastUtils.showShort(view.getViewContext(), message);
        }
    }

    /**
     * 自定义处理类
     * @param <T>
     */
    public interface CustomHandler<T>{
        /**
         * 当前面返回状态正常的时候回调该函数
         */
        public void success(T baseT);

        /**
         * 重新请求
         */
        public void requestAgain();

        /**
         * 当前面的返回状态不正常的时候回调该函数
         */
        public boolean operationError(T baseT,String resultCode ,String message);

        /**
         * 当有错误发生的时候
         */
        public boolean error(Throwable e);
    }
}
