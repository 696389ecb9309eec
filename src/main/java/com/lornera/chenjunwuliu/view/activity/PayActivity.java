/*
 * Shows the transport order number passed in the "id" extra and tries to pay it when the pay
 * button is tapped. Billing.pay decides the outcome. On true the screen closes with RESULT_OK. On
 * false it stays open and marks the order as unfinished.
 */
package com.lornera.chenjunwuliu.view.activity;

import android.view.View;
import android.widget.TextView;

import com.billing.Billing;
import com.lornera.chenjunwuliu.R;
import com.lornera.chenjunwuliu.view.activity.main.BaseActivity;

/**
 * 付款：extra "id" 为运输订单号，支付成功后 RESULT_OK 返回，详情页据此刷新
 */
public class PayActivity extends BaseActivity {
    private TextView pay_info;
    private String id;

    @Override
    protected void initView() {
        // initData writes into pay_info, so the base class must call initView before initData.
        setContentView(R.layout.activity_pay);
        pay_info = $(R.id.pay_info);
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackBtn();
        setTitle("付款");
        id = getIntent().getStringExtra("id");
        pay_info.setText("订单号：" + id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay:
                // Each tap is a fresh attempt with the same id, so the user can retry from the
                // same screen. On failure the info text is rebuilt from the id rather than
                // appended, so repeated failures show the note only once.
                if (Billing.pay(this, id)) {
                    showToastShort("支付成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    pay_info.setText("订单号：" + id + "\n支付未完成");
                    showToastShort("支付未完成");
                }
                break;
        }
    }
}
