/*
 * Sends a prepared share token to another user through the network service, addressed by the
 * destination the user types. The destination must be at least two characters long. The token is
 * then hex-encoded, and its name, expiry, admin id and serial are sent with it. User shares use
 * the token's own name and times. Any other share type uses the admin share name and a ten-year
 * span starting now. On success the user can send again to another address or finish the screen.
 */
package biz.bradavel.air4home.and.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.network.NetworkController;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;
import util.HexUtil;

import org.joda.time.DateTime;

public class ShareProExistingUserActivity extends ShareActivity
{
    // region Activity Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pro_existing_user);

        setTitle(getString(R.string.shareproexistinguser_title));
        showUpButton();

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onShareClicked();
            }
        });

        findViewById(R.id.end_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Notifies the other share screens to close before this one finishes.
                sendCloseBroadcast();
                //Complete activity
                finish();
            }
        });
    }

    protected void onShareClicked()
    {
        final String destination = ((EditText) findViewById(R.id.email_edittext))
                .getText().toString();

        // Destinations shorter than two characters are rejected; "a" shows the error dialog, while
        // "ab" is sent.
        if (destination.length() < 2)
        {
            DialogHelper.showInfoDialog(ShareProExistingUserActivity.this,
                    getString(R.string.shareproexistinguser_destination_error), null);
        }
        else
        {
            shareWithUser(destination, showGoodbye);
        }
    }

    protected void shareWithUser(final String destination, boolean goodbye)
    {
        // The wait dialog is dismissed in both network callbacks.
        final Dialog d = DialogHelper.showWaitDialog(this,
                getString(R.string.shareproexistinguser_loading));

        // A fresh id is generated on every attempt, including each send again after a success.
        token.setTokenId(AirShareToken.generateId());

        String tokenString;
        String name;
        DateTime startDate;
        int duration;
        int idAdmin;
        int serial;

        // Both branches encode the token the same way; they differ only in the name and in the
        // validity window sent.
        if (token.getShareType() == AirShareToken.ShareType.User)
        {
            //Abilitazione
            tokenString = HexUtil.encode(token.toByteArray());
            name = token.getTokenName();
            startDate = token.getStartDate();
            duration = token.getDurationHours();
            idAdmin = token.getIdAdmin();
            serial = token.getTokenSerial();
        } else
        {
            //Condivisione
            tokenString = HexUtil.encode(token.toByteArray());
            // Non-user shares go out under a fixed admin name rather than the token's own name.
            name = getString(R.string.admin_share_name);
            startDate = new DateTime();
            // 10*365*24 = 87600 hours, ten 365-day years counted from now.
            duration = 10*365*24;
            idAdmin = token.getIdAdmin();
            serial = token.getTokenSerial();
        }

        NetworkController.get().createShare(
                destination,
                tokenString,
                name,
                startDate.plusHours(duration),
                idAdmin,
                serial, goodbye,
                new NetworkController.OnResultNetworkListener<Integer>()
                {
                    @Override
                    public void onSuccess(Integer result)
                    {
                        d.dismiss();

                        String msg = String.format(ShareProExistingUserActivity.this.getString(R.string.shareproexistinguser_share_success), destination);

                        DialogHelper.showConfirmDialog(ShareProExistingUserActivity.this,
                                msg,
                                ShareProExistingUserActivity.this.getString(R.string.shareproexistinguser_share_success_send_again),
                                ShareProExistingUserActivity.this.getString(R.string.shareproexistinguser_share_success_finish),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button)
                                    {
                                        // Any button other than the positive one closes the
                                        // screen; the positive one keeps it open and clears the
                                        // destination for another send.
                                        if (button != DialogInterface.BUTTON_POSITIVE)
                                        {
                                            finish();
                                        } else
                                        {
                                            UiRunner.runOnUiThread(ShareProExistingUserActivity.this, new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    ((EditText) findViewById(R.id.email_edittext)).setText("");
                                                }
                                            });
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onError()
                    {
                        d.dismiss();

                        // On a network failure the token and the typed destination stay unchanged,
                        // so the user can press share again.
                        DialogHelper.showInfoDialog(ShareProExistingUserActivity.this,
                                getString(R.string.shareproexistinguser_network_error), null);
                    }
                });
    }

    // endregion
}
