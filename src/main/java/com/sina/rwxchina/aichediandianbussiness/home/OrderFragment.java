/*
 * Order tab holding two child list fragments in one container, with one visible at a time. The two
 * tab labels swap them with show/hide rather than replace, so each list keeps its state. A search
 * by order number is sent to both lists at once.
 */
package com.sina.rwxchina.aichediandianbussiness.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.Order.CarriedoutFragment;
import com.sina.rwxchina.aichediandianbussiness.Order.CompleteFragment;
import com.sina.rwxchina.aichediandianbussiness.R;

/**
 * 订单页：进行中、已完成两个列表，可按订单编号搜索
 */
public class OrderFragment extends Fragment implements View.OnClickListener {
    /**
     * Static reference to the most recently created instance, set in onCreateView, so other code
     * can reach this fragment.
     */
    public static OrderFragment activity;
    private CarriedoutFragment carriedoutFragment = new CarriedoutFragment();
    private CompleteFragment completeFragment = new CompleteFragment();
    private EditText etSearch;
    private TextView tvDoing, tvComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this;
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        etSearch = (EditText) view.findViewById(R.id.fragment_order_search);
        tvDoing = (TextView) view.findViewById(R.id.fragment_order_doing);
        tvComplete = (TextView) view.findViewById(R.id.fragment_order_complete);
        view.findViewById(R.id.fragment_order_search_btn).setOnClickListener(this);
        tvDoing.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        // Both children go into the same container. The completed list is hidden at once so the
        // ongoing list shows first, matching the label selected below.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_order_content, carriedoutFragment)
                .add(R.id.fragment_order_content, completeFragment)
                .hide(completeFragment).commit();
        tvDoing.setSelected(true);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_order_search_btn:
                // Trimmed, so input made only of spaces counts as empty and shows the prompt
                // instead of searching.
                String orderSn = etSearch.getText().toString().trim();
                if (orderSn.equals("")) {
                    Toast.makeText(getActivity(), "请输入订单编号", Toast.LENGTH_SHORT).show();
                } else {
                    carriedoutFragment.update(orderSn);
                    // Both lists get the same number, so a match appears in whichever tab holds
                    // it, whichever tab is visible.
                    completeFragment.update(orderSn);
                }
                break;
            case R.id.fragment_order_doing:
            case R.id.fragment_order_complete:
                // For example, tapping the completed label sets doing to false: the completed
                // label becomes selected, completeFragment is shown and carriedoutFragment is
                // hidden.
                boolean doing = v.getId() == R.id.fragment_order_doing;
                tvDoing.setSelected(doing);
                tvComplete.setSelected(!doing);
                getChildFragmentManager().beginTransaction()
                        .show(doing ? carriedoutFragment : completeFragment)
                        .hide(doing ? completeFragment : carriedoutFragment).commit();
                break;
        }
    }
}
