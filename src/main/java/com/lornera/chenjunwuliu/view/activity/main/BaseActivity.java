/*
 * Base for the app's activities. onCreate builds a ServerDataManager on the host_url resource. Its
 * progress events drive a reusable progress dialog, and its network failures raise a single alert
 * that offers wireless settings. onCreate then sets up a FinalBitmap loader, runs the subclass's
 * initView and initData in that order, and registers a receiver for ACTION_LOGINOUT. That receiver
 * finishes the activity, so one broadcast closes every live instance, and onDestroy unregisters
 * it. Title-bar helpers fill and show views of a shared title layout, and permission results go to
 * PermissionGen.
 */
package com.lornera.chenjunwuliu.view.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.MyApplication;
import com.lornera.chenjunwuliu.view.custom.CustomDialog;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.model.ServerDataManager;
import com.lornera.elementlib.view.activity.ElementActivity;

import kr.co.namee.permissiongen.PermissionGen;

import net.tsz.afinal.FinalBitmap;

public abstract class BaseActivity extends ElementActivity implements View.OnClickListener {
  /**
   * Action of the logout broadcast; every instance registers for it in onCreate and finishes when
   * it arrives.
   */
  public static final String ACTION_LOGINOUT =
    "com.lornera.chenjunwuliuuser.view.activity.MainActivity.ACTION_LOGINOUT";
  protected FinalBitmap finalBitmap;
  protected CustomDialog customDialog;
  /**
   * 初始化控件和界面内容 子类必须覆盖这个方法
   */
  protected abstract void initView();

  /**
   * 初始化数据
   */
  protected abstract void initData();

   /**
    * Holds the network alert built last, so onFailure can skip building another while one is
    * showing and the button handlers can dismiss it.
    */
   protected Dialog  currentDialog;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built before initView and initData so subclasses can already use serverDataManager there;
    // its two listeners route the manager's progress and connectivity events into this activity's
    // dialogs.
    serverDataManager =
      new ServerDataManager(this, getResources().getString(R.string.host_url), new ProgressDialogListener() {
        @Override
        public void show(String msg) {
          showProgressDialog(msg);
        }
        @Override
        public void dismiss() {
          dismissProgressDialog();
        }
      }, new NetConnectListener(this) {
        @Override
        public void onSuccess() {
        }
        @Override
        public void onFailure() {
          // Repeated failures while the alert is still up show nothing new, so alerts never stack;
          // once it is dismissed, the next failure builds a fresh one.
          if(currentDialog==null ||!currentDialog.isShowing()){
            currentDialog = new AlertDialog.Builder(BaseActivity.this)
              .setTitle("网络提示")
              .setMessage(R.string.net_not_connect)
              .setPositiveButton(R.string.btn_str_net_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Opens the system wireless settings screen, then dismisses the alert.
                  startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                  currentDialog.dismiss();
                }
              })
              .setNegativeButton(R.string.btn_str_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  currentDialog.dismiss();
                }
              })
              .show();}
        }
      });
    
    finalBitmap = FinalBitmap.create(this);
    // Sets this loader's bitmap-loading thread count to 12.
    finalBitmap.configBitmapLoadThreadSize(12);
    initView();
    initData();
    // Registered last, after the subclass has initialised; unRegisterBroadcase in onDestroy is its
    // counterpart.
    registerBroadcase();
  }

  @Override
  public void showProgressDialog(String msg) {
    try {
      // The dialog is built once and reused on later calls; it is not built while the activity is
      // finishing.
      if (!isFinishing() && progressDialog == null) {
        progressDialog = new Dialog(this, R.style.dialog_common);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.common_dialog_progress);
      }
      TextView msgTV = (TextView) progressDialog.findViewById(R.id.common_dialog_progress_msg);
      // A null or empty message hides the text line, leaving only the progress layout; for example
      // "" gives GONE, while "Loading" is shown.
      if (msg != null && msg.length() > 0) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
      } else {
        msgTV.setVisibility(View.GONE);
      }
      if (progressDialog != null) {
        progressDialog.show();
      }
    } catch (Exception e) {
      LogTool.e(TAG, e);
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    // Needs the current layout to contain common_title_text; otherwise findViewById returns null
    // and setText throws.
    TextView tv = (TextView) findViewById(R.id.common_title_text);
    tv.setText(title);
  }

  public void showBackBtn() {
    FrameLayout backLayout = (FrameLayout) findViewById(R.id.common_title_btn_back);
    backLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        back();
      }
    });
    backLayout.setVisibility(View.VISIBLE);
  }
  public void showLeftBtn(int resId, View.OnClickListener onClickListener) {
    // Uses the same container as showBackBtn, so whichever of the two runs last decides the click
    // handler.
    FrameLayout LeftLayout = (FrameLayout) findViewById(R.id.common_title_btn_back);
    ImageView iv = (ImageView) findViewById(R.id.iv_title_btn_back);
    iv.setImageResource(resId);
    LeftLayout.setOnClickListener(onClickListener);
    LeftLayout.setVisibility(View.VISIBLE);
  }

  public void showRightBtn(int resId, View.OnClickListener onClickListener) {
    FrameLayout rightLayout = (FrameLayout) findViewById(R.id.common_title_btn_right);
    ImageView iv = (ImageView) findViewById(R.id.common_title_btn_right_iv);
    iv.setImageResource(resId);
    rightLayout.setOnClickListener(onClickListener);
    rightLayout.setVisibility(View.VISIBLE);
  }

  public void showRightTv(String str, View.OnClickListener onClickListener) {
    // The text button has its own container, common_title_tv_right, separate from the image button
    // that showRightBtn uses.
    FrameLayout rightLayout = (FrameLayout) $(R.id.common_title_tv_right);
    TextView tv = (TextView) $(R.id.right_btn);
    tv.setText(str);
    rightLayout.setOnClickListener(onClickListener);
    rightLayout.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   *
   * 方法描述: 简化findViewById
   */
  public <T> T $(int resid) {
    // The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
    // assignment, not here.
    return (T) super.findViewById(resid);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  private void registerBroadcase(){
    try {
      IntentFilter filter= new IntentFilter();
      filter.addAction(ACTION_LOGINOUT);
      // A failure to register is printed and ignored, so onCreate carries on.
      registerReceiver(myReceiver,filter);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  private void unRegisterBroadcase(){
    try {
      // Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver that is
      // not registered, for example when registration failed.
      unregisterReceiver(myReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  // 收到退出登录广播时关闭当前界面
  private BroadcastReceiver myReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(ACTION_LOGINOUT.equals(intent.getAction())){

        finish();
      }
    }

  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    cancelTag(this);
    unRegisterBroadcase();

  }

  /**
   * 开启App进行一次定位
   */
  protected void myRequestLocation() {
    // This sends a broadcast and returns nothing.
    Intent intent = new Intent(MyApplication.ACTION_LOCATION);
    // Sent without a receiver permission, so any receiver registered for this action gets it.
    sendBroadcast(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // Hands every result to PermissionGen, which matches it to the request made through that
    // library.
    PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }


}
