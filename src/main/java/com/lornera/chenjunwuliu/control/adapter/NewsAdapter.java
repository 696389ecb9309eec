/*
 * Adapts a growing list of NewsParserBean items to ListView rows showing time, title, description
 * and a picture that FinalBitmap fetches from the server's file path. setData appends and
 * notifies, clearData empties without notifying, and getView reuses rows through a tagged
 * ViewHolder.
 */
package com.lornera.chenjunwuliu.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.NewsParserBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewsAdapter extends BaseAdapter{
	private Context context;
	private List<NewsParserBean> beans;
	private FinalBitmap fb;
	ViewHolder viewHolder=null;
	
	/**
	 * Leaves context, loader and list unset; the null checks in setData and clearData then skip
	 * their work.
	 */
	public NewsAdapter() {
	}
	
	public NewsAdapter(Context context) {
		this.context = context;
		fb=FinalBitmap.create(context);
		beans=new ArrayList<>();
	}
	
	public void setData(List<NewsParserBean> beans){
		if(this.beans!=null){
			this.beans.addAll(beans);
			this.notifyDataSetChanged();
		}
	}
	
	public List<NewsParserBean> getData(){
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
	public NewsParserBean getItem(int index) {
		return beans.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_news, null);
			convertView.setTag(viewHolder);
			viewHolder.item_time=(TextView) convertView.findViewById(R.id.item_time);
			viewHolder.item_pic=(ImageView) convertView.findViewById(R.id.item_pic);
			viewHolder.item_title=(TextView) convertView.findViewById(R.id.item_title);
			viewHolder.item_desc=(TextView) convertView.findViewById(R.id.item_des);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		NewsParserBean bean=getItem(position);
		// getTime is taken as epoch milliseconds and formatted with the shared Utility.sdf format.
		viewHolder.item_time.setText(Utility.sdf.format(new Date(bean.getTime())));
		viewHolder.item_title.setText(bean.getTitle());
		viewHolder.item_desc.setText(bean.getDescription());
		// The picture URL is the host_url string resource, then file/, then the bean's picture
		// name; FinalBitmap loads it into the view.
		fb.display(viewHolder.item_pic, context.getResources().getString(R.string.host_url)+"file/"+bean.getPicture());
		return convertView;
	}
	
	class ViewHolder{
		private TextView item_time,item_title,item_desc;
		private ImageView item_pic;
	}

}
