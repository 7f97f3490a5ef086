/*
 * Startup screen that applies the saved language, then either forwards straight to
 * ActivateActivity or, when Config VERSION is 1, plays a scale animation, waits for a network
 * connection and asks the update server whether a newer build exists. Every step after onCreate
 * runs as a message on one Handler: WAIT_WIFI polls connectivity, NEXT_ACTIVITY and EXIT_ACTIVITY
 * leave the screen, and DownLoadTask posts its size, progress, done and failed codes to the same
 * handler while an update apk downloads. When offline, a dialog sends the user to system settings,
 * and onActivityResult repeats the same online/update decision on return.
 */
package cn.com.aldavan.RoyalTv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.aldavan.RoyalTv.config.Config;
import cn.com.aldavan.RoyalTv.data.HttpURLConstant;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.entity.UpgradeInfo;
import cn.com.aldavan.RoyalTv.unit.DialogTools;
import cn.com.aldavan.common.utils.BitmapTools;
import cn.com.aldavan.common.utils.FileTools;
import cn.com.aldavan.common.utils.PhoneInfoTools;
import cn.com.aldavan.common.utils.ToastTools;
import cn.com.aldavan.common.utils.Tools;
import cn.com.aldavan.common.utils.download.DownLoadTask;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WelcomeActivity extends Activity {

    private static final String TAG = "RoyalTv";
    private Context context;
    private ImageView imageView;
    // 下载apk提醒
    private ProgressDialog mypDialog;

    private LinearLayout loading;

    private DownLoadTask task;
    /**
     * Private message codes handled in the same switch as the DownLoadTask codes, so their values
     * must stay distinct from those.
     */
    private final int NEXT_ACTIVITY = 16;
    private final int EXIT_ACTIVITY = 17;
    private final int WAIT_WIFI = 18;
    /**
     * Number of extra WAIT_WIFI polls made so far; reset to 0 once polling stops so a later poll
     * starts from scratch.
     */
    private int waitWifiCount = 0;
    /**
     * Created during construction on the main thread, so all messages, including those posted by
     * the download task, are handled on the UI thread where the dialog and activity can be
     * touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DownLoadTask.SIZE_KNOWN:
                    // The maximum is fixed at 100 because PROGRESS reports a percentage rather
                    // than bytes.
                    mypDialog.setMax(100);
                    break;
                case DownLoadTask.PROGRESS:
                    KLog.i("down size == " + task.getDownFileSize());
                    // Percentage of bytes received, e.g. 2,500,000 of 10,000,000 bytes gives 0.25,
                    // and the cast below stores 25.
                    float temp = (float) task.getDownFileSize() / (float) task.getFileSize();
                    int progress = (int) (temp * 100);
                    mypDialog.setProgress(progress);
                    break;
                case DownLoadTask.DONE:
                    // 下载成功
                    mypDialog.dismiss();
                    ToastTools.showToast(context, getString(R.string.down_success));
                    // Same path doDownload passed to DownLoadTask, so the installer opens the file
                    // that was just written.
                    String fileName = FileTools.getFilePath(context);
                    Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                    updateIntent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                    startActivity(updateIntent);
                    finish();
                    break;
                case DownLoadTask.FAILED:
                    // 下载失败
                    mypDialog.dismiss();
                    ToastTools.showToast(context, getString(R.string.down_failed));
                    // Waits one second before closing the screen; the app does not continue to
                    // ActivateActivity after a failed download.
                    handler.sendEmptyMessageDelayed(EXIT_ACTIVITY, 1000);
                    break;


                case NEXT_ACTIVITY:
                    Log.i("TesterWelcome", "handler跳转到下个页面");
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, ActivateActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case EXIT_ACTIVITY:
                    Log.i("TesterWelcome", "handler直接跳转到下个页面");
                    finish();
                    break;

                case WAIT_WIFI:
                    // Re-posts itself every second while offline, at most five times: the count
                    // goes 0 to 4 on the re-posts, and the sixth check, with the count at 5, falls
                    // through, giving about six checks in all.
                    if (!PhoneInfoTools.isOnline(context) && waitWifiCount < 5) {
                        waitWifiCount++;
                        handler.sendEmptyMessageDelayed(WAIT_WIFI, 1000);
                        break;
                    }
                    waitWifiCount = 0;
                    // Still offline after the last poll, so the user is offered network settings
                    // instead of continuing.
                    if (!PhoneInfoTools.isOnline(context)) {
                        // isShow keeps a second settings dialog from opening while one is already
                        // up.
                        if (!isShow) {
                            showSetDialog();
                        }
                    } else if (Config.getInstance().VERSION == 1) {
                        //检测更新
                        checkUpdate();
                    } else {
                        handler.sendEmptyMessage(NEXT_ACTIVITY);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        this.context = this;
        RoyalTvApplication.getInstance().addActivity(this);

        loading = (LinearLayout) findViewById(R.id.loading);
        //设置语言
        String language = SharedKit.getLanguageName(this);
        // The locale is applied before either path runs, so the next screens use the stored
        // language.
        Locale locale = new Locale(language);
        Tools.setLanguage(context, locale);
        Log.i("TesterWelcome", "判断版本");
        // Only VERSION 1 gets the animation, network wait and update check; any other value skips
        // straight to ActivateActivity.
        if (Config.getInstance().VERSION == 1) {
            Log.i("TesterWelcome", "启动动画");
            startAnim();
        } else {
            Log.i("TesterWelcome", "跳转到下个页面");
            handler.sendEmptyMessage(NEXT_ACTIVITY);
        }

        PhoneInfoTools.showScreenInfo(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //开始动画
    private void startAnim() {
        imageView = (ImageView) findViewById(R.id.iv_ads);
        imageView.setBackground(BitmapTools.getBitMap(getResources(), R.drawable.welcome));
        Animation scal = AnimationUtils.loadAnimation(this, R.anim.scale_welcome);
        scal.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the animation is the single trigger that starts the WAIT_WIFI polling
                // loop, one second later.
                handler.sendEmptyMessageDelayed(WAIT_WIFI, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Log.i("TesterWelcome", "startAnim()");

        imageView.startAnimation(scal);

    }

    @Override
    protected void onDestroy() {
        Log.i("TesterWelcome", "onDestroy()");
        RoyalTvApplication.getInstance().finishActivity(this);
        // Drops the three self-posted codes still pending so a delayed message cannot start
        // ActivateActivity or call finish after the activity is gone.
        handler.removeMessages(EXIT_ACTIVITY);
        handler.removeMessages(NEXT_ACTIVITY);
        handler.removeMessages(WAIT_WIFI);
        super.onDestroy();
    }

    private void checkUpdate() {
        Log.i("TesterWelcome", "checkUpdate()");

        //创建一个Map用来封装参数
        Map<String, String> params = new HashMap<>();
        // The server receives the customer, device type and the installed versionCode, and decides
        // from them whether an update exists.
        params.put("p", "autoupdate");
        params.put("cus", Config.getInstance().getCustomer(Config.getInstance().VERSION));
        params.put("t", Config.getInstance().getDeviceType());
        params.put("v", String.valueOf(PhoneInfoTools.getVersionCode(context)));

        KLog.i("RoyalTv", "autoupdate," + Config.getInstance().getCustomer(Config.getInstance().VERSION) + "," + Config.getInstance().getDeviceType() + "," + String.valueOf(PhoneInfoTools.getVersionCode(context)));
        Log.i("TesterRoyalTv", "autoupdate," + Config.getInstance().getCustomer(Config.getInstance().VERSION) + "," + Config.getInstance().getDeviceType() + "," + String.valueOf(PhoneInfoTools.getVersionCode(context)));

        //设置url
        new OkHttpRequest.Builder().url(HttpURLConstant.getUpdataAppInfo())
                .params(params)
                .addHeader("User-Agent", "okhttp/2.5.0")
                .get(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        KLog.e("onError , e = " + e.getMessage());
                        ToastTools.showToast(context, getString(R.string.badurl));
                        handler.sendEmptyMessageDelayed(EXIT_ACTIVITY, 1000);

                    }

                    @Override
                    public void onResponse(String response) {
                        KLog.i(response);
                        Gson gson = new Gson();
                        // Parsed into UpgradeInfo; its status and link fields drive the next step.
                        final UpgradeInfo info = gson.fromJson(response, UpgradeInfo.class);

                        // Status "200" means an update is offered; any other status continues to
                        // ActivateActivity.
                        if (info.getStatus().equals("200")) {
                            //弹出升级的界面
                            DialogTools.getSingleton().showMsg(context, R.string.has_update_app, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    initDialog();
                                    // initDialog must run first because doDownload shows mypDialog
                                    // and the handler updates it; the link is trimmed before use.
                                    doDownload(info.getLink().trim());
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the update prompt closes the screen instead of
                                    // continuing without the update.
                                    handler.sendEmptyMessage(EXIT_ACTIVITY);
                                }
                            });
                        } else {
                            handler.sendEmptyMessage(NEXT_ACTIVITY);
                        }
                    }

                });

    }

    /**
     * 初始化更新提醒
     **/
    private void initDialog() {
        Log.i("TesterWelcome", "initDialog()");

        // A fresh dialog is built for each update run; it must exist before DownLoadTask starts
        // posting progress to the handler.
        mypDialog = new ProgressDialog(this, R.style.dialogTop);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mypDialog.setTitle(getString(R.string.down_apk));
        mypDialog.setIndeterminate(false);
        // Back presses do not dismiss the download dialog; it closes on DONE or FAILED.
        mypDialog.setCancelable(false);
        mypDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * 下载更新
     **/
    private void doDownload(String downloadUrl) {
        Log.i("TesterWelcome", "doDownload()");

        mypDialog.show();
        // 当前apk下载线程数
        int threadNum = 1;
        String filepath = FileTools.getFilePath(context);
        KLog.i(filepath);
        // Kept in a field because the PROGRESS branch reads its downloaded and total sizes.
        task = new DownLoadTask(downloadUrl, handler, threadNum,
                filepath);
        task.start();
    }

    private boolean isShow = false;

    private void showSetDialog() {
        Log.i("TesterWelcome", "showSetDialog()");

        // Set before the dialog opens and cleared after either button, so the guards in the
        // handler and in onActivityResult see it as open meanwhile.
        isShow = true;
        DialogTools.getSingleton().is2NetSetting(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //跳转到网络连接页面
                        toSystemSet();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //退出程序
                        finish();
                        break;
                }
                isShow = false;
            }
        });

    }

    /**
     * Equals WAIT_WIFI (18); onActivityResult matches on this value to know the user came back
     * from settings.
     */
    private final int SET_REQUEST_CODE = WAIT_WIFI;

    private void toSystemSet() {
        try {
            Intent intent = new Intent();
            // Tries the Settings app by explicit component first; if starting it throws, the catch
            // falls back to the generic ACTION_SETTINGS intent.
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            startActivityForResult(intent, SET_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            // 启动失败时改用系统设置界面
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, SET_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from settings the connectivity check runs once without the polling loop; when
        // online, non-update builds move on after 500 ms.
        if (requestCode == SET_REQUEST_CODE) {
            if (!PhoneInfoTools.isOnline(context)) {
                if (!isShow) {
                    showSetDialog();
                }
            } else {
                //检测更新
                if (Config.getInstance().VERSION == 1)
                    checkUpdate();
                else
                    handler.sendEmptyMessageDelayed(NEXT_ACTIVITY, 500);
            }
        }

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on Back or Menu opens network settings at any time, and returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            toSystemSet();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
}
