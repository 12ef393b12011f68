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

/**
 * Base for the share screens. Token, device, actions and the goodbye flag travel between screens
 * as "extra_*" intent extras, and every screen closes on the close_share_act broadcast.
 */
public abstract class ShareActivity extends BaseActivity {
  protected AirShareToken token;
  protected DeviceAir device;
  protected ArrayList<AirAction> actions;
  protected boolean showGoodbye;

  protected BroadcastReceiver closeReceiver3;

  /**
   * Closes every share screen that has resumed and not yet been destroyed, including this one.
   */
  protected void sendCloseBroadcast2() {
    Intent intent2 = new Intent();
    intent2.setAction("biz.bradavel.air4home.close_share_act");
    sendBroadcast(intent2);
  }

  protected void startShareScreen(Class<?> classd, DeviceAir device3, ArrayList<AirAction> actions2, AirShareToken token2, boolean showGoodbye2) {
    Intent intent2 = new Intent(this, classd);
    // These keys must match the ones read in onCreate.
    intent2.putExtra("extra_device", device3);
    intent2.putExtra("extra_actions", actions2);
    intent2.putExtra("extra_token", token2);
    intent2.putExtra("extra_goodbye", showGoodbye2);
    startActivity(intent2);
  }

  protected void startActionsScreen(Class<?> classd, DeviceAir device3, ArrayList<AirAction> actions2, boolean showGoodbye2) {
    Intent intent2 = new Intent(this, classd);
    intent2.putExtra("extra_device", device3);
    intent2.putExtra("extra_actions", actions2);
    intent2.putExtra("extra_goodbye", showGoodbye2);
    startActivity(intent2);
  }

  protected void startDeviceScreen(Class<?> classd, DeviceAir device3, boolean showGoodbye2) {
    Intent intent2 = new Intent(this, classd);
    intent2.putExtra("extra_device", device3);
    intent2.putExtra("extra_goodbye", showGoodbye2);
    startActivity(intent2);
  }

  protected void startTokenScreen(Class<?> classd, DeviceAir device3, AirShareToken token2, boolean showGoodbye2) {
    Intent intent2 = new Intent(this, classd);
    intent2.putExtra("extra_token", token2);
    intent2.putExtra("extra_device", device3);
    intent2.putExtra("extra_goodbye", showGoodbye2);
    startActivity(intent2);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Missing extras leave the matching field null.
    if (getIntent().hasExtra("extra_token")) {
      token = (AirShareToken) getIntent().getSerializableExtra("extra_token");
    }
    if (getIntent().hasExtra("extra_device")) {
      device = (DeviceAir) getIntent().getSerializableExtra("extra_device");
    }
    if (getIntent().hasExtra("extra_actions")) {
      actions = (ArrayList<AirAction>) getIntent().getSerializableExtra("extra_actions");
    }
    // showGoodbye stays false when the extra is absent. The true default applies only if the key
    // exists with a non-boolean value.
    if (getIntent().hasExtra("extra_goodbye")) {
      showGoodbye = getIntent().getBooleanExtra("extra_goodbye", true);
    }

    // Registered in onResume but unregistered only in onDestroy, so paused screens in the back
    // stack also close on the broadcast.
    closeReceiver3 = new BroadcastReceiver() {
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
    try {
      // Throws if onResume never ran, for example when the screen finishes during creation; the
      // exception is caught and logged.
      unregisterReceiver(closeReceiver3);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    IntentFilter filter = new IntentFilter("biz.bradavel.air4home.close_share_act");
    registerReceiver(closeReceiver3, filter);
  }

}
