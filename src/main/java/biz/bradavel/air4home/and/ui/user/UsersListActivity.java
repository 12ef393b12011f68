/*
 * Loads the user list of the device passed in the intent and shows it, opens details for a tapped
 * user, and removes a user once the details screen reports it deleted. Loading first asks the
 * device for the user count, then fetches users by index one at a time while updating a progress
 * dialog. The dialog's cancel button is checked between fetches. Finishing, cancelling and errors
 * all disconnect from the device. Errors go through onLoadFailure to a retry dialog that runs
 * loadUsers again.
 */
package biz.bradavel.air4home.and.ui.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.User;
import biz.bradavel.air4home.and.model.UsersData;
import biz.bradavel.air4home.and.ui.BaseActivity;
import ui.dialog.DialogHelper;
import biz.bradavel.air4home.and.ui.dto.UserDto;

import it.app3.android.ut.adapter.DtoAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class UsersListActivity extends BaseActivity {

    protected DeviceAir device;
    protected DtoAdapter<User, UserDto> adapter;

    /**
     * Cleared at the start of each load and set when the retry dialog appears, so one load shows
     * at most one retry dialog.
     */
    protected boolean communicationError;

    protected void loadUsers() {
        // Error dialog need flag
        communicationError = false;

        // Set by the dialog's cancel button but read only between user requests, so a request
        // already in flight still completes.
        final AtomicBoolean cancelled = new AtomicBoolean();
        final ProgressDialog dialog = DialogHelper.showProgressDialog(UsersListActivity.this,
                getString(R.string.userslist_loading),
                getString(R.string.userslist_undo),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled.set(true);
                    }
                });

        DeviceManager.getInstance().requestUsers(this, device, new DeviceManager.RequestCallback<UsersData>() {
            @Override
            public void onSuccess(UsersData response) {
                final List<User> users = new ArrayList<>();

                final int count = response.getUsersCount();
                // With no users, an empty list is shown at once, which lets the list's empty view
                // appear.
                if (count == 0) {
                    DeviceManager.getInstance().disconnect();

                    dialog.dismiss();
                    showUsers(users);
                } else {
                    // Set by a failed user request, whose callback has already closed the dialog
                    // and told the user; the loop then stops.
                    final AtomicBoolean failed = new AtomicBoolean();
                    for (int c = 0; c < count; c++) {
                        if (failed.get()) {
                            return;
                        }
                        // Cancelling closes the whole screen, not just the dialog.
                        if (cancelled.get()) {
                            DeviceManager.getInstance().disconnect();

                            dialog.dismiss();
                            finish();

                            return;
                        }

                        // The loop waits on this latch, which every callback releases, so user
                        // requests go out one at a time in index order.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        DeviceManager.getInstance().requestUser(UsersListActivity.this, device, c, new DeviceManager.RequestCallback<User>() {
                            @Override
                            public void onSuccess(User response) {
                                if (response != null) {
                                    users.add(response);
                                }

                                // Progress is the share of users received so far, e.g. with count
                                // 4 and 3 users, (100/4)*3 = 75.
                                dialog.setProgress((int) ((100 / (double) count) * users.size()));

                                // Released before the completion check so the waiting loop can
                                // move on; after the last index the loop ends.
                                countDownLatch.countDown();

                                // Completion is judged by how many users were collected; the last
                                // one triggers the disconnect and the display.
                                if (users.size() == count) {
                                    DeviceManager.getInstance().disconnect();

                                    dialog.dismiss();
                                    showUsers(users);
                                }
                            }

                            @Override
                            public void onError() {
                                dialog.dismiss();
                                // The error is handled before failed is set, and the loop sees the
                                // flag on its next pass and returns.
                                onLoadFailure();
                                failed.set(true);
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onNeedPairing() {
                                dialog.dismiss();
                                DeviceManager.getInstance().showPairingRequired(UsersListActivity.this, device);
                                failed.set(true);
                                countDownLatch.countDown();
                            }
                        });

                        try {
                            // Blocks the thread running the outer onSuccess until this request's
                            // callback counts down. An interrupt is ignored and the loop goes on.
                            countDownLatch.await();
                        } catch (InterruptedException exc) {
                            // Ignored
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // Failure to get the count goes to the same retry path as a failed user request.
                dialog.dismiss();
                onLoadFailure();
            }

            @Override
            public void onNeedPairing() {
                dialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(UsersListActivity.this, device);
            }
        });
    }

    protected void onLoadFailure() {
        DeviceManager.getInstance().disconnect();

        if (!communicationError) {
            showCommunicationError();
        }
    }

    protected void showCommunicationError() {
        communicationError = true;

        DialogHelper.showConfirmDialog(UsersListActivity.this,
                getString(R.string.userslist_communication_error),
                getString(R.string.userslist_retry),
                getString(R.string.userslist_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            loadUsers();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Replaces the adapter contents and refreshes the list once, at the end.
     */
    protected void showUsers(final List<User> users) {
        adapter.clearItems();

        for (User user : users) {
            adapter.addItem(new UserDto(user));
        }
        adapter.refresh(UsersListActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("user_deleted_result")) {
                    // -1 is the fallback for a missing id and is ignored. Otherwise the first item
                    // with that id is removed, and the loop breaks at once rather than iterating
                    // over the changed list.
                    int deletedId = data.getIntExtra("user_deleted_result", -1);
                    if (deletedId != -1) {
                        for (UserDto userDto : adapter.getItems()) {
                            if (userDto.getItem().getId() == deletedId) {
                                adapter.removeItem(userDto);
                                adapter.refresh(UsersListActivity.this);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_list);
        setTitle(getString(R.string.userslist_title));
        showUpButton();

        device = (DeviceAir) getIntent().getSerializableExtra("extra_device");

        adapter = new DtoAdapter<>(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.no_users_textview));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newActivity = new Intent(UsersListActivity.this, UserDetailsActivity.class);
                User user = adapter.getItem(position).getItem();
                newActivity.putExtra("extra_user", user);
                newActivity.putExtra("extra_device", device);

                // This request code must match the check in onActivityResult, or deletions are not
                // reflected in the list.
                startActivityForResult(newActivity, 1234);
            }
        });

        // Loading starts each time the screen is created.
        loadUsers();
    }

}
