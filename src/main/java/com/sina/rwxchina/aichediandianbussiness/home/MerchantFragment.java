/*
 * Merchant home tab whose entry views all share one click handler. onCreateView wires every id in
 * ENTRIES to this fragment, and onClick maps the clicked id to the activity to open. Both
 * statistics entries open the same activity and differ only in the "type" extra they send.
 */
package com.sina.rwxchina.aichediandianbussiness.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.rwxchina.aichediandianbussiness.Merchant.StatisticsActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.TiXianActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.UpdateMerchantInformationActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.UpdatePasswordActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.WithdrawalsActivity;
import com.sina.rwxchina.aichediandianbussiness.R;

/**
 * 商家页：店铺信息、统计、密码、提现方式、资金明细的入口
 */
public class MerchantFragment extends Fragment implements View.OnClickListener {
    /**
     * Any entry view added to the layout needs its id here, or it gets no click listener.
     */
    private static final int[] ENTRIES = {R.id.fragment_merchant_information, R.id.fragment_merchant_consumption,
            R.id.fragment_merchant_reservation, R.id.fragment_merchant_password, R.id.fragment_merchant_withdrawals,
            R.id.fragment_merchant_fund};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant, container, false);
        for (int id : ENTRIES) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.fragment_merchant_information:
                intent.setClass(getActivity(), UpdateMerchantInformationActivity.class);
                break;
            case R.id.fragment_merchant_consumption:
            case R.id.fragment_merchant_reservation:
                intent.setClass(getActivity(), StatisticsActivity.class);
                // Sends "consumption" or "reservation"; StatisticsActivity treats any value other
                // than "reservation" as consumption.
                intent.putExtra("type", v.getId() == R.id.fragment_merchant_consumption ? "consumption" : "reservation");
                break;
            case R.id.fragment_merchant_password:
                intent.setClass(getActivity(), UpdatePasswordActivity.class);
                break;
            case R.id.fragment_merchant_withdrawals:
                intent.setClass(getActivity(), WithdrawalsActivity.class);
                break;
            // Any id not matched above opens TiXianActivity. Among ENTRIES that is only the fund
            // entry, but a new id added to ENTRIES without its own case would also land here.
            default:
                intent.setClass(getActivity(), TiXianActivity.class);
                break;
        }
        startActivity(intent);
    }
}
