/*
 * Downloads one file into an H5file folder on external storage, shows a progress dialog while it
 * runs, and then opens the finished file in a viewer chosen by its extension. showDownloadDialog
 * stores the name, URL and expected byte count in fields, builds the dialog, and starts a worker
 * thread running mdownFileRunnable when the network is available. The worker streams into a .tmp
 * file next to the target, posts progress, and renames the tmp file to the final name at end of
 * stream. Progress, errors and completion reach the UI as mHandler messages, so the dialog and
 * toasts change on the handler's thread rather than the worker.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import sdk.webview.fmc.com.fmcsdk.R;

public class DownloadFileManager {
    private ProgressBar mProgress;
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean interceptFlag;
    private TextView mProgressText;
    private Dialog downloadDialog;
    private Context mContext;
    private String savePath = "";
    private String mFilePath = "";
    private String tmpFilePath = "";
    /**
     * Written by the worker and read by mHandler for the progress text. Both hold megabytes with
     * two decimals and an "MB" suffix.
     */
    private String tmpFileSize;
    private String mFileSize;
    private String downloadeName;
    private String downloadUrl;
    /**
     * Expected total size as a decimal int string. It is parsed with Integer.parseInt and is the
     * denominator of the progress percentage.
     */
    private String downloadByte;
    private Thread downLoadThread; // 线程
    /**
     * Message codes for mHandler. DOWN_NOSDCARD is also sent when no usable target path was built.
     */
    private final int DOWN_NOSDCARD = 0;
    private final int DOWN_UPDATE = 1;
    private final int DOWN_OVER = 2;
    private final int DOWN_ERROR = 3;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this manager.
     * Messages from the worker are therefore handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // 设置进度条
                    mProgress.setProgress(progress);
                    // With 0.75 MB of 1.50 MB received, the text reads "0.75MB/1.50MB".
                    mProgressText.setText(tmpFileSize + "/" + mFileSize);
                    break;
                case DOWN_OVER:
                    //下载完成
                    downloadDialog.dismiss();
                    // Completion path: the dialog is closed before the file is handed to a viewer.
                    openFile();
                    break;
                case DOWN_ERROR:
                    //下载失败
                    downloadDialog.dismiss();
                    String  erorMsg = (String) msg.obj;
                    showErrorDialog(erorMsg);
                    break;
                case DOWN_NOSDCARD:
                    //无法下载文件
                    downloadDialog.dismiss();
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.msg_not_download_file));
                    break;
            }
        }
    };

    /**
     * Body of the download thread. All its results, including failures, leave through mHandler
     * messages or a posted toast.
     */
    private Runnable mdownFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Keeps only the text before the first dot, so "report.v2.pdf" becomes
                // "report.tmp". A name without a dot becomes the whole name plus ".tmp".
                String tmpName = downloadeName.split("\\.")[0] + ".tmp";
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath =
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/fmc/"
                                    + PreferenceManager.getDefaultSharedPreferences(mContext)
                                    .getString("APP_NAME", "fmsdk") ;
                    // The folder sits under a subfolder named by the APP_NAME preference, which
                    // defaults to "fmsdk" when unset.
                    savePath = sdpath + "/H5file";
                    // 创建保存目录
                    File dir = new File(savePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    mFilePath = savePath + "/" + downloadeName;
                    tmpFilePath = savePath + "/" + tmpName;
                    // If either path resolves outside savePath, for example a name containing
                    // "../", both are cleared. The run then takes the DOWN_NOSDCARD branch instead
                    // of writing.
                    if (!isInsideDir(dir, new File(mFilePath)) || !isInsideDir(dir, new File(tmpFilePath))) {
                        mFilePath = "";
                        tmpFilePath = "";
                    }
                }
                // When storage is not mounted, mFilePath keeps its previous value, which starts as
                // the empty string. An empty value goes to the DOWN_NOSDCARD branch.
                if (mFilePath != null && mFilePath != "") {
                    // 已存在相同文件,则直接打开
                    File file = new File(mFilePath);
                    // A finished file with the same name is reused without any network access. A
                    // leftover .tmp file does not count.
                    if (file.exists()) {
                        downloadDialog.dismiss();
                        openFile();
                        return;
                    }
                    File ApkFile = new File(tmpFilePath);
                    // 输出流
                    FileOutputStream fos = new FileOutputStream(ApkFile);
                    URL url = new URL(downloadUrl);
                    // 获取连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Extra HTTPS setup via HttpsManager applies only when the IS_SDK preference
                    // is false and the app meta-data matches one of the two literal values checked
                    // here.
                    if(downloadUrl.startsWith("https")){
                        boolean isSDK = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("IS_SDK", false);
                        if(!isSDK){
                            String appName = (String) Utility.getMetaData(mContext, "APP_NAME");
                            String httpsTestString = (String) Utility.getMetaData(mContext, "IS_HTTPS_TEST");
                            if("baq".equals(appName) || httpsTestString.equals("fmc_true")){
                                HttpsManager.setHttpsConnection(conn, mContext);
                            }
                        }
                    }
                    // Requesting identity encoding keeps the stream uncompressed, so the bytes
                    // counted match the size in downloadByte.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // 获取文件大小
                    int length = Integer.parseInt(downloadByte);
                    // 获取输入流
                    InputStream is = conn.getInputStream();
                    int count = 0;
                    int numRead = 0;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // For example, length 1572864 gives 1572864 / 1024 / 1024 = 1.5, formatted as
                    // "1.50MB".
                    mFileSize = df.format((float)length / 1024 / 1024) + "MB";
                    //读到缓冲数组
                    byte[] by = new byte[1024];
                    // Reads 1 KB at a time and posts a progress message per chunk. The loop ends
                    // at end of stream or once cancellation sets interceptFlag, which is checked
                    // after each write.
                    do {
                        numRead = is.read(by);
                        count += numRead;
                        tmpFileSize = df.format((float)count / 1024 / 1024) + "MB";
                        // 计算进度条位置
                        progress = (int) ((float)count / length * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                        // read returns -1 at end of stream. The temp file is promoted only then,
                        // so a partial download never carries the final name.
                        if (numRead <= 0) {
                            //把临时文件改成正式文件
                            if (ApkFile.renameTo(file)) {
                                // 通知主线程打开文件
                                mHandler.sendEmptyMessage(DOWN_OVER);
                            } else {
                                // The outer IOException handler turns this into the generic
                                // download-failed dialog.
                                throw new IOException("rename failed: " + tmpFilePath);
                            }
                            break;
                        }
                        // 写入缓存
                        fos.write(by, 0, numRead);
                    } while (!interceptFlag);
                    //删除临时文件
                    if (ApkFile.exists()) {
                        // After a successful rename the temp path no longer exists. This cleanup
                        // and its toast therefore run only when the loop stopped through
                        // cancellation.
                        ApkFile.delete();
                        // Toasts must be shown from the handler's thread, not from the worker, so
                        // the message is posted there.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(mContext,
                                        mContext.getResources().getString(R.string.canecl_download_success));
                            }
                        });
                    }
                    //数据写完之后将其关闭
                    fos.close();
                    is.close();
                } else {
                    //文件名为空，无法下载
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                }
            } catch (MalformedURLException e) {
                //文件路径错误，无法下载文件
                Message msg = mHandler.obtainMessage(DOWN_ERROR);
                // Reached when downloadUrl is not a valid URL.
                msg.obj = mContext.getString(R.string.not_download_path);
                msg.sendToTarget();
            } catch (IOException e) {
                // FileNotFoundException comes from opening the temp file, or from getInputStream
                // when the server answers with an HTTP 404 or 410 status. It gets its own message;
                // other I/O failures share the generic one.
                if (e instanceof FileNotFoundException) {
                    //文件路径错误，无法下载文件
                    Message msg = mHandler.obtainMessage(DOWN_ERROR);
                    msg.obj = mContext.getString(R.string.file_does_not);
                    msg.sendToTarget();
                } else {
                    //网络中断等，文件下载失败
                    Message msg = mHandler.obtainMessage(DOWN_ERROR);
                    msg.obj = mContext.getString(R.string.msg_download_file_error);
                    msg.sendToTarget();
                }
            }
        }
    };

    /*
     * 判断文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File dir, File child) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links before the prefix test. The
        // trailing separator keeps a sibling such as ".../H5file2/x" from matching ".../H5file".
        String base = dir.getCanonicalPath();
        String path = child.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /*
     * 展示文件下载失败，或者进入下载失败的提示
     */
    private void showErrorDialog(String errorMsg) {
        // Builds a one-button alert from mContext. It needs a context that can host dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // 构造对话框
        builder.setTitle(R.string.dialog_prompt);
        builder.setMessage(errorMsg);
        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Overwrites the per-download fields on each call and then starts the download. It must run on
     * the thread whose looper mHandler uses, because the dialog is shown here.
     */
    public void showDownloadDialog(Context context, String downloadName, String downloadfileUrl, String urlByte) {
        mContext = context;
        downloadeName = downloadName;
        downloadUrl = downloadfileUrl;
        downloadByte = urlByte;
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.downing_file));
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.update_progress, null);
        mProgress = v.findViewById(R.id.update_progress);
        mProgressText = v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        // 设置取消按钮
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // 隐藏当前对话框
                dialog.dismiss();
                // 设置下载状态为取消状态
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        // Touches outside the dialog do not cancel it; the back key still triggers the cancel
        // listener above.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        // 下载文件
        downloadFile();
    }

    /*
     * 下载文件线程
     */
    private void downloadFile() {
        // 检测网络并创建下载文件线程
        if(NetworkUtils.isAvailable(mContext)){
            // A new thread is created per call. The previous one is not stopped, and both would
            // share the same fields.
            downLoadThread = new Thread(mdownFileRunnable);
            downLoadThread.start();
        }else{
            //网络没有连接
            Message msg = mHandler.obtainMessage(DOWN_ERROR);
            msg.obj = mContext.getString(R.string.msg_download_file_error);
            msg.sendToTarget();
        }
    }

    /**
     * 打开文件，传递文件路径，和文件类型
     */
    private void openFile() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        File file = new File(mFilePath);
        if (!file.exists())
            return;
        try {
            Intent intent = new Intent();
            /* 设置intent的Action属性 */
            intent.setAction(Intent.ACTION_VIEW);
            /* 获取文件file的MIME类型 */
            String type = getMIMEType(file);
            /* 设置intent的data和Type属性。 */
            intent.setDataAndType(Uri.fromFile(file), type);
            /* 跳转 */
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Only these two exception types are reported. Any other exception from starting the
            // viewer is dropped silently.
            if (e instanceof FileNotFoundException || e instanceof ActivityNotFoundException) {
                //文件打开失败，无法打开文件
                Message msg = mHandler.obtainMessage(DOWN_ERROR);
                msg.obj = mContext.getString(R.string.install_open);
                msg.sendToTarget();
            }
        }
    }

    /**
     * 获取文件类型
     */
    private static String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        /* 按扩展名的类型决定MIME类型 */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||
                end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("doc") || end.equals("docx")) {
            type = "application/msword";
        } else if (end.equals("ppt") || end.equals("pot") || end.equals("pps")) {
            type = "application/vnd.ms-powerpoint";
        } else if (end.equals("xla") || end.equals("xlc") || end.equals("xlm") ||
                end.equals("xls") || end.equals("xlt") || end.equals("xlw") || end.equalsIgnoreCase("xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (end.equals("xll")) {
            type = "application/x-excel";
        } else if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("zip")) {
            type = "application/zip";
        } else if (end.equals("rar")) {
            type = "application/x-rar-compressed";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (end.equals("txt")) {
            type = "text/plain";
        } else {
            // The wildcard type lets the system offer any app that accepts generic files.
            type = "*/*";
        }
        return type;
    }
}
