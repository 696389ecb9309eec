/*
 * Start-up screen: starts HyhService if it is not running, loads a welcome image from the server,
 * requests storage and location permissions, then checks for an update before moving on. Once both
 * permissions are granted it clears the upload folder and runs a silent version check; a failed
 * check, a null response or no update to show each go to afterConfig. afterConfig holds the splash
 * for at least one second from initData, then the handler opens MainActivity when an account is
 * stored, LoginActivity otherwise, and calls back.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.MyApplication;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.manager.UpdateManager;
import com.lornera.chenjunwuliu.control.service.HyhService;
import com.lornera.chenjunwuliu.domain.PicParserBean;
import com.lornera.chenjunwuliu.domain.UpdateParserBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.FileUtil;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class SplashActivity extends BaseActivity{
    private TextView tv_version;
    private ImageView img_lay;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        tv_version = (TextView) $(R.id.tv_version);
        img_lay = (ImageView) $(R.id.img_lay);
        tv_version.setText("货主版v"+ Utility.getCurrentVersionName(this));

        // The service is looked up by its fully qualified class name as a string, so this text
        // must match HyhService's real name; the volume stream is set only in this branch.
        if (!Utility.isServiceRunning(this,"com.lornera.chenjunwuliu.control.service.HyhService")) {
            Logger.I("wshy", "wwwwwwww");
            this.startService(new Intent(this, HyhService.class));
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Asks for external storage write and fine location together under request code 1001;
     * PermissionGen reports the result to the methods annotated with that same code.
     */
    void checkPermission() {
        PermissionGen.with(this)
                .addRequestCode(1001)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .request();
    }

    /**
     * Runs once both are granted: empties the upload directory, then starts the silent version
     * check. A failed delete is only printed and does not stop the version check.
     */
    @PermissionSuccess(requestCode = 1001)
    public void onPermissionsGranted() {
        try {
            Utility.deleteFilesOfDir(FileUtil.getFilePath(this,"/ChenjunWuliu/upload/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkUpdateVersion(true);
    }

    @PermissionFail(requestCode = 1001)
    public void onPermissionsRefused() {
        this.showToastShort("请授权必要的权限");
        // Asks again right away while the system still shows its dialog, so the screen does not
        // move on until the user grants both. Once the user chose not to be asked again, the
        // request would fail at once each time, so the splash closes instead.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkPermission();
        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
        // startTime marks the start of the one-second minimum that afterConfig enforces; getPic
        // does not wait, so the image loads while permissions are being asked.
        startTime = new Date().getTime();
        getPic();
        checkPermission();
    }



    @Override
    public void onClick(View v) {

    }
    /**
     * Every non-200 status, null body or exception goes straight to afterConfig, so a failed
     * version check does not hold up start-up. When checkUpdate returns true, UpdateManager has
     * taken over and the splash waits on its dialog: cancelling a required update closes the
     * splash, cancelling an optional one continues.
     */
    private void checkUpdateVersion(final boolean inSilence) {
        RequestBean bean = new RequestBean();
        bean.setContext(this);
        bean.setRequestUrl("api/version");
        bean.setNeedEncrypting(false);
        bean.setHttpType(1);
        bean.setParseClass(UpdateParserBean.class);
        serverDataManager.getDataFromServerHttpGet(bean,
                new DataCallback<UpdateParserBean>() {
                    @Override
                    public void processData(int statusCode,
                                            final UpdateParserBean parserObject, String msgCode) {
                        if (statusCode == 200) {
                            try {
                                if (parserObject != null) {
                                    boolean isupdate = new UpdateManager(SplashActivity.this,
                                            parserObject).checkUpdate(inSilence,
                                            new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    if (parserObject.isNeedUpdate())
                                                        SplashActivity.this.finish();
                                                    else
                                                        afterConfig();
                                                }
                                            });
                                    if (!isupdate) {
                                        afterConfig();
                                    }
                                } else {
                                    afterConfig();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                afterConfig();
                            }
                        } else {
                            afterConfig();
                        }
                    }
                }, inSilence);
    }

    /**
     * Shows the server's welcome picture in img_lay, with the bundled splash icon as placeholder;
     * the URL is the host_url string resource, then "file/", then the picture name. On any other
     * status or a null body nothing changes and the layout's own image stays.
     */
    private void getPic() {
        RequestBean bean = new RequestBean();
        bean.setContext(this);
        bean.setRequestUrl("api/auth/system/welcome");
        bean.setNeedEncrypting(false);
        bean.setParseClass(PicParserBean.class);
        bean.setHttpType(1);
        serverDataManager.getDataFromServerHttpGet(bean,
                new DataCallback<PicParserBean>() {
                    @Override
                    public void processData(int statusCode,
                                            PicParserBean parserObject, String msgCode) {
                        if (statusCode == 200) {
                            if (parserObject != null) {
                                // Skipped while the splash is closing, so no image is loaded into
                                // a screen on its way out.
                                if(!SplashActivity.this.isFinishing()){
                                    Bitmap bm = BitmapFactory.decodeResource(SplashActivity.this.getResources(),R.mipmap.icon_splash);
                                    finalBitmap.display(img_lay, getResources().getString(R.string.host_url)+"file/"+parserObject.getPicture(), bm);
                                }
                            }
                        }
                    }
                }, true);
    }

    /**
     * Time initData ran, in milliseconds since the epoch.
     */
    private long startTime ;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The user left the splash during the delay: no screen opens after it.
                    if (isFinishing()) {
                        break;
                    }
                    UserInfoParserBean bean = Utility.getAccountInfo(SplashActivity.this);
                    // A stored account opens the main screen, after a location request through the
                    // application object; no account opens the login screen.
                    if (bean != null) {
                        MyApplication ap = (MyApplication) getApplicationContext();
                        ap.requestLocation();
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    } else {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    }
                    SplashActivity.this.back();
                    break;
            }
        }
    };

    /**
     * Keeps at least one second between initData and navigation: with 400 ms elapsed, message 0 is
     * posted 600 ms later; with 1500 ms elapsed it is sent at once. Exactly 1000 ms takes the
     * delayed branch with a delay of 0.
     */
    private void afterConfig () {
        long currentTime = new Date().getTime();
        if(currentTime - startTime >1000){
            handler.sendEmptyMessage(0);
        }else{
            handler.sendEmptyMessageDelayed(0, 1000 -(currentTime - startTime));
        }

    }


}
