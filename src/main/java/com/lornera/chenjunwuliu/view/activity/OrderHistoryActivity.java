/*
 * Shows finished orders under two tabs by reusing the three-tab order layout. The publishing tab
 * is relabelled completed, the underway tab is relabelled closed, and the sign tab is hidden. Each
 * tab switch builds a new OrderChildFragment with a type argument and replaces whatever fills
 * fragment_content. An underline half the screen wide slides between the two tabs.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.view.activity.main.BaseFragmentActivity;
import com.lornera.elementlib.common.ElementUtil;

/**
 * 历史订单：两个标签，已完成（type 5）和已关闭（type 6），沿用 OrderActivity 的布局，第三个标签隐藏
 */
public class OrderHistoryActivity extends BaseFragmentActivity {
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private TextView order_completed, order_closed;
	private ImageView line_flag;
	private int linewidth;
	private Animation animation = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order);
		order_completed = (TextView) findViewById(R.id.order_publishing);
		order_closed = (TextView) findViewById(R.id.order_underway);
		findViewById(R.id.order_sign).setVisibility(View.GONE);
		order_completed.setText("已完成");
		order_closed.setText("已关闭");
		order_completed.setOnClickListener(this);
		order_closed.setOnClickListener(this);
		line_flag = (ImageView) findViewById(R.id.line_flag);
		initImageView();
		// Must be set before showType, which opens its transaction on it.
		fragmentManager = getSupportFragmentManager();
		showType(5);
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("历史订单");
	}

	/**
	 * type 5 已完成，6 已关闭
	 */
	private void showType(int type) {
		order_completed.setSelected(type == 5);
		order_closed.setSelected(type == 6);
		transaction = fragmentManager.beginTransaction();
		OrderChildFragment fragment = new OrderChildFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		fragment.setArguments(b);
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		// commit only schedules the replace, so on the first resume the fragment may not be
		// attached yet; the null check covers that case.
		OrderChildFragment f = (OrderChildFragment) fragmentManager.findFragmentById(R.id.fragment_content);
		if (f != null) {
			f.myrefresh();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_publishing:
				// Tapping the tab that is already selected does nothing, so the same list is not
				// rebuilt.
				if (!order_completed.isSelected()) {
					changeSelected(linewidth, 0);
					showType(5);
				}
				break;
			case R.id.order_underway:
				if (!order_closed.isSelected()) {
					changeSelected(0, linewidth);
					showType(6);
				}
				break;
			default:
				break;
		}
	}

	private void initImageView() {
		// Example: a 1080 px wide screen gives a 540 px underline, 2 dp tall, which slides from 0
		// to 540 when the closed tab is chosen.
		linewidth = ElementUtil.getScreenWidth(this) / 2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(linewidth, Utility.dip2px(this, 2));
		line_flag.setLayoutParams(lp);
	}

	void changeSelected(int from_x, int to_x) {
		animation = new TranslateAnimation(from_x, to_x, 0, 0);
		// FillAfter keeps the underline at the end offset instead of snapping back to its layout
		// position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		line_flag.startAnimation(animation);
	}
}
