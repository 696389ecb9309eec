/*
 * Shows a feedback screen where the user picks one of four categories from a grid, types a message
 * and submits it, and it also fetches a customer-service number in the background. initData builds
 * one FeedBackBean per label in strs, so a bean's list position matches the same index in strs and
 * strs_en. The grid's click listener keeps at most one bean selected, and commit reads that index
 * back out of beans to choose the English mode value it sends. getCall runs once at startup and,
 * on success, adds a header button that dials the returned body.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.common.Utility;
import com.lornera.chenjunwuliu.domain.AboutOurParserBean;
import com.lornera.chenjunwuliu.domain.FeedBackBean;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;
import com.lornera.elementlib.control.listener.DataCallback;
import com.lornera.elementlib.domain.RequestBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 类描述： 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private EditText edt_feedback;
    private Button btn_commit;
    private GridView gridview;
    /**
     * Backing list for both the adapter and commit; it is filled once in initData, in the same
     * order as strs.
     */
    private List<FeedBackBean> beans = new ArrayList<FeedBackBean>();
    /**
     * Display labels (consultation, proposal, complaint, other); strs_en must keep the same length
     * and order, because commit indexes it with a position taken from beans.
     */
    private String[] strs = {"咨询", "建议", "投诉", "其他"};
    private String[] strs_en = {"consultation", "proposal", "complaint", "other"};

    /**
     * Shared by setAdapter and the item-click listener; it reads beans directly rather than
     * holding its own copy.
     */
    MyAdapter myAdapter = new MyAdapter();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        edt_feedback = (EditText) $(R.id.edt_feedback);
        btn_commit = (Button) $(R.id.btn_commit);
        gridview = (GridView) $(R.id.gridview);
        btn_commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn();
        for (int i = 0; i < strs.length; i++) {
            FeedBackBean b = new FeedBackBean();
            b.setName(strs[i]);
            b.setSelected(false);
            beans.add(b);
        }
        gridview.setAdapter(myAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every selection is cleared first, so exactly one item is selected after a tap;
                // tapping the selected item again keeps it selected rather than toggling it off.
                for (int i = 0; i < beans.size(); i++) {
                    beans.get(i).setSelected(false);
                }
                beans.get(position).setSelected(true);
                // Rebinds the grid so each item's label picks up its new selected flag.
                myAdapter.notifyDataSetChanged();
            }
        });
        setTitle("客服中心");
        getCall();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_commit: {
                // The text is trimmed, so input of only spaces reaches Utility.isNull as an empty
                // string.
                String str = edt_feedback.getText().toString().trim();
                if (Utility.isNull(str)) {
                    showToastShort("请输入内容");
                } else {
                    commit(str);
                }
                break;
            }
            default:
                break;
        }

    }

    private void commit(String str) {
        try {
            RequestBean bean = new RequestBean();

            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            // po stays -1 when no category was tapped; the loop keeps the last selected index, and
            // the click handler allows at most one.
            int po = -1;
            for (int i = 0; i < beans.size(); i++) {
                if (beans.get(i).isSelected()) {
                    po = i;
                }
            }
            // With no category chosen, mode is left out and only content is sent; tapping the
            // third cell (position 2) sends mode=complaint.
            if (po != -1) {
                map.put("mode", strs_en[po]);
            }
            map.put("content", str);
            bean.setRequestDataMap(map);
            bean.setContext(this);
            bean.setRequestUrl("api/feedback");
            bean.setNeedSetCookie(true);
            bean.setNeedEncrypting(false);
            bean.setHttpType(3);

            serverDataManager.getDataFromServer(bean, new DataCallback<AboutOurParserBean>() {
                @Override
                public void processData(int statusCode, AboutOurParserBean parserObject, String json) {
                    // Only status 200 shows success and closes the screen; any other code is
                    // passed to Utility.judgeStatusCode with the raw response.
                    if (statusCode == 200) {
                        showToastShort("提交成功");
                        finish();
                    } else if (!Utility.judgeStatusCode(FeedBackActivity.this, statusCode, json)) {
                    }
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over beans, in which each item's position doubles as its id.
     */
    class MyAdapter extends BaseAdapter {
        private TextView item_tv;

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call without reusing convertView, then the
            // bean's selected flag and name are copied onto the label.
            convertView = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.item_main_gridview_cartype, null);
            item_tv = (TextView) convertView.findViewById(R.id.item_main_gridview_cartype_tv);
            item_tv.setSelected(beans.get(position).isSelected());
            item_tv.setText(beans.get(position).getName());

            return convertView;
        }
    }

    /**
     * Fetches the customer-service number with a GET; the raw response body, not the parsed bean,
     * is what gets dialled.
     */
    private void getCall() {
        try {
            RequestBean bean = new RequestBean();
            bean.setContext(this);
            bean.setRequestUrl("api/customer-phone");
            bean.setNeedSetCookie(true);
            bean.setNeedEncrypting(false);
            bean.setHttpType(1);

            serverDataManager.getDataFromServerHttpGet(bean, new DataCallback<AboutOurParserBean>() {
                @Override
                public void processData(int statusCode, AboutOurParserBean parserObject,
                                        final String json) {
                    if (statusCode == 200) {

                        // The right header button is added only after a successful fetch, so a
                        // failed request leaves no call button.
                        showRightBtn(R.mipmap.icon_lvfriend_call, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // json is captured from the callback, and a null or empty body
                                // makes the button do nothing.
                                if (Utility.isNotNull(json)) {
                                    Utility.callPhone(FeedBackActivity.this, json);
                                }
                            }
                        });

                    } else if (!Utility.judgeStatusCode(FeedBackActivity.this, statusCode, json)) {
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
