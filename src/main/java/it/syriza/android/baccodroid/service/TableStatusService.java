/*
 * Polls the server for the status of the tables in one dining room and hands each non-empty result
 * to send() as a message. onStartService reads its options from the start bundle, may post an
 * ongoing notification, and starts a fixed-rate timer. Each tick launches a background task that
 * posts a TableStatusRequest and, on success, packs the decoded tables into a Bundle. The dining
 * room code can change later by message, and the working flag, shared across ticks, skips a tick
 * while an earlier request is still running. onStopService cancels the timer and the notification.
 */
package it.syriza.android.baccodroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.activity.DiningRoomActivity;
import it.syriza.android.baccodroid.dbclass.Table;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.TableStatusRequest;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.library.RestResponse;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableStatusService extends AbstractService {
    /**
     * Outgoing message code; its bundle holds ListTableStatusSize plus one Parcelable Table per
     * key TableStatus1 to TableStatusN.
     */
    public static final int MSG_TO_THE_ACTIVITY_TABLE_STATUS_DATA_ = 1;
    /**
     * Incoming message code whose arg1 is the new dining room code.
     */
    public static final int MSG_FROM_THE_ACTIVITY_SET_DININGROOM_CODE = 101;
    private Timer timer = new Timer();
    private NotificationManager nm;
    private boolean show_notification = false;
    /**
     * 0 means no dining room, so ticks do nothing until a positive code comes from the start
     * bundle or a MSG_FROM_THE_ACTIVITY_SET_DININGROOM_CODE message.
     */
    private int diningroom_code = 0;
    private boolean enable_prepnotes_dispatching = false;
    private boolean enable_log = false;
    /**
     * Created only when enable_log is true, and every use is behind the same flag.
     */
    private Logger logger;
    /**
     * True while a request is in flight; the background task sets it and clears it, also on any
     * Throwable, so a failure does not block later ticks.
     */
    private boolean working = false;

    @Override
    public void onReceiveMessage(Message msg) {
        if (msg.what == MSG_FROM_THE_ACTIVITY_SET_DININGROOM_CODE) {
            // Takes effect at the next tick; messages with any other what value are ignored.
            diningroom_code = msg.arg1;
        }
    }

    @Override
    public void onStartService(Bundle params) {
        // A null bundle keeps the field defaults: no notification, no dining room, no logging.
        if (params != null) {
            show_notification = params.getBoolean("show_notification", false);
            diningroom_code = params.getInt("diningroom_code", 0);
            enable_prepnotes_dispatching = params.getBoolean("enable_prepnotes_dispatching", false);
            enable_log = params.getBoolean("enable_log", false);
        }
        if (show_notification) {
            showNotification();
        }

        if (enable_log) {
            logger = LoggerFactory.getLogger(TableStatusService.class);
            logger.debug("TableStatusService Started");
        }

        // The profile value is in seconds, so a setting of 5 gives a period of 5000 ms;
        // gDeviceProfileSettings must already be set or this line fails.
        final long time_auto_update_table_status_request = 1000 * GlobalSupport.gDeviceProfileSettings.getTimerAutoUpdateTablesStatusRequest();

        // An initial delay of 0 runs the first request at once; later ticks come from the timer's
        // own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                onTimerTick();
            }
        }, 0, time_auto_update_table_status_request);
    }

    @Override
    public void onStopService() {
        if (timer != null) {
            timer.cancel();
        }
        if (show_notification) {
            // Cancels by the same id that showNotification passed to notify; nm is only set when
            // show_notification was true, which this guard matches.
            this.nm.cancel(getClass().getSimpleName().hashCode());
        }
        Log.i("MyService", "TableStatusService Stopped.");
        if (enable_log) {
            logger.debug("TableStatusService Stopped");
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification() {
        final CharSequence text = "service_started";

        // The notification is ongoing and not auto-cancelled, so it stays until onStopService
        // cancels it; tapping it opens DiningRoomActivity.
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                DiningRoomActivity.class), 0);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setAutoCancel(false);
        builder.setContentTitle(getClass().getSimpleName());
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.build();

        Notification notification = builder.getNotification();

        // The id is the hash of the class's simple name, so onStopService can rebuild it without
        // storing it.
        nm.notify(getClass().getSimpleName().hashCode(), notification);
    }

    private void onTimerTick() {
        // A new task each tick, since an AsyncTask instance can be executed only once.
        new TableStatusServiceAsyncTask().execute();
    }


    private class TableStatusServiceAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(GlobalSupport.TAG ,"TableStatus Timer doing work.");
            try {
                // A tick is skipped when an earlier request is still running or no dining room is
                // set.
                if (!working) {
                    if(diningroom_code > 0){
                        working = true;
                        if (enable_log) {
                            logger.debug(String.format("Asking table status for dining room %d", diningroom_code));
                        }

                        HttpPostManager postManager;
                        // Built from the shared DevicePreferencies on every tick, so changed
                        // server settings apply to the next request.
                        postManager = new HttpPostManager(DevicePreferencies.ServerIP, DevicePreferencies.JsonPort,
                                DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref, getBaseContext());

                        TableStatusRequest tableStatusRequest = new TableStatusRequest();
                        tableStatusRequest.setDiningRoomCode(diningroom_code);
                        tableStatusRequest.setEnablePreparationNotesDispatching(enable_prepnotes_dispatching);

                        RestResponse restResponse = postManager.getTablesStatus(tableStatusRequest);


                        if (restResponse.getResult() == RestResponse.ResultEnum.ok) {
                            if (enable_log) {
                                logger.debug("Server provided new table status successfully");
                            }

                            Gson gson = new Gson();

                            // The response body is decoded as a JSON array of Table objects.
                            List<Table> listTableStatus = gson.fromJson(restResponse.getBody().toString(), new TypeToken<List<Table>>() {
                            }.getType());

                            if (listTableStatus != null) {
                                // A null or empty list sends no message, so the client keeps the
                                // data it last received.
                                if (listTableStatus.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("ListTableStatusSize", listTableStatus.size());
                                    // Keys are 1-based: three tables give TableStatus1,
                                    // TableStatus2 and TableStatus3 with ListTableStatusSize 3.
                                    int index = 1;
                                    for (Table table : listTableStatus) {
                                        bundle.putParcelable(String.format("TableStatus%d", index), table);
                                        index++;
                                    }

                                    Message message = Message.obtain();
                                    message.setData(bundle);
                                    message.what = MSG_TO_THE_ACTIVITY_TABLE_STATUS_DATA_;
                                    send(message);
                                }
                            }

                        } else {
                            // A non-ok result is only logged; working is still cleared below, so
                            // the next tick retries.
                            if (enable_log) {
                                logger.warn(String.format("Enable to get the new table status from the server. Err %s", restResponse.getResult()));
                            }
                        }
                        working = false;
                    }
                }
            } catch (Throwable error) {
                // Any failure, such as a network error or malformed JSON, is logged and clears
                // working, so polling goes on.
                Log.e(GlobalSupport.TAG, "TableStatus Timer Tick Failed.", error);
                working = false;
            }

            return null;
        }
    }
}
