/*
 * Feeds a ListView of drivers, one row per MyDriverParserBean, showing name, plate, a work-state
 * icon and the straight-line distance from the device's current location. Callers append pages
 * with setData, which also stores the search text that getView colours red in the plate and name,
 * and clearData empties the list. One OnClickListener, if given, is shared by the phone, commit
 * and location buttons of every row, and each button carries its row position as a tag so the
 * listener can fetch the bean with getItem.
 */
package com.lornera.chenjunwuliu.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.LocationSearchBean;
import com.lornera.chenjunwuliu.domain.MyDriverParserBean;

import java.util.ArrayList;
import java.util.List;

public class MyDriverManagerAdapter extends BaseAdapter{
	private Context context;
	private List<MyDriverParserBean> beans;
	/**
	 * Optional; it stays null with the one-argument constructor, and then the row buttons get no
	 * listener.
	 */
	private OnClickListener click;
	ViewHolder holder;
	/**
	 * Last search text passed to setData; null or empty turns highlighting off.
	 */
	private String searchStr;
	
	public MyDriverManagerAdapter(Context context,OnClickListener click) {
		this.context = context;
		this.click = click;
		beans=new ArrayList<>();
	}
	
	public MyDriverManagerAdapter(Context context) {
		this.context = context;
		beans=new ArrayList<>();
	}
	
	/**
	 * Appends rather than replaces, so a fresh result needs clearData first; the new search text
	 * applies to every row, old and new, on the next redraw.
	 */
	public void setData(List<MyDriverParserBean> beans,String str){
		if(this.beans!=null){
			this.searchStr=str;
			this.beans.addAll(beans);
			this.notifyDataSetChanged();
		}
	}
	
	public List<MyDriverParserBean> getData(){
			return beans;
	}
	
	/**
	 * Does not notify the list view, so the change shows on the next setData or redraw.
	 */
	public void clearData(){
		if(beans!=null){
			beans.clear();
		}
	}
	
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public MyDriverParserBean getItem(int index) {
		return beans.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.item_mydriver_manager, null);
			holder=new ViewHolder();
			holder.button_lay=(LinearLayout) convertView.findViewById(R.id.button_lay);
			holder.item_driver_phone=(LinearLayout) convertView.findViewById(R.id.item_driver_phone);
			holder.item_driver_commit=(LinearLayout) convertView.findViewById(R.id.item_driver_commit);
			holder.item_name=(TextView) convertView.findViewById(R.id.item_name);
			holder.item_platenumber=(TextView) convertView.findViewById(R.id.item_platenumber);
			holder.item_length=(TextView) convertView.findViewById(R.id.item_length);
			holder.item_state=(ImageView) convertView.findViewById(R.id.item_state);
			holder.item_driver_location=(LinearLayout) convertView.findViewById(R.id.item_driver_location);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Set on every call, not only on inflation, because a recycled row must carry its new
		// position for the click listener.
		holder.item_driver_phone.setTag(position);
		holder.item_driver_location.setTag(position);
		holder.item_driver_commit.setTag(position);
		MyDriverParserBean bean=getItem(position);
		holder.item_name.setText(bean.getRealName());
		holder.item_platenumber.setText("车牌："+bean.getPlateNumber());
		LocationSearchBean bean1=Utility.getCurrentLocation(context);
		// Both points need a positive latitude and longitude; a zero coordinate counts as unknown
		// and shows the no-location text.
		if(bean1!=null&&bean1.getLat()>0&&bean1.getLng()>0&&bean.getLat()>0&&bean.getLng()>0){
			double length=DistanceUtil.getDistance(new LatLng(bean1.getLat(), bean1.getLng()), new LatLng(bean.getLat(), bean.getLng()));
			// Above 1000 metres the distance shows in kilometres with one decimal, e.g. 2345
			// becomes 2.3; 850 shows 850.0 with the metre unit, and exactly 1000 stays in metres.
			if(length>1000){
				holder.item_length.setText("距离："+String.format("%.1f", length/1000)+"公里");
			}else{
				holder.item_length.setText("距离："+String.format("%.1f", length)+"米");
			}
		}else{
			holder.item_length.setText("无位置信息");
		}
		if(click!=null){
			holder.item_driver_phone.setOnClickListener(click);
			holder.item_driver_commit.setOnClickListener(click);
			holder.item_driver_location.setOnClickListener(click);
		}else{
			holder.item_driver_phone.setOnClickListener(null);
			holder.item_driver_commit.setOnClickListener(null);
			holder.item_driver_location.setOnClickListener(null);
		}
		if("free".equals(bean.getWorkState())){
			holder.item_state.setImageResource(R.mipmap.icon_car_state_free);
		}else{
			holder.item_state.setImageResource(R.mipmap.icon_car_state_busy);
		}
		// The plate search is upper-cased while the name is matched as typed, and only the first
		// match in each text is coloured. With the three-character label before plate AB123 and
		// search b1, B1 sits at index 4, so indices 4 to 6 turn red.
		if(searchStr!=null&&!"".equals(searchStr)){
			if(holder.item_platenumber.getText().toString().contains(searchStr.toUpperCase())){
				SpannableStringBuilder builder=new SpannableStringBuilder(holder.item_platenumber.getText());
				builder.setSpan(new ForegroundColorSpan(Color.RED),
						holder.item_platenumber.getText().toString().indexOf(searchStr.toUpperCase()),
						holder.item_platenumber.getText().toString().indexOf(searchStr.toUpperCase())+searchStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.item_platenumber.setText(builder);
			}
			if(holder.item_name.getText().toString().contains(searchStr)){
				SpannableStringBuilder builder=new SpannableStringBuilder(holder.item_name.getText());
				builder.setSpan(new ForegroundColorSpan(Color.RED),
						holder.item_name.getText().toString().indexOf(searchStr),
						holder.item_name.getText().toString().indexOf(searchStr)+searchStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.item_name.setText(builder);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views in the row's tag so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder{
		TextView item_length,item_name,item_platenumber;
		LinearLayout item_driver_location,button_lay,item_driver_phone,item_driver_commit;
		ImageView item_state;
	}

}
