/*
 * Shows the details of one waybill, chosen by the "id" extra, and offers the action that fits its
 * logistics state. initView binds the views. initData then loads the waybill and registers a
 * receiver that reloads on ACTION_PUSH; onDestroy unregisters it. getData hides the content and
 * requests api/waybill/{id}; on success setContent stores the bean in orderbean, fills every view
 * and re-attaches click listeners to suit the state. onClick and the pay button read orderbean to
 * cancel, depart, open signing, locate, call or pay. Every successful action or returned result
 * sets OrderActivity.isRefresh and calls getData again.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.control.helper.MyMediaPlayHelperAsync;
import com.lornera.chenjunwuliu.domain.BaseParserBean;
import com.lornera.chenjunwuliu.domain.OrderDetailParserBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.common.Logger;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * Any broadcast with this action, received between initData and onDestroy, makes the screen
	 * reload the waybill it is showing.
	 */
	public static final String ACTION_PUSH = "com.lornera.chenjunwuliu.view.activity.OrderDetailActivity.push";

	/**
	 * tv_distance 			当前行驶距离
	 * tv_close  			关闭原因
	 * colse_lay			关闭原因布局
	 * progress_record		录音加载进度
	 * record_time 运单录音时长
	 * record_lay	运单录音布局
	 * tv_pay_price 运单价格
	 * progress_1   行驶进度
	 * progress_2	行驶进度
	 * tv_car_price_1	第一段价格
	 * tv_car_price_2	第二段价格
	 * tv_car_price_3	第三段价格
	 * tv_need_banyun	是否需要搬运
	 * tv_need_huidan   是否需要回单
	 * tv_daishouhuokuan 是否需要代收货款
	 * tv_daishou_price  代收货款的金额
	 * tv_daishou_price_lay 代收货款的布局
	 * tv_remark		备注
	 * detail_from		装货地点
	 * detail_to		送货地点
	 * detail_no		运单号
	 * detail_time		下单时间
	 * tv_pay_state		支付状态
	 * tv_pay_type		支付方式
	 * tv_car_type		车型
	 * tv_pay_loads		运单公里数
	 * tv_driver_name	司机名字
	 * tv_driver_platename	司机车牌号
	 * tv_shouhuoren		收货人
	 * tv_shouhuoren_phone	收货人电话
	 * shouhuo_lay			收货人信息布局
	 */
	private TextView tv_distance,tv_close;
	/**
	 * colse_lay holds the close reason and is shown only for closed waybills; the three car_price
	 * layouts hold up to three per-mileage price segments.
	 */
	private LinearLayout record_lay,car_price_1_lay,car_price_2_lay,car_price_3_lay,shouhuo_lay,tv_daishou_price_lay,colse_lay;
	private ProgressBar progress_record;
	/**
	 * content_lay and bottom_lay are hidden at the start of each getData and shown again only at
	 * the end of setContent, so they stay hidden while a request runs and after a failed one.
	 */
	private ScrollView content_lay;
	private LinearLayout bottom_lay;
	private ImageView btn_call,btn_location,btn_shouhuoren_phone;
	private TextView record_time,btn_commit;
	/**
	 * Both bars are disabled in initView, so they only display travel progress and cannot be
	 * dragged.
	 */
	private SeekBar progress_1,progress_2;
	
	private TextView detail_from,detail_to,detail_time,detail_no,tv_pay_type,tv_pay_state,tv_shouhuoren,tv_shouhuoren_phone,
	tv_car_type,tv_car_price_1,tv_car_price_2,tv_car_price_3,tv_pay_loads,tv_pay_price,tv_need_banyun,tv_need_huidan,tv_daishouhuokuan,
	tv_daishou_price,tv_remark;
	private ImageView img_car;
	private TextView tv_driver_name;
	private TextView tv_driver_platename;
	
	/**
	 * Set only by setContent, and only when the response has a waybill; it stays null until the
	 * first such load. Every click handler and showPayButton checks it before use.
	 */
	OrderDetailParserBean orderbean;
	private TextView record_tv;
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// 收到推送时刷新运单
			if (ACTION_PUSH.equals(intent.getAction())) {
				getData();
			}
		}
	};
	/**
	 * id 	运单号
	 */
	private String id="";
	/**
	 * record_tv and btn_shouhuoren_phone get their listeners here for good. btn_commit, btn_call
	 * and btn_location get theirs only in setContent, according to the waybill state.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);
		id=getIntent().getStringExtra("id");
		tv_close = (TextView) $(R.id.tv_close);
		tv_daishou_price_lay=(LinearLayout)$(R.id.tv_daishou_price_lay);
		colse_lay = (LinearLayout) $(R.id.colse_lay);
		progress_record = (ProgressBar) $(R.id.progress_record);
		detail_from = (TextView) $(R.id.detail_from);
		detail_to = (TextView) $(R.id.detail_to);
		record_lay = (LinearLayout) $(R.id.record_lay);
		record_time = (TextView) $(R.id.record_time);
		tv_distance = (TextView) $(R.id.tv_distance);
		detail_time = (TextView) $(R.id.detail_time);
		detail_no = (TextView) $(R.id.detail_no);
		tv_pay_type = (TextView) $(R.id.tv_pay_type);
		tv_pay_state = (TextView) $(R.id.tv_pay_state);
		tv_pay_loads = (TextView) $(R.id.tv_pay_loads);
		tv_pay_price = (TextView) $(R.id.tv_pay_price);
		tv_shouhuoren = (TextView) $(R.id.tv_shouhuoren);
		tv_shouhuoren_phone = (TextView) $(R.id.tv_shouhuoren_phone);
		tv_car_type = (TextView) $(R.id.tv_car_type);
		tv_car_price_1 = (TextView) $(R.id.tv_car_price_1);
		tv_car_price_2 = (TextView) $(R.id.tv_car_price_2);
		tv_car_price_3 = (TextView) $(R.id.tv_car_price_3);
		tv_driver_name = (TextView) $(R.id.tv_driver_name);
		tv_driver_platename = (TextView) $(R.id.tv_driver_platename);
		tv_need_banyun = (TextView) $(R.id.tv_need_banyun);
		tv_need_huidan = (TextView) $(R.id.tv_need_huidan);
		tv_daishouhuokuan = (TextView) $(R.id.tv_daishouhuokuan);
		tv_daishou_price = (TextView) $(R.id.tv_daishou_price);
		tv_remark = (TextView) $(R.id.tv_remark);

		record_tv = (TextView) $(R.id.record_tv);
		record_tv.setOnClickListener(this);
		
		
		btn_shouhuoren_phone = (ImageView) $(R.id.btn_shouhuoren_phone);
		img_car = (ImageView) $(R.id.img_car);
		progress_1 = (SeekBar) $(R.id.progress_1);
		progress_2 = (SeekBar) $(R.id.progress_2);
		
		// Disabling stops the user from moving the bars; setContent sets their progress from code.
		progress_1.setEnabled(false);
		progress_2.setEnabled(false);
		
		car_price_1_lay = (LinearLayout) $(R.id.car_price_1_lay);
		car_price_2_lay = (LinearLayout) $(R.id.car_price_2_lay);
		car_price_3_lay = (LinearLayout) $(R.id.car_price_3_lay);

		shouhuo_lay = (LinearLayout) $(R.id.shouhuo_lay);

		content_lay = (ScrollView) $(R.id.content_lay);
		bottom_lay = (LinearLayout) $(R.id.bottom_lay);
		btn_shouhuoren_phone.setOnClickListener(this);
		btn_location = (ImageView) $(R.id.btn_location);
		btn_call = (ImageView) $(R.id.btn_call);
		
		btn_commit = (TextView) $(R.id.btn_commit);
		
		// The recording spinner stays hidden until doReplay starts loading audio; h hides it again
		// once playback begins.
		progress_record.setVisibility(View.GONE);
	}
	/**
	 * When a new intent reaches this existing instance, the waybill id is replaced and the screen
	 * reloads with the new id.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		id=intent.getStringExtra("id");
		getData();
		super.onNewIntent(intent);
	}
	/**
	 * getData runs before the receiver is registered, so a push that arrives during the first load
	 * triggers a second load.
	 */
	@Override
	protected void initData() {
		setTitle("运单详情");
		showBackBtn();
		getData();
		  IntentFilter filter = new IntentFilter();
		    filter.addAction(ACTION_PUSH);
		    registerReceiver(myReceiver, filter);
	}
	/**
	 * Created as an activity field, so it is bound to the main thread's looper, which lets the
	 * playback-start callback hide the spinner on the UI thread. Any message hides it; what is
	 * sent is ignored.
	 */
	Handler h=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progress_record.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	/**
	 * btn_commit, btn_call and btn_location reach this method only in states where setContent
	 * attached a listener to them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			// Before any waybill has loaded, tapping the commit button does nothing.
			if (orderbean==null) {
				
			}else {
				// inviting opens the cancel dialog and todepart sends the depart request; underway
				// does nothing. signing opens the sign screen, passing pay=true only for an
				// online-paid, unpaid waybill; its result comes back with code 1010.
				if (Utility.OrderState.inviting.toString().equals(orderbean.getLogisticsState())) {
					showCancelDialog();
				}else if (Utility.OrderState.todepart.toString().equals(orderbean.getLogisticsState())) {
					//等待装货
						orderDepart();
				
				}else if (Utility.OrderState.underway.toString().equals(orderbean.getLogisticsState())) {
					//运输中 等待签收
					
				}else if (Utility.OrderState.signing.toString().equals(orderbean.getLogisticsState())) {
					//跳转到签收页面
					if (Utility.PriceModel.on_line.toString().equals(orderbean.getWaybill().getPayWay())
							&&Utility.PayStatus.no_pay.toString().equals(orderbean.getPayStatus())) {
						startActivityForResult(new Intent(this, WaybillSignActivity.class).putExtra("id",orderbean.getTransportOrder().getId()+"").putExtra("pay", true), 1010);
					}else {
						startActivityForResult(new Intent(this, WaybillSignActivity.class).putExtra("id",orderbean.getTransportOrder().getId()+"").putExtra("pay", false), 1010);
					}
				}
			}
			break;
		case R.id.btn_location:
			// A location counts only when both lat and lng are at least 1. For example, lat 0.5
			// with lng 120 shows the no-location toast.
			if (orderbean==null||orderbean.getDriver()==null||orderbean.getDriver().getLocation()==null||orderbean.getDriver().getLocation().getLat()<1||orderbean.getDriver().getLocation().getLng()<1) {
				showToastShort("没有位置信息");
			}else {
				// Passes the coordinates, the location's createTime and the transport order id to
				// the map screen.
				startActivity(new Intent(this, CarLocationActivity.class).putExtra("lat", orderbean.getDriver().getLocation().getLat()).putExtra("lng", orderbean.getDriver().getLocation().getLng()).putExtra("time", orderbean.getDriver().getLocation().getCreateTime()).putExtra("id", orderbean.getTransportOrder().getId()));
			}
			break;
		case R.id.btn_call:
			// If there is no driver or no driver phone, the tap is ignored without any message.
			if (orderbean==null||orderbean.getDriver()==null||Utility.isNull(orderbean.getDriver().getPhone())) {
			}else {
				Utility.callPhone(this, orderbean.getDriver().getPhone());
			}
			break;
		case R.id.btn_shouhuoren_phone:
			if (orderbean==null||orderbean.getWaybill()==null||Utility.isNull(orderbean.getWaybill().getConsigneePhone())) {
			}else {
				Utility.callPhone(this, orderbean.getWaybill().getConsigneePhone());
			}
			break;
		
		case R.id.record_tv:
			
			// Plays the waybill's recording once a waybill is loaded; otherwise the tap does
			// nothing.
			if (orderbean==null||orderbean.getWaybill()==null) {
				
			}else {
				doReplay(orderbean.getWaybill().getAudioRecordFileName());
			}
			
			break;
			
		}
	}
	/**
	 * 播放运单录音
	 * @param fileName 录音文件名
	 */
	private void doReplay(String fileName){
		// The audio URL is host_url + "file/" + fileName, the same pattern setContent uses for
		// vehicle pictures. The spinner is hidden through h when onPlayStart fires; the completion
		// callback does nothing.
		progress_record.setVisibility(View.VISIBLE);
		MyMediaPlayHelperAsync.getInstance(this).playMusic(getResources().getString(R.string.host_url)+"file/"+fileName, new MyMediaPlayHelperAsync.PlayCompletion() {
			@Override
			public void onPlayCompletion() {
				
			}
		},new MyMediaPlayHelperAsync.PlayStart() {
			@Override
			public void onPlayStart() {
				// 开始播放后隐藏加载进度
				h.sendEmptyMessage(1);
			}
		});
		
	}
	/**
	 * Only RESULT_OK results count. Codes 1001, 1002 (pay screen) and 1010 (sign screen) are all
	 * handled the same way: they set the refresh flag and reload the waybill. Other codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1001:
				OrderActivity.isRefresh=true;
				getData();
				break;
			case 1002:
				OrderActivity.isRefresh=true;
				getData();
				break;
			case 1010:
				OrderActivity.isRefresh=true;
				getData();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The chosen label is sent, exactly as written, as the closeReason of the cancel request.
	 */
	private String[] str_cancels=new String[]{"暂时不想用了","重新下单","司机延误","运费加价","司机态度不好","搬运价格没谈妥","其他"};
	private void showCancelDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择撤销原因").setItems(str_cancels, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index of the tapped row, so it selects the matching entry of
			// str_cancels.
			orderCancel(str_cancels[which]);
		}
	});
	builder.show();
}
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
/**
 * 订单详情
 */
