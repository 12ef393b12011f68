/*
 * Reads the access log of one device and lists it newest first. onCreate takes the device from the
 * extra_device intent extra and attaches the adapter to the list. loadLog then asks the device for
 * its entry count and fetches the entries one at a time by index under a progress dialog the user
 * can cancel. Each request waits on a latch before the next one starts. When all entries have
 * arrived they are sorted, filtered and shown. A failure disconnects and offers a retry that
 * restarts loadLog, and a pairing need is handed to DeviceManager.
 */
package biz.bradavel.air4home.and.ui.log;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.LogAccess;
import biz.bradavel.air4home.and.ui.BaseActivity;
import biz.bradavel.air4home.and.ui.dto.LogAccessDto;

import ui.dialog.DialogHelper;

import it.app3.android.ut.adapter.DtoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogActivity extends BaseActivity {


    protected DeviceAir device;
    protected DtoAdapter<LogAccess, LogAccessDto> adapter;
    /**
     * Reset at the start of each loadLog, so one load shows at most one retry dialog however many
     * failure callbacks arrive.
     */
    protected boolean errorShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log);
        showUpButton();

        device = (DeviceAir) getIntent().getSerializableExtra("extra_device");
        setTitle(device.getName());

        adapter = new DtoAdapter<>(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        View emptyView = findViewById(R.id.no_log_textview);
        // When the adapter holds no rows, no_log_textview is shown in place of the list.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);

        //request log
        loadLog();
    }

    protected void loadLog() {
        errorShown = false;

        // Set by the dialog's undo button and checked in the fetch loop before each entry request.
        final AtomicBoolean cancelled = new AtomicBoolean();

        final ProgressDialog dialog = DialogHelper.showProgressDialog(this, getString(R.string.log_loading), getString(R.string.log_undo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled.set(true);
            }
        });

        DeviceManager.getInstance().requestUsersCount(this, device, new DeviceManager.RequestCallback<Integer>() {
            @Override
            public void onSuccess(final Integer count) {
                final List<LogAccess> log = new ArrayList<>();

                // With no entries there is nothing to fetch: disconnect, close the dialog and show
                // an empty list, which reveals the empty view.
                if(count == 0) {
                    DeviceManager.getInstance().disconnect();

                    dialog.dismiss();
                    showLogs(log);
                } else {
                    // Set by a failed entry request, whose callback has already closed the dialog
                    // and told the user; the loop then stops.
                    final AtomicBoolean failed = new AtomicBoolean();
                    // Entries are fetched in order by index, from 0 to count-1. A cancel is
                    // noticed only between requests; the device is then disconnected and the
                    // activity closed.
                    for(int i = 0; i < count; i++) {
                        if(failed.get()) {
                            return;
                        }
                        if(cancelled.get()) {
                            DeviceManager.getInstance().disconnect();

                            dialog.dismiss();
                            finish();
                            return;
                        }

                        // One latch per request. The await below blocks the loop until that
                        // request's callback counts the latch down, so only one entry request is
                        // outstanding at a time.
                        final CountDownLatch latch = new CountDownLatch(1);

                        DeviceManager.getInstance().requestLogAccess(LogActivity.this, device, i, new DeviceManager.RequestCallback<LogAccess>() {
                            @Override
                            public void onSuccess(LogAccess parameter) {
                                if(parameter != null)
                                    log.add(parameter);

                                // Progress is the share of entries received. For example, 3 of 8
                                // entries gives (int)(12.5 * 3) = 37.
                                dialog.setProgress((int)(100d / count * log.size()));

                                latch.countDown();

                                // The load finishes only when the number of added entries reaches
                                // count: the device is disconnected, the dialog closed and the
                                // list shown.
                                if(log.size() == count) {
                                    DeviceManager.getInstance().disconnect();

                                    dialog.dismiss();
                                    showLogs(log);
                                }
                            }

                            @Override
                            public void onError() {
                                dialog.dismiss();
                                onLoadFailed();
                                failed.set(true);
                                latch.countDown();
                            }

                            @Override
                            public void onNeedPairing() {
                                dialog.dismiss();
                                DeviceManager.getInstance().showPairingRequired(LogActivity.this, device);
                                failed.set(true);
                                latch.countDown();
                            }
                        });

                        // An interrupt ends the wait, and the loop goes on to the next index.
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
                onLoadFailed();
            }

            @Override
            public void onNeedPairing() {
                dialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(LogActivity.this, device);
            }
        });
    }


    /**
     * Every failure path disconnects first. The retry dialog appears only if this load has not
     * already shown one.
     */
    protected void onLoadFailed() {
        DeviceManager.getInstance().disconnect();

        if(!errorShown)
            showRetryDialog();
    }

    protected void showRetryDialog() {
        errorShown = true;

        DialogHelper.showConfirmDialog(this, getString(R.string.log_communication_error), getString(R.string.log_retry), getString(R.string.log_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts a full reload, beginning again from the entry count. Any other
                // button closes the activity.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    loadLog();
                } else {
                    finish();
                }
            }
        });
    }

    protected void showLogs(List<LogAccess> logs) {
        adapter.clear();

        // Newest first: when the left entry has the later date, it sorts earlier. Any exception
        // while comparing treats the pair as equal.
        Collections.sort(logs, new Comparator<LogAccess>() {
            @Override
            public int compare(LogAccess lhs, LogAccess rhs) {
                try {
                    if(lhs.getDate().isAfter(rhs.getDate()))
                        return -1;
                    else
                        return 1;
                } catch(Exception e) {
                    return 0;
                }
            }
        });

        for(LogAccess log : logs) {
            // Entries with no action name, or whose action name contains NONAME, are left out of
            // the list.
            if(log.getActionName() != null && !log.getActionName().contains("NONAME")) {
                adapter.add(new LogAccessDto(log));
            }
        }

        adapter.notifyChanged(this);
    }

}
