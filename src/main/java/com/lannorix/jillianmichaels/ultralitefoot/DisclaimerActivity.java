package com.lannorix.jillianmichaels.ultralitefoot;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the health disclaimer a routine needs before it starts. Accept returns RESULT_OK and the
 * caller continues; decline or back returns RESULT_CANCELED and nothing starts.
 */
public class DisclaimerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);

        findViewById(R.id.disclaimer_accept_btn).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });

        findViewById(R.id.disclaimer_decline_btn).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }
}