private void getData(){
	
	try {
		// Both areas stay hidden until setContent finishes. After a non-200 status, a null result
		// or an exception, they remain hidden.
		content_lay.setVisibility(View.GONE);
		bottom_lay.setVisibility(View.GONE);
		
		RequestBean bean=new RequestBean();
		bean.setContext(this);
		LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();
		bean.setRequestDataMap(map);
		bean.setRequestUrl("api/waybill/"+id);
		// Sent through the HTTP GET path and parsed into OrderDetailParserBean, with cookies
		// attached.
		bean.setHttpType(1);
		bean.setParseClass(OrderDetailParserBean.class);
		bean.setNeedEncrypting(false);
		bean.setNeedSetCookie(true);
		serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<OrderDetailParserBean>() {
				@Override
				public void processData(int statusCode, OrderDetailParserBean parserObject, String json) {
					// A null parse result is treated like an error status, and the raw json goes
					// to Utility.judgeStatusCode.
					if (statusCode == 200&&parserObject!=null) {
						setContent(parserObject);
					} else {
						Utility.judgeStatusCode(OrderDetailActivity.this,statusCode,json);
					}
				}
			},false);
	} catch (Exception e) {
		e.printStackTrace();
	}

}
void setContent(OrderDetailParserBean bean){
	// Clearing these three listeners first means that only the state branch below decides which of
	// them respond. An inviting waybill, for example, leaves btn_call and btn_location inert.
	btn_commit.setOnClickListener(null);
	btn_call.setOnClickListener(null);
	btn_location.setOnClickListener(null);
	colse_lay.setVisibility(View.GONE);
	// If the response has no waybill, nothing is updated and the content stays hidden, because
	// getData hid it.
	if (bean.getWaybill()!=null) {
		orderbean=bean;
		if (bean.getWaybill()==null) {
			
		}else {
			if (Utility.isNotNull(bean.getWaybill().getAudioRecordFileName())) {
				record_lay.setVisibility(View.VISIBLE);
				//录音时长
				record_time.setText(bean.getWaybill().getAudioRecordFileLength()+"'");
			}else {
				record_lay.setVisibility(View.GONE);
			}
			if (bean.getNowDistance()>0) {
				tv_distance.setVisibility(View.VISIBLE);
				//显示的是公里
				tv_distance.setText("当前行驶距离："+bean.getNowDistance()+"公里");
			}else {
				tv_distance.setVisibility(View.GONE);
			}
			
			// Progress is the current distance divided by the total waybill distance, times 100,
			// truncated to an int. Both bars get the same value.
			progress_1.setProgress((int)(bean.getNowDistance()/bean.getWaybill().getDistance()*100));
			progress_2.setProgress((int)(bean.getNowDistance()/bean.getWaybill().getDistance()*100));

			detail_from.setText(bean.getWaybill().getFromDetail());
			detail_to.setText(bean.getWaybill().getToDetail());
			// publishTime is passed to new Date(long) as epoch milliseconds and formatted with
			// Utility.sdf5.
			detail_time.setText(Utility.sdf5.format(new Date(bean.getWaybill().getPublishTime())));
			detail_no.setText("运单号："+bean.getWaybill().getId());
			
			tv_pay_loads.setText(""+bean.getWaybill().getDistance());

			// Shows the transport order's price when a transport order exists, and the waybill's
			// discount price otherwise.
			tv_pay_price.setText(bean.getTransportOrder()!=null?(""+bean.getTransportOrder().getPrice()):(""+bean.getWaybill().getDiscountPrice()));
			tv_shouhuoren.setText(Utility.isNotNull(bean.getWaybill().getConsigneeName())?bean.getWaybill().getConsigneeName():"--");
			tv_shouhuoren_phone.setText(Utility.isNotNull(bean.getWaybill().getConsigneePhone())?bean.getWaybill().getConsigneePhone():"--");
			// The consignee block is hidden only when both name and phone are empty; if either
			// exists it shows, with "--" standing in for the other.
			if (Utility.isNull(bean.getWaybill().getConsigneeName())&&Utility.isNull(bean.getWaybill().getConsigneePhone())) {
				//收货人信息为空 
				shouhuo_lay.setVisibility(View.GONE);
			}else {
				shouhuo_lay.setVisibility(View.VISIBLE);
			}
			
			tv_need_banyun.setVisibility(bean.getWaybill().isIsCarry()?View.VISIBLE:View.GONE);
			tv_need_huidan.setVisibility(bean.getWaybill().isIsReceipt()?View.VISIBLE:View.GONE);
			tv_daishouhuokuan.setVisibility(bean.getWaybill().isIsCollection()?View.VISIBLE:View.GONE);
			// The collection row follows isCollection, but the amount text is written either way.
			tv_daishou_price_lay.setVisibility(bean.getWaybill().isIsCollection()?View.VISIBLE:View.GONE);
			tv_daishou_price.setText(bean.getWaybill().getCollectionAmount()+"元");
			tv_remark.setText(Utility.isNull(bean.getWaybill().getRemark())?"无备注":bean.getWaybill().getRemark());
			tv_pay_state.setText("");
			// If payWay matches none of the three models, tv_pay_type keeps whatever text it had
			// before.
			if (Utility.PriceModel.on_line.toString().equals(bean.getWaybill().getPayWay())) {
				tv_pay_type.setText("在线支付");
			}else if (Utility.PriceModel.consignor_pay.toString().equals(bean.getWaybill().getPayWay())) {
				tv_pay_type.setText("发货人付现");
			}else if (Utility.PriceModel.consignee_pay.toString().equals(bean.getWaybill().getPayWay())) {
				tv_pay_type.setText("收货人付现");
			}
			// orderbean was just set to bean, so this reads the same pay status. Anything other
			// than no_pay shows as paid.
			if (Utility.PayStatus.no_pay.toString().equals(orderbean.getPayStatus())) {
				tv_pay_state.setText("未支付");
			}else {
				tv_pay_state.setText("已支付");
			}
			if (bean.getWaybill().getVehicleType()!=null) {
				tv_car_type.setText(bean.getWaybill().getVehicleType().getName());
				// Without a picture name the bundled car icon is used; otherwise finalBitmap loads
				// host_url + "file/" + picture.
				if (Utility.isNull(bean.getWaybill().getVehicleType().getPicture())) {
					img_car.setImageResource(R.mipmap.icon_mainpage_car_mbc);
				}else {
					finalBitmap.display(img_car, getResources().getString(R.string.host_url)+"file/"+bean.getWaybill().getVehicleType().getPicture());
				}
				// All three segment rows are shown first, then hidden by rule count: 0 hides all,
				// 1 keeps the first, 2 keeps two and 3 keeps all. With more than three rules, no
				// branch matches and all three rows keep their earlier text.
				car_price_1_lay.setVisibility(View.VISIBLE);
				car_price_2_lay.setVisibility(View.VISIBLE);
				car_price_3_lay.setVisibility(View.VISIBLE);
				List<OrderDetailParserBean.WaybillBean.VehicleTypeBean.PriceTimeRuleBean.PriceMileageRuleBean> rules=bean.getWaybill().getVehicleType().getPriceTimeRule().getPriceMileageRule();
				if (rules.size()==0) {
					car_price_1_lay.setVisibility(View.GONE);
					car_price_2_lay.setVisibility(View.GONE);
					car_price_3_lay.setVisibility(View.GONE);
				}else if (rules.size()==1) {
					//第一段
					tv_car_price_1.setText(rules.get(0).getPricePreKilometre()+"元");
					//隐藏其余分段
					car_price_2_lay.setVisibility(View.GONE);
					car_price_3_lay.setVisibility(View.GONE);
				}else if (rules.size()==2) {
					// The first segment is labelled only in 元; the later segments are labelled as
					// 元 per kilometre.
					tv_car_price_1.setText(rules.get(0).getPricePreKilometre()+"元");
					tv_car_price_2.setText(rules.get(1).getPricePreKilometre()+"元/公里");
					car_price_3_lay.setVisibility(View.GONE);
				}else if (rules.size()==3) {
					tv_car_price_1.setText(rules.get(0).getPricePreKilometre()+"元");
					tv_car_price_2.setText(rules.get(1).getPricePreKilometre()+"元/公里");
					tv_car_price_3.setText(rules.get(2).getPricePreKilometre()+"元/公里");
				}
			}
		}
		// With no driver both fields show "--"; with a driver the plate number comes from the
		// driver's vehicle.
		if (bean.getDriver()==null) {
			tv_driver_name.setText("--");
			tv_driver_platename.setText("--");
		}else {
			tv_driver_name.setText(bean.getDriver().getRealName());
			tv_driver_platename.setText(bean.getDriver().getVehicle().getPlateNumber());
		}
		// By default both buttons are selected; the inviting, completed and closed branches below
		// deselect them.
		btn_call.setSelected(true);
		btn_location.setSelected(true);
		
		// The pay button is cleared first. Only underway, signing and completed call showPayButton
		// again, and that shows it only for an unpaid waybill with a transport order.
		dismissPayButton();
		// 按运单状态（inviting,todepart,underway,signing,completed,closed）设置底部按钮
		Logger.I("wshy", "bean.getLogisticsState() : "+bean.getLogisticsState());
		// Exactly one branch matches a known state. A state outside the six still gets the cleared
		// listeners and the default selection.
		if (Utility.OrderState.inviting.toString().equals(bean.getLogisticsState())) {
			btn_call.setSelected(false);
			btn_commit.setSelected(true);
			btn_location.setSelected(false);
			btn_commit.setOnClickListener(this);
			btn_commit.setText("撤销");
		}else if (Utility.OrderState.todepart.toString().equals(bean.getLogisticsState())) {
			btn_commit.setSelected(true);
			btn_commit.setOnClickListener(this);
			btn_call.setSelected(true);
			btn_location.setSelected(true);
			btn_location.setOnClickListener(this);
			btn_call.setOnClickListener(this);
			btn_commit.setText("确认发车");
			
		}else if (Utility.OrderState.underway.toString().equals(bean.getLogisticsState())) {
			btn_commit.setSelected(false);
			btn_call.setSelected(true);
			btn_location.setSelected(true);
			btn_location.setOnClickListener(this);
			btn_call.setOnClickListener(this);
			btn_commit.setText("等待司机提交签收");
			showPayButton();
		}else if (Utility.OrderState.signing.toString().equals(bean.getLogisticsState())) {
			// The outer showPayButton is followed by the inner check, so the button stays only for
			// online payment with no_pay status. Otherwise it is dismissed.
			btn_commit.setText("查看签收信息");
			//有可能要付款
			showPayButton();
			//在线支付且未付款时才显示付款按钮
			if (Utility.PriceModel.on_line.toString().equals(bean.getWaybill().getPayWay())
					&&Utility.PayStatus.no_pay.toString().equals(bean.getPayStatus())) {
				btn_commit.setText("查看签收信息");
				showPayButton();
			}else {
				btn_commit.setText("查看签收信息");
				dismissPayButton();
			}
			btn_commit.setSelected(true);
			btn_commit.setOnClickListener(this);
			btn_call.setSelected(true);
			btn_location.setSelected(true);
			btn_location.setOnClickListener(this);
			btn_call.setOnClickListener(this);
		}else if (Utility.OrderState.completed.toString().equals(bean.getLogisticsState())) {
			// Completed and closed re-attach no listeners, so the commit, call and location
			// buttons do nothing when tapped.
			btn_call.setSelected(false);
			btn_commit.setSelected(false);
			btn_location.setSelected(false);
			btn_commit.setText("运单已完成");
			showPayButton();
		}else if (Utility.OrderState.closed.toString().equals(bean.getLogisticsState())) {
			btn_call.setSelected(false);
			btn_commit.setSelected(false);
			btn_location.setSelected(false);
			btn_commit.setText("运单已关闭");
			// The close-reason area appears only here, with "--" when the waybill has no reason.
			colse_lay.setVisibility(View.VISIBLE);
			Logger.I("wshy", "bean.getWaybill().getCloseReason() : "+bean.getWaybill().getCloseReason());
			tv_close.setVisibility(View.VISIBLE);
			if (Utility.isNotNull(bean.getWaybill().getCloseReason())) {
				tv_close.setText(bean.getWaybill().getCloseReason());
			}else {
				tv_close.setText("--");
			}
		}
		// The content is revealed only after every field and button has been set for the current
		// state.
		bottom_lay.setVisibility(View.VISIBLE);
		content_lay.setVisibility(View.VISIBLE);
	}
}
/**
 * 显示付款按钮
 */
