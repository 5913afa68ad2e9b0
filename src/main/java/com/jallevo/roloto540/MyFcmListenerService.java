/*
 * Receives Firebase messages and turns those carrying a JSONMessage payload into database inserts
 * and notifications. handleMessage parses the JSON and then takes one of two paths. If the user
 * allows stats and the payload is a draw, it inserts the draw through DrawRepository, retrying on
 * SQLiteException, and may show a notification listing the numbers. Otherwise, for a message
 * payload with a non-empty title, it shows a message notification. onNewToken registers each
 * refreshed token with the web server.
 */
package com.jallevo.roloto540;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DateFormatter;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class MyFcmListenerService extends FirebaseMessagingService {


    private static void handleMessage(Context baseContext, String a_action, String message){
        final int NOTIFICATION_START_TITLE = 700;
        // Stays null if parsing fails, and the whole method then does nothing beyond logging.
        JSONObject data = null;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            data = new JSONObject(message);
        } catch (JSONException e) {
            AppUtils.log("MyFcmListenerService JSONException",e.toString());
        }
        if(data!=null) {
            boolean isDraw = data.optBoolean("isDraw");
            boolean isMessage = data.optBoolean("isMessage");
            boolean isRequestUpdateUserData = data.optBoolean("isRequestUpdateUserData");

            // If stats are disabled, a draw payload still reaches the isMessage check below.
            if (AppUtils.getPreferences(baseContext).getBoolean("usrChooseStats", true) && isDraw) {
                boolean doneDataOperation = false;
                int i = 0;
                // retry the database operation up to 5 times
                while (!doneDataOperation && i < 5) {
                    // The counter grows before the attempt, so the loop makes at most five
                    // attempts and stops after the first one without an SQLiteException.
                    i++;
                    try {
                        String drawDateSTR = data.optString("drawDate");
                        String title = baseContext.getString(R.string.newDrawMessageGCM) + " " + DateFormatter.formatDate(drawDateSTR);
                        SQLiteDatabase db = AppUtils.openDatabase(baseContext, MainActivityFragment.drawInfo, "jallevo.roloto540.db");


                        DrawRepository.InsertedDraw dbData;
                        // The finally block closes the database even when the insert throws, so a
                        // retry opens a new connection.
                        try {
                            dbData = new DrawRepository(db).insertDraw(data);
                        } finally {
                            db.close();
                        }
                        if (data.optBoolean("generateNotification")) {
                            String strWinningNumbers = "";
                            for (int ii = 0; ii < dbData.numbers.length; ii++) {
                                // Each number gets a leading comma, and substring(1) later drops
                                // the first one; for numbers 3, 17 and 22 the string becomes
                                // ",3,17,22" and then "3,17,22".
                                strWinningNumbers += "," + dbData.numbers[ii];
                            }
                            // Only the first space-separated word of the chosen-numbers title is
                            // used as the label before the number list.
                            strWinningNumbers = MessageFormat.format(title + "\n" + baseContext.getString(R.string.userChosenNumbersTitle).split(" ")[0] + ": {0}", strWinningNumbers.substring(1));
                            NotificationHelper.showDrawNotification(baseContext,MainActivityFragment.class,a_action,message,strWinningNumbers,title,R.drawable.logo_smal_notificationl,currentTimeMillis);
                        }
                        // Set only after the insert and any notification complete, so a failure in
                        // either leads to another attempt.
                        doneDataOperation = true;
                    } catch (SQLiteException e) {
                        AppUtils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        // Reports error code 700 for each failed attempt.
                        AppUtils.reportError(NOTIFICATION_START_TITLE + 0, null, null);
                    }
                }
            }else if(isMessage){
                String txt_title = data.optString("messageTitle");
                String txt_body = data.optString("messageBody");
                String txt_messageURL = data.optString("messageURL");
                // Message notifications need a non-empty title; the body and link can be empty.
                if(txt_title.length()>0)
                    NotificationHelper.showMessageNotification(baseContext,MainActivityFragment.class,a_action,message,txt_title,txt_body,txt_messageURL,R.drawable.logo_smal_notificationl);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String,String> data = message.getData();
        // Payloads without a JSONMessage key are ignored.
        if(data.containsKey("JSONMessage")){
            handleMessage(getApplicationContext(),"com.jallevo.roloto540.DISPLAY_MESSAGE",data.get("JSONMessage"));
        }
    }


    /**
     * Called when a new token is generated; sends it to the web server.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        AppUtils.log("GCM", "Refreshed token");

        String webserverURL = "https://loto540.example";
        // The token is registered with the fixed server address, and false is passed as the last
        // argument.
        NotificationHelper.registerToken(getApplication().getApplicationContext(),refreshedToken,webserverURL,false);
    }

}
