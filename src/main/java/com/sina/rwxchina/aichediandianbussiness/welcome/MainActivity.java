/*
 * Bottom-tab host with four tab views. Each tab switches the content area to its fragment and
 * recolours the tab bar, and tab 0 is shown at start. A fragment is created only when its tab is
 * first chosen and added once into main_content. After that it is only hidden and shown, so it
 * keeps its state across switches. The order of TABS fixes which fragment each index builds.
 */
package com.sina.rwxchina.aichediandianbussiness.welcome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.home.CommodityFragment;
import com.sina.rwxchina.aichediandianbussiness.home.HomeFragment;
import com.sina.rwxchina.aichediandianbussiness.home.MerchantFragment;
import com.sina.rwxchina.aichediandianbussiness.home.OrderFragment;

/**
 * 主页：首页、商品、订单、商家四个标签
 */
public class MainActivity extends AppCompatActivity {
    private static final int[] TABS = {R.id.main_tab_home, R.id.main_tab_commodity, R.id.main_tab_order, R.id.main_tab_merchant};
    /**
     * Slot i holds tab i's fragment, or null until that tab is first chosen.
     */
    private final Fragment[] fragments = new Fragment[TABS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(index);
                    changeImgAndColor(index);
                }
            });
        }
        setFragment(0);
        changeImgAndColor(0);
    }

    /** 显示第 index 个标签的页面，其余隐藏 */
    public void setFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments[index] == null) {
            fragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new CommodityFragment()
                    : index == 2 ? new OrderFragment() : new MerchantFragment();
            // The fragment is added only when first created, and later selections reuse the same
            // instance.
            transaction.add(R.id.main_content, fragments[index]);
        }
        for (Fragment fragment : fragments) {
            // Skipping the chosen fragment lets one transaction hide every other created page and
            // show this one.
            if (fragment != null && fragment != fragments[index]) {
                transaction.hide(fragment);
            }
        }
        transaction.show(fragments[index]).commit();
    }

    /** 选中的标签图标高亮，文字变橙色 */
    public void changeImgAndColor(int index) {
        // Each tab must be a ViewGroup whose child 0 is the icon, highlighted through its selected
        // state, and whose child 1 is a TextView.
        for (int i = 0; i < TABS.length; i++) {
            ViewGroup tab = (ViewGroup) findViewById(TABS[i]);
            tab.getChildAt(0).setSelected(i == index);
            ((TextView) tab.getChildAt(1)).setTextColor(getResources().getColor(i == index ? R.color.tab_selected : R.color.tab_normal));
        }
    }
}
