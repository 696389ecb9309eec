/*
 * Hosts an order list with three tabs above one fragment container. Each tab swaps in a new
 * OrderChildFragment whose "type" argument (1, 3 or 4) picks which orders it lists, and an
 * indicator bar one third of the screen wide slides under the chosen tab. The selected state of
 * the three tab TextViews records the current tab. onClick reads it to work out the slide offsets,
 * and the tab methods use it to skip a tab that is already chosen. onResume asks the shown
 * fragment to reload through myrefresh. A right-hand title button opens the order history.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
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

public class OrderActivity extends BaseFragmentActivity {
	/**
	 * Static flag read by OrderChildFragment.myrefresh to decide whether to reload. Nothing in
	 * this class sets it.
	 */
	public static boolean isRefresh = false;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private OrderChildFragment fragment;
	private TextView order_publishing, order_underway, order_sign;
	// imagview
	private ImageView line_flag;
	/**
	 * One tab width, a third of the screen. Tab i sits at x = linewidth * i, so on a 1080 px
	 * screen the tabs sit at 0, 360 and 720.
	 */
	private int linewidth;
	private Animation animation = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order);
		order_publishing = (TextView) findViewById(R.id.order_publishing);
		order_underway = (TextView) findViewById(R.id.order_underway);
		order_sign = (TextView) findViewById(R.id.order_sign);
		order_publishing.setOnClickListener(this);
		order_underway.setOnClickListener(this);
		order_sign.setOnClickListener(this);
		line_flag = (ImageView) findViewById(R.id.line_flag);
		initImageView();
		fragmentManager = getSupportFragmentManager();
		// Selects the first tab and loads its type 1 list while the view is still being built,
		// before initData runs.
		OneClick();
	}

	@Override
	protected void initData() {
		showBackBtn();
		setTitle("订单列表");
		showRightBtn(R.mipmap.icon_history, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderActivity.this, OrderHistoryActivity.class));
			}
		});
	}

	public void OneClick() {
		// Skipping an already selected tab avoids building and swapping in a second fragment for
		// the same list.
		if (!order_publishing.isSelected()) {
			order_publishing.setSelected(true);
			order_underway.setSelected(false);
			order_sign.setSelected(false);
			transaction = fragmentManager.beginTransaction();
			fragment = new OrderChildFragment();
			Bundle b = new Bundle();
			b.putInt("type", 1);
			fragment.setArguments(b);
			// Each switch replaces the old fragment with a new one, so the chosen list loads again
			// from page 1.
			transaction.replace(R.id.fragment_content, fragment);
			transaction.commit();
		}
	}

	public void ThreeClick() {
		if (!order_underway.isSelected()) {
			order_publishing.setSelected(false);
			order_underway.setSelected(true);
			order_sign.setSelected(false);
			transaction = fragmentManager.beginTransaction();
			fragment = new OrderChildFragment();
			Bundle b = new Bundle();
			b.putInt("type", 3);
			fragment.setArguments(b);
			transaction.replace(R.id.fragment_content, fragment);
			transaction.commit();
		}
	}

	public void FourClick() {
		if (!order_sign.isSelected()) {
			order_publishing.setSelected(false);
			order_underway.setSelected(false);
			order_sign.setSelected(true);
			transaction = fragmentManager.beginTransaction();
			fragment = new OrderChildFragment();
			Bundle b = new Bundle();
			b.putInt("type", 4);
			fragment.setArguments(b);
			transaction.replace(R.id.fragment_content, fragment);
			transaction.commit();
		}
	}

	@Override
	protected void onResume() {
		// f is null when the container holds no fragment. Otherwise the shown list reloads if
		// OrderActivity.isRefresh allows it.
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
				if (!order_publishing.isSelected()) {
					if (order_underway.isSelected()) {
						// Slides the bar from the old tab's offset to the new one, for example
						// from underway at 360 back to publishing at 0.
						changeSelected(linewidth * 1, 0);
					} else if (order_sign.isSelected()) {
						changeSelected(linewidth * 2, 0);
					}
					OneClick();
				}
				break;
			case R.id.order_underway:
				if (!order_underway.isSelected()) {
					if (order_publishing.isSelected()) {
						changeSelected(0, linewidth * 1);
					} else if (order_sign.isSelected()) {
						changeSelected(linewidth * 2, linewidth * 1);
					}
					ThreeClick();
				}
				break;
			case R.id.order_sign:
				if (!order_sign.isSelected()) {
					if (order_publishing.isSelected()) {
						changeSelected(0, linewidth * 2);
					} else if (order_underway.isSelected()) {
						changeSelected(linewidth * 1, linewidth * 2);
					}
					FourClick();
				}
			default:
				break;
		}
	}

	private void initImageView() {
		linewidth = ElementUtil.getScreenWidth(this) / 3;
		// Makes the indicator exactly one tab wide and 2 dp high.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(linewidth, Utility.dip2px(this, 2));
		line_flag.setLayoutParams(lp);
	}

	void changeSelected(int from_x, int to_x) {
		animation = new TranslateAnimation(from_x, to_x, 0, 0);
		// A TranslateAnimation does not move the view's layout position. Without fill-after, the
		// bar would jump back to x 0 once the 300 ms animation ends.
		animation.setFillAfter(true);
		animation.setDuration(300);
		line_flag.startAnimation(animation);
	}

	@Override
	public void onDestroy() {
		if (fragmentManager != null) {
		}
		super.onDestroy();
	}
}
