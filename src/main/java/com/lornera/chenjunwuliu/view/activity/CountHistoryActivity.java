/*
 * Shows paid bills by hosting an OrderChildFragment in fragment_content, created with a "type"
 * argument of 8. initView adds it in one committed transaction, and initData only sets the title
 * and the back button.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.view.activity.main.BaseFragmentActivity;

/**
 *  历史账单
 */
public class CountHistoryActivity extends BaseFragmentActivity {
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private OrderChildFragment fragment;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_count_history);
		
		fragmentManager = getSupportFragmentManager();
	    transaction = fragmentManager.beginTransaction();
	    fragment = new OrderChildFragment();
	    Bundle b = new Bundle();
	    // This value is what sets this list apart from the one CountInfoActivity embeds, which
	    // passes 7.
	    b.putInt("type", 8);
	    fragment.setArguments(b);
	    transaction.add(R.id.fragment_content, fragment);
	    transaction.commit();
	}

	@Override
	protected void initData() {
		setTitle("已支付账单");
		showBackBtn();
	}

	@Override
	public void onClick(View v) {
	}

	
}
