/*
 * Lets the user pick between two options: the buy layout opens SelectDeviceActivity, and the share
 * layout opens WaitShareActivity. The share path needs a logged-in user. Without one,
 * RegistrationActivity starts for a result under request code 352. onActivityResult then opens
 * WaitShareActivity only when registration returns RESULT_OK with the user_register_result extra.
 */
package biz.bradavel.air4home.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;
import biz.bradavel.air4home.and.ui.share.WaitShareActivity;

public class SharedOrNotActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 352: returning from the registration screen
        if (requestCode == 352) {
            // A cancelled registration, or a result without the extra or without data, leaves the
            // user on this screen.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("user_register_result")) {
                        Intent intent = new Intent(SharedOrNotActivity.this, WaitShareActivity.class);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_or_not);
        setTitle(getString(R.string.sharedornot_title));
        showUpButton();

        findViewById(R.id.sharedornot_buy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharedOrNotActivity.this, SelectDeviceActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.sharedornot_share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession us = UserSession.getInstance();
                // Login is checked at tap time, so a user who registered earlier goes straight to
                // WaitShareActivity without registering again.
                if (!us.isLoggedIn()) {
                    Intent intent = new Intent(SharedOrNotActivity.this, RegistrationActivity.class);
                    startActivityForResult(intent, 352);
                } else {
                    Intent intent = new Intent(SharedOrNotActivity.this, WaitShareActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