void showPayButton() {
	if (orderbean==null||orderbean.getTransportOrder()==null) {
		return;
	}
	Logger.I("wshy", "支付状态："+orderbean.getPayStatus());
	if (Utility.PayStatus.no_pay.toString().equals(orderbean.getPayStatus())) {
		showRightTv("付款", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(OrderDetailActivity.this, PayActivity.class).putExtra("id",orderbean.getTransportOrder().getId()+""), 1002);
			}
		});
	}else {
		dismissPayButton();
	}
}
/**
 * 付款按钮消失
 */
void dismissPayButton() {
	// Calling showRightTv with empty text and a null listener removes the pay action from the
	// title bar.
	showRightTv("", null);
}
/**
 * 确认发车
 */
private void orderDepart(){
	try {
		if (orderbean!=null) {
			RequestBean bean=new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setRequestUrl("api/waybill/"+orderbean.getTransportOrder().getId()+"/depart");
			bean.setHttpType(3);
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode, BaseParserBean parserObject, String json) {
					if (statusCode == 200) {
						showToastShort("确认发车成功");
						OrderActivity.isRefresh=true;
						getData();
					} else {
						Utility.judgeStatusCode(OrderDetailActivity.this,statusCode,json);
					}
				}
			},false);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
/**
 * 撤销运单
 * @param str 撤销原因
 */
private void orderCancel(String str){
	try {
		if (orderbean!=null) {
			RequestBean bean=new RequestBean();
			bean.setContext(this);
			LinkedHashMap<String, Object> map=new LinkedHashMap<String, Object>();
			bean.setRequestDataMap(map);
			bean.setRequestUrl("api/waybill/cancel/"+orderbean.getWaybill().getId()+"?closeReason="+str);
			bean.setHttpType(3);
			bean.setNeedEncrypting(false);
			bean.setNeedSetCookie(true);
			serverDataManager.getDataFromServer(bean, new DataCallback<BaseParserBean>() {
				@Override
				public void processData(int statusCode, BaseParserBean parserObject, String json) {
					if (statusCode == 200) {
						OrderActivity.isRefresh=true;
						showToastShort("撤销成功");
						myRequestLocation();
						getData();
					} else {
						Utility.judgeStatusCode(OrderDetailActivity.this,statusCode,json);
					}
				}
			},false);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

}
