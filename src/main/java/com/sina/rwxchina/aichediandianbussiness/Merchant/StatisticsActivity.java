/*
 * Hosts one statistics fragment chosen by the "type" extra. "reservation" picks the reservation
 * fragment and title; any other value, or no extra, picks consumption.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.sina.rwxchina.aichediandianbussiness.R;

/**
 * 显示消费统计（type 为 "consumption"）或预约统计（"reservation"）
 */
public class StatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        boolean reservation = "reservation".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.activity_statistics_title)).setText(reservation ? "预约统计" : "消费统计");
        findViewById(R.id.activity_statistics_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // earlier fragment and adding again would stack a second copy in the same container.
        if (savedInstanceState == null) {
            Fragment fragment = reservation ? new ReservationStatisticsFragment() : new ConsumptionStatisticsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_statistics_content, fragment).commit();
        }
    }
}
