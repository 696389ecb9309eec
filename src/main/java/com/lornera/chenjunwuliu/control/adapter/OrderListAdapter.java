/*
 * Adapts a growing list of OrderListParserBean orders to list rows showing publish time, origin
 * and destination city and address, vehicle type and discounted price. Orders are added by
 * setData, which appends and refreshes, and removed only by clearData, which does not refresh;
 * getView fills a reused row through the ViewHolder kept in its tag.
 */
package com.lornera.chenjunwuliu.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.OrderListParserBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter{
	private Context context;
	private List<OrderListParserBean> beans;
	ViewHolder viewHolder=null;
	
	/**
	 * Leaves context and list unset; the null checks in setData and clearData then skip their
	 * work.
	 */
	public OrderListAdapter() {
	}
	
	public OrderListAdapter(Context context) {
		this.context = context;
		beans=new ArrayList<>();
	}
	
	/**
	 * Appends to the current list, so replacing results needs clearData first.
	 */
	public void setData(List<OrderListParserBean> beans){
		if(this.beans!=null){
			this.beans.addAll(beans);
			this.notifyDataSetChanged();
		}
	}
	
	public List<OrderListParserBean> getData(){
		return beans;
	}
	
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
	public OrderListParserBean getItem(int index) {
		return beans.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an order if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order, null);
			convertView.setTag(viewHolder);
			viewHolder.item_time=(TextView) convertView.findViewById(R.id.item_time);
			viewHolder.item_from_city=(TextView) convertView.findViewById(R.id.item_from_city);
			viewHolder.item_from_address=(TextView) convertView.findViewById(R.id.item_from_address);
			viewHolder.item_to_city=(TextView) convertView.findViewById(R.id.item_to_city);
			viewHolder.item_to_address=(TextView) convertView.findViewById(R.id.item_to_address);
			viewHolder.item_car_type=(TextView) convertView.findViewById(R.id.item_car_type);
			viewHolder.item_car_price=(TextView) convertView.findViewById(R.id.item_price);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		OrderListParserBean bean=getItem(position);
		viewHolder.item_time.setText(Utility.sdf.format(new Date(bean.getPublishTime())));
		// Area codes are turned into city names by Utility.getCityFromCode, for both origin and
		// destination.
		viewHolder.item_from_city.setText(Utility.getCityFromCode(context, bean.getFromAreaCode()));
		viewHolder.item_from_address.setText(bean.getFromDetail());
		viewHolder.item_to_city.setText(Utility.getCityFromCode(context, bean.getToAreaCode()));
		viewHolder.item_to_address.setText(bean.getToDetail());
		viewHolder.item_car_type.setText(bean.getVehicleTypeName());
		// The price is shown in the string form of the value returned by getDiscountPrice,
		// followed by the yuan character as its unit, with no number formatting.
		viewHolder.item_car_price.setText(bean.getDiscountPrice()+"元");
		return convertView;
	}
	
	class ViewHolder{
		private TextView item_time,item_from_city,item_from_address,item_to_city,item_to_address,item_car_type,item_car_price;
	}

}
