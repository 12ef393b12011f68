/*
 * Base screen for the share flow. It passes a device, an action list, a share token and a goodbye
 * flag from screen to screen as intent extras, and lets any screen close all open share screens at
 * once. The start methods pack these values under fixed extra keys, and onCreate unpacks the same
 * keys into the protected fields, so a subclass can read them after calling super.onCreate. Each
 * screen registers closeReceiver for the close action in onResume and drops it in onDestroy, and
 * sendCloseBroadcast fires that action.
 */
package biz.bradavel.air4home.and.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.BaseActivity;

import java.util.ArrayList;

public abstract class ShareActivity extends BaseActivity {
  protected AirShareToken token;
  protected DeviceAir device;
  protected ArrayList<AirAction> actions;
  protected boolean showGoodbye;

  protected BroadcastReceiver closeReceiver;

  /**
   * Every ShareActivity whose receiver is registered when the broadcast is delivered finishes,
   * which can include the sender itself.
   */
  protected void sendCloseBroadcast() {
    Intent intent = new Intent();
    intent.setAction("biz.bradavel.air4home.close_share_act");
    sendBroadcast(intent);
  }

  /**
   * The four start methods differ only in which extras they put, and their keys must match the
   * ones onCreate reads.
   */
  protected void startShareScreen(Class<?> activityClass, DeviceAir device, ArrayList<AirAction> actions, AirShareToken token, boolean showGoodbye) {
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("extra_device", device);
    intent.putExtra("extra_actions", actions);
    intent.putExtra("extra_token", token);
    intent.putExtra("extra_goodbye", showGoodbye);
    startActivity(intent);
  }

  protected void startActionsScreen(Class<?> activityClass, DeviceAir device, ArrayList<AirAction> actions, boolean showGoodbye) {
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("extra_device", device);
    intent.putExtra("extra_actions", actions);
    intent.putExtra("extra_goodbye", showGoodbye);
    startActivity(intent);
  }

  protected void startDeviceScreen(Class<?> activityClass, DeviceAir device, boolean showGoodbye) {
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("extra_device", device);
    intent.putExtra("extra_goodbye", showGoodbye);
    startActivity(intent);
  }

  protected void startTokenScreen(Class<?> activityClass, DeviceAir device, AirShareToken token, boolean showGoodbye) {
    Intent intent = new Intent(this, activityClass);
    intent.putExtra("extra_token", token);
    intent.putExtra("extra_device", device);
    intent.putExtra("extra_goodbye", showGoodbye);
    startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Each field is set only when its extra is present, so a field whose extra was never put keeps
    // its default of null or false.
    if (getIntent().hasExtra("extra_token")) {
      token = (AirShareToken) getIntent().getSerializableExtra("extra_token");
    }
    if (getIntent().hasExtra("extra_device")) {
      device = (DeviceAir) getIntent().getSerializableExtra("extra_device");
    }
    if (getIntent().hasExtra("extra_actions")) {
      actions = (ArrayList<AirAction>) getIntent().getSerializableExtra("extra_actions");
    }
    // The default of true is never used because the key is already known to be present; when the
    // extra is absent, showGoodbye stays false.
    if (getIntent().hasExtra("extra_goodbye")) {
      showGoodbye = getIntent().getBooleanExtra("extra_goodbye", true);
    }

    // The receiver is created here but registered only in onResume, so the screen reacts to close
    // broadcasts from its first resume on.
    closeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        try {
          finish();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }


  @Override
  protected void onDestroy() {
    // The catch covers a receiver that was never registered, such as a screen destroyed before its
    // first onResume, where unregisterReceiver throws IllegalArgumentException.
    try {
      unregisterReceiver(closeReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    IntentFilter filter = new IntentFilter("biz.bradavel.air4home.close_share_act");
    registerReceiver(closeReceiver, filter);
  }

}
