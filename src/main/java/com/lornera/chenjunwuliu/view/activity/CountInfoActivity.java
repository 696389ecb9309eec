/*
 * Bill management screen: three totals for price, deal count and distance, filled from an
 * "api/report" request, above an embedded OrderChildFragment given type 7. initView binds the text
 * views and commits the fragment. initData sets the title, adds a history button that opens
 * CountHistoryActivity, and calls getData, whose callback writes the totals with unit suffixes.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.CountParserBean;
import com.lornera.chenjunwuliu.domain.UserInfoParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseFragmentActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

/**
 *  账单信息 paying
 */
public class CountInfoActivity extends BaseFragmentActivity {
	private TextView count_price,count_deal,count_distance;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private OrderChildFragment fragment;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_count_info);
		count_price = (TextView) findViewById(R.id.count_price);
		count_deal = (TextView) findViewById(R.id.count_deal);
		count_distance = (TextView) findViewById(R.id.count_distance);
		
		fragmentManager = getSupportFragmentManager();
	    transaction = fragmentManager.beginTransaction();
	    fragment = new OrderChildFragment();
	    Bundle b = new Bundle();
	    b.putInt("type", 7);
	    fragment.setArguments(b);
	    transaction.add(R.id.fragment_content, fragment);
	    transaction.commit();
	}

	@Override
	protected void initData() {
		setTitle("账单管理");
		showRightBtn(R.mipmap.icon_history, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CountInfoActivity.this, CountHistoryActivity.class));
			}
		});
		showBackBtn();
		getData();
	}

	@Override
	public void onClick(View v) {
	}
	
	private void getData() {
		try {
			RequestBean bean = new RequestBean();
			bean.setContext(this);
			bean.setParseClass(UserInfoParserBean.class);
			bean.setRequestUrl("api/report");
			bean.setHttpType(0);
			bean.setNeedEncrypting(false);
			bean.setParseClass(CountParserBean.class);
			bean.setNeedSetCookie(true);
			// The callback receives the response already parsed into a CountParserBean and fills
			// the three totals from it.
			serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<CountParserBean>() {
				@Override
				public void processData(int statusCode,
						CountParserBean parserObject, String json) {
					// Wraps the view updates so that an exception from a getter or a setText is
					// printed and not propagated.
					try {
						// Success needs both a 200 status and a parsed object. Any other status,
						// or a null object, goes to Utility.judgeStatusCode, and nothing else is
						// shown.
						if (statusCode == 200 && parserObject != null) {
							// Units are appended as-is: a price of 12.5 shows "12.5元", 3 deals
							// show "3笔" and a distance of 40 shows "40km".
							count_price.setText(parserObject.getPrice()+"元");
							count_deal.setText(parserObject.getDealCount()+"笔");
							count_distance.setText(parserObject.getDealDistance()+"km");
						}else{
							if(!Utility.judgeStatusCode(CountInfoActivity.this, statusCode, json)){
								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
