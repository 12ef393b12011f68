/*
 * Offers a choice for an account that has expired: keep it through keepAlive or delete it through
 * removeUser. Keeping closes the screen after any successful reply. Deleting unsubscribes the
 * user's topic and clears the session on success. It then removes every stored Air4HomePro device,
 * keeps devices of other types, and closes the screen. Each failure dismisses the wait dialog and
 * shows a connection message, leaving the choice open.
 */
package biz.bradavel.air4home.and.ui.registration;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.TopicSubscriber;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.BaseActivity;
import ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class ExpirationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiration);
        setTitle(R.string.expiration_title);

        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keepAccount();
            }
        });

        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccount();
            }
        });
    }

    protected void keepAccount() {
        // Reuses the profile-completion strings for both the wait message and the error text.
        final Dialog dialog = DialogHelper.showWaitDialog(ExpirationActivity.this, getString(R.string.completeprofile_loading));
        NetworkController.get().keepAlive(new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(ExpirationActivity.this, getString(R.string.completeprofile_error_connection), null);
            }

            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();
                finish();
            }
        });
    }

    protected void deleteAccount() {
        final Dialog dialog = DialogHelper.showWaitDialog(ExpirationActivity.this, getString(R.string.completeprofile_loading));
        NetworkController.get().removeUser(new NetworkController.OnNetworkListener() {
            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(ExpirationActivity.this, getString(R.string.completeprofile_error_connection), null);
            }

            @Override
            public void onSuccess() {
                // The user ID must be read before clearUser runs, because the session is cleared
                // right after.
                TopicSubscriber.unsubscribeUserTopic(UserSession.getInstance().getUser().getId());
                UserSession.getInstance().clearUser();

                List<DeviceAir> devices = DeviceStore.get().getDevices();
                // Matching devices are gathered into a separate list first and removed in a second
                // loop. That way remove is never called while the getDevices list is being
                // iterated.
                List<DeviceAir> deviceList = new ArrayList<>();

                for (DeviceAir deviceAir : devices) {
                    // Only Air4HomePro devices are removed, so devices of any other type stay in
                    // the store.
                    if (deviceAir.getDeviceType() == DeviceType.Air4HomePro) {
                        deviceList.add(deviceAir);
                    }
                }

                for (DeviceAir deviceAir : deviceList) {
                    DeviceStore.get().remove(ExpirationActivity.this, deviceAir);
                }

                // The dialog is dismissed only after the session and local device cleanup are
                // done.
                dialog.dismiss();
                finish();
            }
        });
    }
}
