/*
 * Shows the current device's shares in a list with three filter tabs (all, active, expired), lets
 * the user delete one share or every expired share, and opens the screen for adding a share.
 * onResume calls loadShares, which fetches the device's shares into the shares list; refreshShares
 * then restyles the tabs and rebuilds the adapter from that list using the filter flags that the
 * tab clicks set. Deleting one share removes it from the local list, while the bulk delete sends
 * its requests one after another on a background thread and then reloads everything from the
 * server.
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

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.dto.CloudShareTokenDto;
import it.app3.android.ut.adapter.DtoAdapter;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ShareProListActivity extends ShareActivity {

    protected Handler uiHandler;
    /**
     * Holds one CloudShareTokenDto per visible share; it is created in onCreate, so refreshShares
     * must not run before that.
     */
    protected DtoAdapter<CloudShare, CloudShareTokenDto> shareAdapter;
    /**
     * Filter flags; each tab click leaves exactly one of showAll, showActive and showExpired true,
     * and showAll starts true so the first load shows everything.
     */
    protected boolean showActive;
    protected boolean showExpired;
    /**
     * Full unfiltered list from the last load; loadShares replaces the reference and deleteShare
     * removes single entries, while filtering happens only when the adapter is rebuilt.
     */
    protected List<CloudShare> shares = new ArrayList<>();
    protected boolean showAll = true;

    /**
     * Only the positive button starts the deletion; the other button or dismissing the dialog
     * leaves the share untouched.
     */
    protected void confirmDeleteShare(CloudShare share) {
        DialogHelper.showConfirmDialog(
                this, getString(R.string.shareprolist_delete_ask),
                getString(R.string.shareprolist_delete_confirm), getString(R.string.shareprolist_delete_undo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Dialog.BUTTON_POSITIVE == which) {
                            deleteShare(share);
                        }
                    }
                });
    }

    /**
     * Expiry is judged against the time of this call, and the selection finishes on the calling
     * thread before the worker starts, so the worker iterates a fixed snapshot rather than the
     * live shares list.
     */
    protected void deleteExpiredShares() {
        final List<CloudShare> expiredShares = new ArrayList<>();
        for (CloudShare share : shares) {
            if (share.getExpirationDate().isBeforeNow()) {
                expiredShares.add(share);
            }
        }

        final Dialog progressDialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Delete one share at a time, waiting for each request to finish
                for (final CloudShare expired : expiredShares) {
                    // A new latch for each share makes the worker block until either callback
                    // fires, so the requests run strictly one at a time; with three expired shares
                    // that is three requests in sequence and then a single reload.
                    final CountDownLatch latch = new CountDownLatch(1);
                    NetworkController.get().deleteShare(expired.getDeviceSerial(), expired.getId(), new NetworkController.OnNetworkListener() {
                        @Override
                        public void onError() {
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                    }
                }
                progressDialog.dismiss();
                // Reloading from the server, rather than pruning locally, keeps the list accurate:
                // onError also releases the latch, so a share whose delete failed simply appears
                // again after the reload.
                UiRunner.runOnUiThread(ShareProListActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        loadShares();
                    }
                });
            }
        }).start();
    }

    protected void confirmDeleteAll() {
        DialogHelper.showConfirmDialog(
                this, getString(R.string.shareprolist_deleteall_message),
                getString(R.string.shareprolist_deteleall_confirm), getString(R.string.shareprolist_deleteall_undo), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Dialog.BUTTON_POSITIVE == which) {
                            deleteExpiredShares();
                        }
                    }
                });
    }

    /**
     * Sends a single delete request; on error the local list is left unchanged and only an info
     * dialog is shown.
     */
    protected void deleteShare(final CloudShare share) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.shareprolist_delete_loading));
        NetworkController.get().deleteShare(share.getDeviceSerial(), share.getId(), new NetworkController.OnNetworkListener() {

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(ShareProListActivity.this, getString(R.string.shareprolist_delete_error), null);
            }

            @Override
            public void onSuccess() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(ShareProListActivity.this, getString(R.string.shareprolist_delete_success), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The share leaves the local list only after the user closes the success
                        // dialog, so until then the list still shows it.
                        shares.remove(share);
                        refreshShares();
                    }
                });
            }
        });

    }

    protected void loadShares() {

        final Dialog loadingDialog = DialogHelper.showWaitDialog(this, getString(R.string.shareprolist_loading));
        ShareOperations.loadSharesBySerial(this, device.getSerial(), new ShareOperations.SharesLoadListener() {
            @Override
            public void onSharesLoaded(List<CloudShare> loadedShares, List<CloudShare> sharesToDelete) {
                loadingDialog.dismiss();
                // The loaded list replaces the old one entirely before the adapter is rebuilt from
                // it.
                shares = loadedShares;
                refreshShares();
            }

            @Override
            public void onError() {
                loadingDialog.dismiss();
                DialogHelper.showInfoDialog(ShareProListActivity.this, getString(R.string.shareprolist_network_error), null);
            }
        });
    }

    /**
     * Tab styling and the empty-text update are posted to the UI thread, while clearing and
     * refilling the adapter runs on whichever thread calls this method.
     */
    protected void refreshShares() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                TextView allView = findViewById(R.id.all_textview);
                TextView activeView = findViewById(R.id.active_textview);
                TextView expiredView = findViewById(R.id.expired_textview);

                // Checked in this order, so showAll wins over showActive, and the expired style is
                // used only when neither of them is set.
                if(showAll) {
                    allView.setTextColor(getResources().getColor(R.color.white));
                    activeView.setTextColor(getResources().getColor(R.color.colorTextHighlight));
                    expiredView.setTextColor(getResources().getColor(R.color.colorTextHighlight));
                    allView.setBackground(getResources().getDrawable(R.drawable.box_selected));
                    activeView.setBackground(getResources().getDrawable(R.drawable.box_not_selected_central));
                    expiredView.setBackground(getResources().getDrawable(R.drawable.box_not_selected));
                } else  if(showActive) {
                    allView.setTextColor(getResources().getColor(R.color.colorTextHighlight));
                    activeView.setTextColor(getResources().getColor(R.color.white));
                    expiredView.setTextColor(getResources().getColor(R.color.colorTextHighlight));
                    allView.setBackground(getResources().getDrawable(R.drawable.box_not_selected));
                    activeView.setBackground(getResources().getDrawable(R.drawable.box_selected));
                    expiredView.setBackground(getResources().getDrawable(R.drawable.box_not_selected));
                } else {
                    allView.setTextColor(getResources().getColor(R.color.colorTextHighlight));
                    activeView.setTextColor(getResources().getColor(R.color.colorTextHighlight));
                    expiredView.setTextColor(getResources().getColor(R.color.white));
                    allView.setBackground(getResources().getDrawable(R.drawable.box_not_selected));
                    activeView.setBackground(getResources().getDrawable(R.drawable.box_not_selected_central));
                    expiredView.setBackground(getResources().getDrawable(R.drawable.box_selected));
                }
            }
        });

        shareAdapter.clear();
        for (CloudShare share : shares) {
            // In active mode shares whose expiration is already past are skipped, and in expired
            // mode shares not yet expired are skipped; showAll skips nothing. For example, a share
            // that expired yesterday is hidden under active but listed under expired and all.
            if((showActive && share.getExpirationDate().isBeforeNow()) || (showExpired && !share.getExpirationDate().isBeforeNow()) ) {
                continue;
            }
            CloudShareTokenDto dto = new CloudShareTokenDto(share, false, true);
            // Each row's delete action goes through the confirmation dialog instead of deleting
            // directly.
            dto.setOnDeleteListener(new CloudShareTokenDto.OnDeleteListener() {
                @Override
                public void onDelete(CloudShare share) {
                    confirmDeleteShare(share);
                }
            });
            shareAdapter.add(dto);
        }
        shareAdapter.setContext(this);

        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                TextView emptyText = findViewById(R.id.empty_textview);
                if (shareAdapter.isEmpty()) {
                    // An empty result gets the generic no-shares text in the all and active views
                    // and the expired-specific text only in the expired view.
                    if(showAll || showActive) {
                        emptyText.setText(R.string.shareprolist_no_shares);
                    } else {
                        emptyText.setText(R.string.shareprolist_no_shares_expired);
                    }
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pro_list);
        setTitle(getString(R.string.shareprolist_title));
        showUpButton();

        uiHandler = new Handler();
        shareAdapter = new DtoAdapter<>(this);
        ListView usersList = findViewById(R.id.share_listview);
        usersList.setEmptyView(findViewById(R.id.no_users_textview));
        usersList.setAdapter(shareAdapter);

        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-share help screen for the same device; when the user comes back,
                // onResume reloads the list so a new share appears.
                startDeviceScreen(HelpShareActivity.class, device, showGoodbye);
            }
        });
        findViewById(R.id.all_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks only change the flags and redraw from the cached list; no network
                // request is made.
                showAll = true;
                showActive = false;
                showExpired = false;
                refreshShares();
            }
        });
        findViewById(R.id.active_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll = false;
                showActive = true;
                showExpired = false;
                refreshShares();
            }
        });
        findViewById(R.id.expired_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll = false;
                showActive = false;
                showExpired = true;
                refreshShares();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The menu's delete action removes only expired shares, after confirmation.
            case R.id.action_delete:
                confirmDeleteAll();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first display after onCreate and on every return to this screen, so the list
        // is always fetched fresh.
        loadShares();
    }
}
