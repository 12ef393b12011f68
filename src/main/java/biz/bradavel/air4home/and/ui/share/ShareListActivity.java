/*
 * Lists the locally stored share tokens under All, Active and Expired tabs, and lets the user
 * delete them. A tab click sets exactly one of three flags and calls refreshList, which restyles
 * the tabs on the UI thread and rebuilds the adapter from TokenStore. Deleting one token sends
 * encrypted token data to the device through DeviceManager, and the token is removed locally only
 * once the device reports success. Communication errors disconnect and offer a retry, with
 * retryPending keeping more than one retry dialog from opening. The menu's delete-all action
 * removes expired tokens from the local store without contacting any device.
 */
package biz.bradavel.air4home.and.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.TokenStore;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.ui.dto.TokenDto;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;
import it.app3.android.ut.adapter.DtoAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareListActivity extends ShareActivity
{
	// region Variables
	
	protected DtoAdapter<AirShareToken, TokenDto> tokenAdapter;
	protected Handler handler;

	/**
	 * True while a retry dialog is open; it is cleared when that dialog is answered or a new
	 * delete attempt starts.
	 */
	protected boolean retryPending;
    /**
     * Exactly one of these three flags is true after any tab click; All is the default before the
     * user picks a tab.
     */
    protected boolean showAll = true;
    protected boolean showActive;
    protected boolean showExpired;

    /**
     * Set on the UI thread by deleteToken and dismissed by whichever device callback fires.
     */
    protected Dialog loadingDialog;
    
    // endregion
	
	// region Activity Methods

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);
	    
	    setTitle(getString(R.string.sharelist_title));
	    showUpButton();
	    
	    handler = new Handler();
	    
	    // list view
	    tokenAdapter = new DtoAdapter<>(this);
	    ListView listView = (ListView) findViewById(R.id.share_listview);
	    listView.setEmptyView(findViewById(R.id.no_users_textview));
	    listView.setAdapter(tokenAdapter);

	    // add button
	    findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View view)
			{
				// Adding a share starts the flow again at action selection for the current device.
				startDeviceScreen(SelectActionsActivity.class, device, showGoodbye);
			}
		});

	    findViewById(R.id.all_textview).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAll = true;
                showActive = false;
                showExpired = false;

                refreshList();
            }
        });

        findViewById(R.id.active_textview).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAll = false;
                showActive = true;
                showExpired = false;

                refreshList();
            }
        });

        findViewById(R.id.expired_textview).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAll = false;
                showActive = false;
                showExpired = true;

                refreshList();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Add menu to action bar
        getMenuInflater().inflate(R.menu.share_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_delete:
                // Asks for confirmation first; the delete itself is done in deleteExpiredTokens.
                confirmDeleteAll();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
	{
		super.onResume();
		
		// Rebuilding on every resume makes tokens created or removed on other screens show up when
		// the user returns.
		refreshList();
	}

	// endregion
	
	// region Methods
	
	protected void confirmDelete(final AirShareToken token)
	{
		DialogHelper.showConfirmDialog(this,
				getString(R.string.sharelist_delete_ask),
				getString(R.string.sharelist_delete_confirm),
				getString(R.string.sharelist_delete_undo),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						// Only the positive button deletes; any other button simply closes the
						// dialog.
						if (button == DialogInterface.BUTTON_POSITIVE)
						{
							deleteToken(token);	
						}
					}
				});
	}

    protected void deleteExpiredTokens()
    {
        // Expired tokens are collected first and removed in a second loop, so the store is not
        // changed while its own list is being walked.
        final List<AirShareToken> tokenList = new ArrayList<>();
        for (AirShareToken token : TokenStore.get().getAll())
        {
            // A token counts as expired when its expiration time is already past; one expiring
            // later today is kept.
            if (token.getExpirationDate().isBeforeNow())
            {
                tokenList.add(token);
            }
        }

        for(AirShareToken t : tokenList)
        {
            TokenStore.get().remove(ShareListActivity.this, t);
        }

        // The refresh is posted to the UI thread because the tab restyling touches views.
        UiRunner.runOnUiThread(this, new Runnable()
        {
            @Override
            public void run()
            {
                refreshList();
            }
        });

    }

    protected void confirmDeleteAll()
    {
        DialogHelper.showConfirmDialog(this,
                getString(R.string.shareprolist_deleteall_message),
                getString(R.string.shareprolist_deteleall_confirm),
                getString(R.string.shareprolist_deleteall_undo),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int button)
                    {
                        if (DialogInterface.BUTTON_POSITIVE == button)
                        {
                            // Despite the delete-all wording, only tokens whose expiration has
                            // passed are removed.
                            deleteExpiredTokens();
                        }
                    }
                });
    }

	protected void deleteToken(final AirShareToken token)
	{
		// A fresh attempt clears the retry guard so a later failure can open a new retry dialog.
		retryPending = false;

		// The wait dialog is created on the UI thread and stored in loadingDialog so the device
		// callbacks can dismiss it.
		UiRunner.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				//Show loading dialog
				loadingDialog = DialogHelper.showWaitDialog(ShareListActivity.this,
						getString(R.string.sharelist_loading));
			}
		});

		//Load device information
        device = DeviceStore.get().getBySerial(token.getTokenSerial());

		// Token data is built from the device's LTK and user id together with the token's id,
		// serial, start, duration and admin id.
		byte[] tokenData = SecurityHelper.getInstance().createTokenData(
				device.getSecurityData().getLtk(), token.getTokenId(),
				token.getTokenSerial(), token.getTokenId(),
				token.getStartDate(), token.getDurationHours(),
				token.getIdAdmin(), device.getSecurityData().getUserID());

		// encrypt  token
		byte[] encryptedTokenData = SecurityHelper.getInstance().encryptToken(
				tokenData, device.getSecurityData().getSessionKey());
		
		// The payload is encrypted with the device session key before it is sent.
		DeviceManager.getInstance().sendUserData(this, device,
				encryptedTokenData, new DeviceManager.RequestCallback<Boolean>()
				{
					@Override
					public void onNeedPairing()
					{
						loadingDialog.dismiss();

						DeviceManager.getInstance().showPairingRequired(ShareListActivity.this,
								device);
					}

					@Override
					public void onSuccess(Boolean result)
					{
						loadingDialog.dismiss();
						
						// A false result means the device refused the request, and the token is
						// kept both locally and in the list.
						if (result)
						{
							//Remove token from token database and list
							TokenStore.get().remove(ShareListActivity.this, token);
							refreshList();
							
							DialogHelper.showInfoDialog(ShareListActivity.this,
									getString(R.string.sharelist_delete_success),
									null);
						}
						else
						{
                            DialogHelper.showInfoDialog(ShareListActivity.this,
                                    getString(R.string.sharelist_delete_error),
                                    null);
						}
					}
					
					@Override
					public void onError()
					{
						loadingDialog.dismiss();
						
						// Transport errors drop the connection and may offer a retry with the same
						// token.
						disconnectAndRetry(token);
					}
				});
	}
	
	protected void disconnectAndRetry(final AirShareToken token)
	{
		// Disconnecting happens on every error, even when a retry dialog is already open.
		DeviceManager.getInstance().disconnect();
		
		if (!retryPending)
		{
			showRetryDialog(token);
		}
	}
	
	protected void showRetryDialog(final AirShareToken token)
	{
		// Set before the dialog is shown, so a second error arriving meanwhile only disconnects.
		retryPending = true;
		
		DialogHelper.showConfirmDialog(ShareListActivity.this,
				getString(R.string.sharelist_communication_error),
				getString(R.string.sharelist_retry),
				getString(R.string.sharelist_cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						// Cleared on either button, so dismissing with Cancel allows a later retry
						// prompt.
						retryPending = false;
						if (button == DialogInterface.BUTTON_POSITIVE)
						{
							deleteToken(token);
						}
					}
				});
	}

	protected void refreshList()
	{
		//Prepare tab status
		UiRunner.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				//Prepare tab components
				TextView allView = (TextView)findViewById(R.id.all_textview);
				TextView activeView = (TextView)findViewById(R.id.active_textview);
				TextView expiredView = (TextView)findViewById(R.id.expired_textview);

				// The selected tab gets white text and the selected box, while the others get
				// highlight text; the middle tab uses the central unselected box whenever it is
				// not selected.
				if(showAll)
				{
					allView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.white));
					activeView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.colorTextHighlight));
					expiredView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.colorTextHighlight));

					allView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_selected));
					activeView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_not_selected_central));
					expiredView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_not_selected));
				}
				else if(showActive)
				{
					allView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.colorTextHighlight));
					activeView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.white));
					expiredView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.colorTextHighlight));

					allView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_not_selected));
					activeView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_selected));
					expiredView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_not_selected));
				}
				else
				{
					allView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.colorTextHighlight));
					activeView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.colorTextHighlight));
					expiredView.setTextColor(ShareListActivity.this.getResources().getColor(R.color.white));

					allView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_not_selected));
					activeView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_not_selected_central));
					expiredView.setBackground(ShareListActivity.this.getResources().getDrawable(R.drawable.box_selected));
				}
			}
		});

		//Refresh token list
        tokenAdapter.clearItems();
        
        for (final AirShareToken token : TokenStore.get().getAll())
        {
            //Skip tokens not matching the selected tab
            if((showActive == true && token.getExpirationDate().isBeforeNow()) ||
                    (showExpired == true && !token.getExpirationDate().isBeforeNow()))
                continue;

            TokenDto tokenDto = new TokenDto(token, false, true);
			// Each row's delete action goes through confirmDelete, so nothing is sent to the
			// device until the user agrees.
			tokenDto.setDeleteListener(new TokenDto.OnTokenDeleteListener()
			{
				@Override
				public void onDelete(AirShareToken token)
				{
					confirmDelete(token);
				}
			});
			tokenAdapter.addItem(tokenDto);
        }

        tokenAdapter.refresh(this);

		UiRunner.runOnUiThread(this, new Runnable()
        {
            @Override
            public void run()
            {
                //Prepare empty message
                TextView empty_tv = (TextView) findViewById(R.id.empty_textview);

                // The empty message depends on the tab: the expired-specific text appears only
                // under Expired, and the general text under All and Active.
                if(tokenAdapter.isEmpty())
                {
                    if(showAll || showActive)
                        empty_tv.setText(R.string.shareprolist_no_shares);
                    else
                        empty_tv.setText(R.string.shareprolist_no_shares_expired);
                    empty_tv.setVisibility(View.VISIBLE);
                }
                else {
                    empty_tv.setVisibility(View.GONE);
                }
            }
        });
	}
	
	// endregion
}
