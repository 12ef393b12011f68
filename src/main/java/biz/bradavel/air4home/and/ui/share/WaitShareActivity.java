/*
 * Screen that waits until the user has received a share and then hands off to MainActivity. On
 * each resume it takes one of two paths. It either resolves a share link through Firebase Dynamic
 * Links, reads the username, password and id from the link and accepts the share, or it listens
 * for the share-received broadcast and loads the stored shares at once. Accepting claims the share
 * when a session exists, and otherwise logs in and moves to profile completion. Each network step
 * shows a wait dialog that its success and error callbacks dismiss, and loadShares is where the
 * screen forwards to MainActivity and finishes.
 */
package biz.bradavel.air4home.and.ui.share;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.registration.CompleteProfileActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.List;

import ui.dialog.DialogHelper;

public class WaitShareActivity extends ShareActivity {
    /**
     * Each share-received broadcast reloads the share list, so a share that arrives while the
     * screen is in the foreground triggers the hand-off; the receiver is registered in the
     * non-link branch of onResume and dropped in onPause.
     */
    protected BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadShares();
        }
    };

    /**
     * Claims share id with the credentials from the link. A network error leaves the user here
     * with an info dialog. On success loadShares runs, which forwards to MainActivity once the
     * received list is non-empty.
     */
    protected void claimShare(String username, String password, int id) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.waitshare_loading_shares));

        NetworkController.get().claimShare(id, username, password, new NetworkController.OnNetworkListener() {
            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(WaitShareActivity.this, getString(R.string.waitshare_network_error), null);
            }

            @Override
            public void onSuccess() {
                dialog.dismiss();
                loadShares();
            }
        });

    }

    /**
     * Finishing here takes the waiting screen off the back stack, so going back from profile
     * completion does not return to it.
     */
    protected void openCompleteProfile() {
        Intent intent = new Intent(WaitShareActivity.this, CompleteProfileActivity.class);
        WaitShareActivity.this.startActivity(intent);
        WaitShareActivity.this.finish();
    }

    /**
     * Called from onResume, from each share-received broadcast and after a successful claim, so
     * several loads can run one after another, each with its own wait dialog.
     */
    protected void loadShares() {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.waitshare_loading_shares));
        ShareOperations.loadReceivedShares(this, new ShareOperations.SharesLoadListener() {
            @Override
            public void onSharesLoaded(List<CloudShare> receivedShares, List<CloudShare> sharesToDelete) {
                dialog.dismiss();
                // Only the received list decides the hand-off; the shares to delete are ignored.
                // With none stored, the screen stays open and waits for the next broadcast.
                if (receivedShares == null || receivedShares.isEmpty()) {
                    return;
                }
                // The SHARE_RECEIVED flag travels with the intent, and finishing keeps this screen
                // off the back stack.
                Intent intent = new Intent(WaitShareActivity.this, MainActivity.class);
                intent.putExtra("SHARE_RECEIVED", true);
                WaitShareActivity.this.startActivity(intent);
                WaitShareActivity.this.finish();
            }

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(WaitShareActivity.this, getString(R.string.waitshare_network_error), null);
            }
        });
    }

    /**
     * Logs in with the credentials from the link. A true result opens profile completion and
     * finishes this screen, and this path does not call claimShare. A false result shows the
     * wrong-token dialog and keeps the screen open.
     */
    protected void loginWithToken(String username, String password) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.waitshare_loading_shares));
        NetworkController.get().login(this, username, password, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();
                if (result) {
                    openCompleteProfile();
                } else {
                    DialogHelper.showInfoDialog(WaitShareActivity.this, getString(R.string.waitshare_wrong_token), null);
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(WaitShareActivity.this, getString(R.string.waitshare_network_error), null);
            }
        });

    }

    /**
     * The path is chosen from the session state at the moment the link is resolved.
     */
    protected void acceptShare(String username, String password, int id) {
        if (UserSession.getInstance().isLoggedIn()) {
            claimShare(username, password, id);
        } else {
            loginWithToken(username, password);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 124, any result other than RESULT_OK closes the screen.
        if (requestCode == 124 && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_share);
        setTitle(getString(R.string.waitshare_title));

        showUpButton();

        // The registered-user line appears only with an active session, and its message is a
        // format string filled with the current username.
        if (UserSession.getInstance().isLoggedIn()) {
            String message = getString(R.string.waitshare_message_registered);
            TextView textView = (TextView) findViewById(R.id.waitshare_registered_textview);
            message = String.format(message, UserSession.getInstance().getUser().getUsername());
            textView.setText(message);
        } else {
            findViewById(R.id.waitshare_registered_textview).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The empty catch matters when onResume took the share-link branch: shareReceiver was
        // never registered, so unregisterReceiver throws IllegalArgumentException, which is
        // swallowed here.
        try {
            unregisterReceiver(shareReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // This check runs on every resume, so the link in the intent is resolved again each time
        // the screen returns to the foreground.
        if (isShareLink()) {
            final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.inserttoken_loading));
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            dialog.dismiss();
                            try {
                                // Get the deep link
                                Uri deepLink = pendingDynamicLinkData.getLink();

                                String username = deepLink.getQueryParameter("u");
                                String password = deepLink.getQueryParameter("p");
                                // A missing or non-numeric i makes parseInt throw
                                // NumberFormatException, and absent link data throws
                                // NullPointerException; both land in the catch below.
                                int id = Integer.parseInt(deepLink.getQueryParameter("i"));

                                acceptShare(username, password, id);

                            } catch (Exception e) {
                                // Any parsing failure shows the wrong-token dialog, and its button
                                // closes the screen.
                                DialogHelper.showInfoDialog(WaitShareActivity.this, getString(R.string.waitshare_wrong_token), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        return;
                                    }
                                });
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            dialog.dismiss();
                            // A failed link lookup is handled like a bad token and also ends by
                            // finishing the screen.
                            DialogHelper.showInfoDialog(WaitShareActivity.this, getString(R.string.waitshare_wrong_token), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    return;
                                }
                            });
                        }
                    });
        } else {
            // The receiver is registered before loadShares, so a share broadcast that arrives
            // during the load starts another reload.
            IntentFilter filter = new IntentFilter("biz.bradavel.air4home.share_received");
            registerReceiver(shareReceiver, filter);
            loadShares();
        }
    }

    /**
     * True when the intent carries a data URI whose text contains air4home anywhere, not only in
     * the host; an intent without data always takes the waiting branch.
     */
    protected boolean isShareLink() {
        return getIntent().getData() != null && getIntent().getData().toString().contains("air4home");
    }

}
