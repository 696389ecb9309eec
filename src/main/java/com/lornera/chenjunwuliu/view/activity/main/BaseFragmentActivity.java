/*
 * Base for activities that host fragments. onCreate builds a ServerDataManager on the host_url
 * resource. It routes that manager's progress events to a reusable dialog and its network failures
 * to a single alert with a wireless-settings button. It then runs initView and initData in that
 * order. Title-bar helpers fill and show views of a shared title layout, and $ wraps findViewById
 * with a generic cast. Unlike BaseActivity, it creates no bitmap loader and registers no logout
 * receiver.
 */
package com.lornera.chenjunwuliu.view.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.view.custom.CustomDialog;
import com.lornera.elementlib.common.LogTool;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.model.ServerDataManager;
import com.lornera.elementlib.view.activity.ElementFragmentActivity;

/**
 * Fragment的父类Activity
 * 
 */
public abstract class BaseFragmentActivity extends ElementFragmentActivity implements View.OnClickListener {

  /**
   * The network alert built last; onFailure builds another only when this is null or no longer
   * showing.
   */
  protected Dialog currentDialog;
  protected CustomDialog customDialog;
  /**
   * 初始化控件和界面内容 子类必须覆盖这个方法
   */
  protected abstract void initView();

  /**
   * 初始化数据
   */
  protected abstract void initData();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before initView and initData so both can issue requests through serverDataManager.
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
          // Keeps repeated failures from stacking alerts while one is on screen.
          if(currentDialog==null ||!currentDialog.isShowing()){
            currentDialog = new AlertDialog.Builder(BaseFragmentActivity.this)
              .setTitle("网络提示")
              .setMessage(R.string.net_not_connect)
              .setPositiveButton(R.string.btn_str_net_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
    initView();
    initData();
  }

  @Override
  public void showProgressDialog(String msg) {
    try {
      // Builds the dialog only once and not while finishing; later calls just update its message
      // and show it again.
      if (!isFinishing() && progressDialog == null) {
        progressDialog = new Dialog(this, R.style.dialog_common);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.common_dialog_progress);
      }
      TextView msgTV = (TextView) progressDialog.findViewById(R.id.common_dialog_progress_msg);
      // A null or empty message hides the text line; any other message is shown.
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
    // Depends on the layout including common_title_text; without it, setText throws on null.
    TextView tv = (TextView) findViewById(R.id.common_title_text);
    tv.setText(title);
  }

  /**
   * Set by showBackBtn; null until that method has run.
   */
  FrameLayout backLayout;

  public void showBackBtn() {
    backLayout = (FrameLayout) findViewById(R.id.common_title_btn_back);
    backLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        back();
      }
    });
    backLayout.setVisibility(View.VISIBLE);
  }

  public void showRightBtn(int resId, View.OnClickListener onClickListener) {
    FrameLayout rightLayout = (FrameLayout) findViewById(R.id.common_title_btn_right);
    ImageView iv = (ImageView) findViewById(R.id.common_title_btn_right_iv);
    iv.setImageResource(resId);
    rightLayout.setOnClickListener(onClickListener);
    rightLayout.setVisibility(View.VISIBLE);
  }

  public void showLeftBtn(int resId, View.OnClickListener onClickListener){
    // Shares common_title_btn_back with showBackBtn, so the listener from the last call is the one
    // that fires.
    FrameLayout LeftLayout = (FrameLayout) findViewById(R.id.common_title_btn_back);
    ImageView iv = (ImageView) findViewById(R.id.iv_title_btn_back);
    iv.setImageResource(resId);
    LeftLayout.setOnClickListener(onClickListener);
    LeftLayout.setVisibility(View.VISIBLE);
  }

  /**
   *
   * 方法描述: 简化findViewById
   */
  public <T> T $(int resid) {
    // Unchecked cast; a mismatched type throws ClassCastException where the result is assigned.
    return (T) super.findViewById(resid);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
     // Called after super.onDestroy, with this activity as the tag.
     cancelTag(this);
  }

}
