/*
 * Creates a share for a person without an account and sends them an invitation link.
 * registerByAdmin first gets new credentials from the server, createShare then stores the
 * hex-encoded token under that username, and once the user closes the success dialog shareUserLink
 * builds a Firebase Dynamic Link carrying the credentials and share id and passes it to the system
 * share chooser. The device, the token and showGoodbye come from the ShareActivity base and are
 * read throughout. Other buttons hand the token on to ShareProExistingUserActivity or close the
 * sharing flow.
 */
package biz.bradavel.air4home.and.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.network.NetworkController;
import util.HexUtil;
import ui.dialog.DialogHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.joda.time.DateTime;

public class ShareProNewUserActivity extends ShareActivity {

    /**
     * Chains two network calls, and every outcome of either one dismisses the single loading
     * dialog before showing a result.
     */
    protected void registerNewUser(final String tokenName) {

        final Dialog loadingDialog = DialogHelper.showWaitDialog(this, getString(R.string.sharepronewuser_loading));

        NetworkController.get().registerByAdmin(new NetworkController.OnResultNetworkListener<NetworkController.DataRegistrationByAdmin>() {
            @Override
            public void onSuccess(final NetworkController.DataRegistrationByAdmin dataRegistrationByAdmin) {

                String tokenData;
                String user;
                DateTime startDate;
                int durationHours;
                int idDevice;
                int idAdmin;

                // Both branches assign a fresh token id and encode the token's bytes; they differ
                // only in the validity window, which for User shares comes from the token and for
                // every other type starts now.
                if (token.getShareType() == AirShareToken.ShareType.User) {
                    token.setTokenId(AirShareToken.generateId());
                    tokenData = HexUtil.encode(token.toByteArray());
                    user = tokenName;
                    startDate = token.getStartDate();
                    durationHours = token.getDurationHours();
                    idDevice = token.getTokenSerial();
                    idAdmin = token.getIdAdmin();
                } else {
                    token.setTokenId(AirShareToken.generateId());
                    tokenData = HexUtil.encode(token.toByteArray());
                    user = tokenName;
                    startDate = new DateTime();
                    // ten years
                    durationHours = 10 * 365 * 24;
                    idDevice = token.getTokenSerial();
                    idAdmin = token.getIdAdmin();
                }

                // The expiry is the start plus the duration; for a non-User share created now,
                // that is now plus 87,600 hours.
                NetworkController.get().createShare(dataRegistrationByAdmin.username, tokenData, user,
                        startDate.plusHours(durationHours), idAdmin, idDevice, showGoodbye, new NetworkController.OnResultNetworkListener<Integer>() {
                            @Override
                            public void onSuccess(final Integer idShare) {

                                loadingDialog.dismiss();

                                // The invitation link is built only after the user closes the
                                // success dialog, using the new share id and the credentials from
                                // registration.
                                DialogHelper.showInfoDialog(ShareProNewUserActivity.this, getString(R.string.sharepronewuser_share_success), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        shareUserLink(tokenName, idShare, device.getName(), dataRegistrationByAdmin.username, dataRegistrationByAdmin.password);
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                loadingDialog.dismiss();
                                DialogHelper.showInfoDialog(ShareProNewUserActivity.this, getString(R.string.shareproexistinguser_network_error), null);
                            }
                        });

            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
                DialogHelper.showInfoDialog(ShareProNewUserActivity.this, getString(R.string.shareproexistinguser_network_error), null);
            }
        });
    }

    protected void shareUserLink(String tokenName, int idShare, String deviceName, String username, String password) {
        final Dialog progressDialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));

        // Uri.encode escapes the username and password, so characters such as & or = cannot break
        // up the query's u, p and i parameters.
        String uri = "https://www.company.example/?u=" + Uri.encode(username) + "&p=" + Uri.encode(password) + "&i=" + idShare;

        DynamicLink.AndroidParameters.Builder paramsBuilder
                = new DynamicLink.AndroidParameters.Builder ("biz.bradavel.air4home.and");

        paramsBuilder.setMinimumVersion(1);

        DynamicLink.IosParameters.Builder iosBuilder
                = new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID");
        iosBuilder.setAppStoreId("YOUR_APP_STORE_ID");

        // Building the short link is asynchronous; the completion and failure listeners each
        // dismiss the progress dialog.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(uri))
                .setDynamicLinkDomain("air4home.applinks.example")
                .setAndroidParameters(paramsBuilder.build())
                .setIosParameters(iosBuilder.build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        progressDialog.dismiss();

                        // On success, the message is filled with the share name, the device name
                        // and the short link, and is offered through the chooser.
                        if (task.isSuccessful()) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    String.format(getString(R.string.sharepronewuser_share_message), tokenName, deviceName, task.getResult().getShortLink().toString()));
                            // Declaring the content as plain text makes the chooser offer apps
                            // that can send a text message.
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.sendshare_share)));
                        }
                        // A failed task is shown by the failure listener below.
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        DialogHelper.showInfoDialog(ShareProNewUserActivity.this, getString(R.string.sharedetails_error_creating_share), null);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pro_new_user);
        setTitle(getString(R.string.sharepronewuser_title));
        showUpButton();

        final EditText nameEditText = findViewById(R.id.name_edittext);

        // User-type shares already carry their name in the token, so the name input section is
        // hidden.
        if(token.getShareType() == AirShareToken.ShareType.User) {
            findViewById(R.id.admin_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A User-type share takes its name from the token; otherwise the trimmed input is
                // required, and an empty or whitespace-only name shows an error and stops.
                String name = null;
                if (token.getShareType() == AirShareToken.ShareType.User) {
                    name = token.getTokenName();
                } else {
                    name = nameEditText.getText().toString().trim();
                    if (name.length() < 1) {
                        DialogHelper.showInfoDialog(ShareProNewUserActivity.this, ShareProNewUserActivity.this.getString(R.string.sharepronewuser_name_error), null);
                        return;
                    }
                }

                registerNewUser(name);
            }
        });
        findViewById(R.id.user_registered_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (token.getShareType() == AirShareToken.ShareType.User) {
                    token.getTokenName();
                } else {
                    String name = nameEditText.getText().toString().trim();
                    if (name.length() < 1) {
                        DialogHelper.showInfoDialog(ShareProNewUserActivity.this, getString(R.string.sharepronewuser_name_error), null);
                        return;
                    }
                    // The typed name is stored in the token so that the next screen receives it
                    // together with the token.
                    token.setTokenName(name);
                }
                startTokenScreen(ShareProExistingUserActivity.class, device, token, showGoodbye);
            }
        });
        findViewById(R.id.end_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the close broadcast before finishing this screen as well.
                sendCloseBroadcast();
                finish();
            }
        });
    }
}
