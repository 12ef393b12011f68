/*
 * Lets the owner of an Air4HomePro device choose between sharing user access and admin access. The
 * user option continues to action selection, as for other device types. The admin option builds a
 * one-user Admin AirShareToken named from a string resource and sends it to
 * ShareProNewUserActivity, skipping the action and date steps.
 */
package biz.bradavel.air4home.and.ui.share;

import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirShareToken;

public class SelectUserTypeActivity extends ShareActivity {
    protected void createAdminToken() {
        AirShareToken shareToken = new AirShareToken(AirShareToken.ShareType.Admin, AirShareToken.generateId(), device.getSecurityData().getUserID(), device.getSerial());
        shareToken.setUsersMax(1);
        // The name is a fixed localized string rather than user input, since this path has no
        // naming screen.
        shareToken.setTokenName(getString(R.string.selectusertype_admin_name));
        shareToken.setTokenId(AirShareToken.generateId());
        startTokenScreen(ShareProNewUserActivity.class, device, shareToken, showGoodbye);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);
        setTitle(getString(R.string.selectusertype_title));
        showUpButton();

        findViewById(R.id.user_type_user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeviceScreen(SelectActionsActivity.class, device, showGoodbye);
            }
        });

        findViewById(R.id.user_type_admin_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAdminToken();
            }
        });
    }
}
