/*
 * Fragment counterpart of the base activities. onCreateView builds a ServerDataManager whose
 * progress events show a please-wait dialog and whose network failures raise a CustomDialog
 * offering wireless settings. It then runs initView and initData and returns whatever contentView
 * initView left. The progress dialog and the network alert live in this fragment's own fields and
 * are reused or checked between calls. Toast helpers show short toasts in the host activity.
 */
package com.lornera.chenjunwuliu.view.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.view.custom.CustomDialog;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.model.ServerDataManager;
import com.lornera.elementlib.view.fragment.ElementFragment;

import net.tsz.afinal.FinalBitmap;

/**
 * 基类Fragment
 * 
 */
public abstract class BaseFragment extends ElementFragment implements View.OnClickListener {

  protected FinalBitmap finalBitmap;
  protected View contentView;
  /**
   * Built lazily by showProgressDialog and kept for reuse; dismissProgressDialog only hides it.
   */
  private Dialog progressDialog;
  /**
   * The latest network alert; onFailure checks it so that a second one is not shown.
   */
  private CustomDialog netDialog;

  /**
   * 初始化控件和界面内容 子类必须覆盖这个方法
   */
  protected abstract void initView(LayoutInflater inflater, ViewGroup container);

  /**
   * 初始化数据
   */
  protected abstract void initData(LayoutInflater inflater);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // 网络数据Manager
    serverDataManager =
      new ServerDataManager(getActivity(), getResources().getString(R.string.host_url), new ProgressDialogListener() {
        @Override
        public void show(String msg) {
          // The manager's message is ignored here; the no-argument overload always shows the
          // please_wait string.
          showProgressDialog();
        }

        @Override
        public void dismiss() {
          dismissProgressDialog();
        }
      }, new NetConnectListener(getActivity()) {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
          // At most one network alert is on screen at a time, as in the activities.
          if (netDialog != null && netDialog.isShowing()) {
            return;
          }
          // The final local copy lets the two click listeners below refer to this dialog, while
          // netDialog keeps it for the next onFailure check.
          final CustomDialog customDialog = netDialog = new CustomDialog(getActivity());
          // The first listener only dismisses; the second launches the wireless settings screen
          // and then dismisses.
          customDialog.showNormalDialog(
            getResources().getString(R.string.net_not_connect),
            getResources().getString(R.string.btn_str_cancel),
            getResources().getString(R.string.btn_str_net_setting),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                customDialog.dismiss();
              }

            }, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // 跳转到无线网络设置界面进行设置
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                customDialog.dismiss();
              }
            });
        }
      });
    finalBitmap = FinalBitmap.create(getActivity());
    finalBitmap.configBitmapLoadThreadSize(12);
    initView(inflater, container);
    initData(inflater);
    // initView must assign contentView; if it does not, null is returned and the fragment has no
    // view.
    return contentView;
  }

  public void showProgressDialog() {
    showProgressDialog(getResources().getString(R.string.please_wait));
  }

  public void showProgressDialog(String msg) {
    try {
      // getActivity() is null when the fragment is not attached; the exception that follows is
      // caught below like any other.
      if (!getActivity().isFinishing() && progressDialog == null) {
        progressDialog = new Dialog(getActivity(), R.style.dialog_common);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.common_dialog_progress);
      }
      TextView msgTV = (TextView) progressDialog.findViewById(R.id.common_dialog_progress_msg);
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
      e.printStackTrace();
    }
  }

  public void dismissProgressDialog() {
    // Only hides the dialog; the instance stays, so the next showProgressDialog reuses it.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void showToastShort(String msg) {
    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
  }

  public void showToastShort(int resId) {
    // Resolves resId as a string resource through the host activity.
    Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
  }

  /**
   * 界面可主动处理的事件
   */
  public abstract void doWhenActive();

  public interface OnFragmentInteractionListener {
    public void onFragmentInteraction(Uri uri);
  }

}
