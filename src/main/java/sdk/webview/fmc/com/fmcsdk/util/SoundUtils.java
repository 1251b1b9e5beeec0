/*
 * Plays a notification sound for an incoming message, choosing the clip by the saved language, the
 * message's importance and type, and merging bursts into one "more" sound. State lives in static
 * fields shared by all calls. Each call parses the message JSON, increments messageSoundCount, and
 * schedules a check one second later on the main looper. If only one call arrived by then, the
 * specific clip plays and the count resets to 0. If more arrived, the burst clip plays once and
 * the count is parked at -100, so the other pending checks stay silent.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.webview.fmc.com.fmcsdk.R;

public class SoundUtils {
    private static SharedPreferences defaultSharedPreferences;
    private static String importance;
    private static String messageType = "";
    private static int language;
    /**
     * Bound to the main looper, so the delayed checks run on the UI thread regardless of the
     * caller's thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of calls since the last sound. The value -100 marks a burst already announced.
     */
    private static int messageSoundCount;

    public static void  playSound(final Context context,String who) {
        defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // 0 and 2 select their own clip sets; any other value plays the generic clip only.
        language = defaultSharedPreferences.getInt("lang", 0);

        // importance and messageType keep the values from the latest call that had parseable JSON.
        // An empty or invalid message leaves the previous values in place.
        if (!TextUtils.isEmpty(who)) {
            try {
                JSONObject json = new JSONObject(who);
                 importance = json.optString("importance");
                 messageType = json.optString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        boolean vibrate = defaultSharedPreferences.getBoolean("vibrate", false);
        // 声音提示
        boolean sound = defaultSharedPreferences.getBoolean("sound", true);

        XLog.i("SoundUtils" + messageSoundCount);
        if (sound) {
            // Recovers from the -100 marker, so the first call after a burst counts as 1 again.
            if (messageSoundCount < 0) {
                messageSoundCount = 0;
            }
            messageSoundCount++;
            // Example: three calls within one second bring the count to 3. The first delayed check
            // plays the burst clip and sets -100, and the next two checks see -100 and play
            // nothing.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(language == 0){
                        XLog.i(messageSoundCount + "messageSoundCount");
                        if (messageSoundCount == 1) {

                            // The -1 fallback keeps the equals check below from failing on a
                            // missing importance.
                            if(TextUtils.isEmpty(importance)){
                                importance="-1";
                            }
                            if(importance.equals("1")){
                                // Every clip is read from the same "sound_new_url" preference. The
                                // resource URI is only its default, so a stored value replaces all
                                // sounds alike.
                                MediaPlayer mp = MediaPlayer.create(context,
                                        Uri.parse(defaultSharedPreferences.getString(
                                                "sound_new_url", "android.resource://"
                                                        + context.getPackageName()
                                                        + "/" + R.raw.important)));
                                mp.start();
                            }else{
                                // Types are matched case-insensitively against localized string
                                // resources. An unknown type falls back to the same notify clip as
                                // notices.
                                if(messageType.equalsIgnoreCase(context.getString(R.string.message_to_do))){
                                    MediaPlayer arrivemediaPlayer = MediaPlayer.create(
                                            context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.newtask)));
                                    arrivemediaPlayer.start();
                                }else  if(messageType.equalsIgnoreCase(context.getString(R.string.message_grab))){
                                    MediaPlayer tomediaPlayer = MediaPlayer.create(
                                            context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.newgrab)));
                                    tomediaPlayer.start();
                                }else if(messageType.equalsIgnoreCase(context.getString(R.string.message_notice))){
                                    MediaPlayer notmediaPlayer = MediaPlayer.create(context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.msgnotify)));
                                    notmediaPlayer.start();
                                }else{
                                    MediaPlayer notmediaPlayer = MediaPlayer.create(context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.msgnotify)));
                                    notmediaPlayer.start();
                                }
                            }

                            messageSoundCount = 0;
                        } else if(messageSoundCount>1){
                            MediaPlayer moremediaPlayer = MediaPlayer.create(context,
                                    Uri.parse(defaultSharedPreferences.getString(
                                            "sound_new_url", "android.resource://"
                                                    + context.getPackageName()
                                                    + "/" + R.raw.moretask)));
                            moremediaPlayer.start();
                            // Parks the count at -100 so the remaining delayed checks from this
                            // burst stay silent.
                            messageSoundCount = -100;
                        }

                    }else if(language == 2 ){
                        if (messageSoundCount == 1) {

                            if(TextUtils.isEmpty(importance)){
                                importance="-1";
                            }
                            if(importance.equals("1")){
                                MediaPlayer mp = MediaPlayer.create(context,
                                        Uri.parse(defaultSharedPreferences.getString(
                                                "sound_new_url", "android.resource://"
                                                        + context.getPackageName()
                                                        + "/" + R.raw.important_cht)));
                                mp.start();
                            }else{
                                // In this language branch, to-do and grab types are matched
                                // against fixed literals instead of string resources. Notices
                                // still use the resource.
                                if(messageType.equalsIgnoreCase("待辦")){
                                    MediaPlayer arrivemediaPlayer = MediaPlayer.create(context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.newtask_cht)));
                                    arrivemediaPlayer.start();

                                }else  if(messageType.equalsIgnoreCase("搶單")){
                                    MediaPlayer tomediaPlayer = MediaPlayer.create(context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.newgrab_cht)));
                                    tomediaPlayer.start();
                                }else if(messageType.equalsIgnoreCase(context.getString(R.string.message_notice))){
                                    MediaPlayer notmediaPlayer = MediaPlayer.create(context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.msgnotify)));
                                    notmediaPlayer.start();
                                }else{
                                    MediaPlayer notmediaPlayer = MediaPlayer.create(context,
                                            Uri.parse(defaultSharedPreferences.getString(
                                                    "sound_new_url", "android.resource://"
                                                            + context.getPackageName()
                                                            + "/" + R.raw.msgnotify)));
                                    notmediaPlayer.start();
                                }
                            }

                            messageSoundCount = 0;
                        } else if(messageSoundCount>1){
                            XLog.i(importance +"多个");
                            MediaPlayer moremediaPlayer = MediaPlayer.create(context,
                                    Uri.parse(defaultSharedPreferences.getString(
                                            "sound_new_url", "android.resource://"
                                                    + context.getPackageName()
                                                    + "/" + R.raw.moretask_cht)));
                            moremediaPlayer.start();
                            messageSoundCount = -100;
                        }
                    }else{
                        // Other languages have no importance or type clips: single and burst cases
                        // both play the generic notify sound.
                        if (messageSoundCount == 1) {
                            if(TextUtils.isEmpty(importance)){
                                importance="-1";
                            }
                            MediaPlayer notmediaPlayer = MediaPlayer.create(context,
                                    Uri.parse(defaultSharedPreferences.getString(
                                            "sound_new_url", "android.resource://"
                                                    + context.getPackageName()
                                                    + "/" + R.raw.msgnotify)));
                            notmediaPlayer.start();
                            messageSoundCount = 0;
                        } else if(messageSoundCount>1){
                            MediaPlayer notmediaPlayer = MediaPlayer.create(context,
                                    Uri.parse(defaultSharedPreferences.getString(
                                            "sound_new_url", "android.resource://"
                                                    + context.getPackageName()
                                                    + "/" + R.raw.msgnotify)));
                            notmediaPlayer.start();
                            messageSoundCount = -100;
                        }
                    }

                }
            }, 1000);

            // Each call also schedules a reset 10 seconds later. That reset clears the -100 marker
            // and any count left by the checks.
            handler.postDelayed(new Runnable() {
                public void run() {
                    messageSoundCount = 0;
                }
            }, 10000);

        }
    }

}
