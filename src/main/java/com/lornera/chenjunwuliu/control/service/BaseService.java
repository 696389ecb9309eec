/*
 * Base service that gives every subclass a ServerDataManager aimed at the host_url string
 * resource. The manager is created in onCreate before the parent's onCreate runs. Its
 * progress-dialog and network callbacks are all left empty.
 */
package com.lornera.chenjunwuliu.control.service;

import android.content.Intent;
import android.os.IBinder;

import com.lornera.chenjunwuliu.R;
import com.lornera.elementlib.control.listener.NetConnectListener;
import com.lornera.elementlib.control.listener.ProgressDialogListener;
import com.lornera.elementlib.model.ServerDataManager;
import com.lornera.elementlib.view.activity.ElementService;

/**
 * 服务基类
 * 
 */
public class BaseService extends ElementService {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means this service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		serverDataManager = new ServerDataManager(this, getResources()
				.getString(R.string.host_url), new ProgressDialogListener() {
			@Override
			public void show(String str) {

			}

			@Override
			public void dismiss() {

			}
		}, new NetConnectListener(this) {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onFailure() {

			}
		});
		super.onCreate();
	}

}
