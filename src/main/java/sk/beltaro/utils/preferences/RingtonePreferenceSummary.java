/*
 * Shows the title of the stored ringtone as the summary of a ringtone preference. getRingtoneTitle
 * reads the URI saved under the preference key from the default shared preferences, falls back to
 * the system default alarm sound when nothing is saved, and asks RingtoneManager for that sound's
 * title. The summary is recomputed on each getSummary call and set again when the picker returns.
 */
package sk.beltaro.utils.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;

public class RingtonePreferenceSummary extends RingtonePreference {


    private boolean disabled = false;

    public RingtonePreferenceSummary(Context context) {
        super(context);
    }

    public String getRingtoneTitle(){
        // The preference must be created with an Activity as its context, because this cast
        // happens before the try block.
        Activity activity = (Activity) getContext();

        try {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
            final String mStringUri = preferences.getString(getKey(), null);


            Ringtone ringtone = RingtoneManager.getRingtone(activity, mStringUri==null? Settings.System.DEFAULT_ALARM_ALERT_URI : Uri.parse(mStringUri));


            if(ringtone != null){
                return ringtone.getTitle(activity);
            }else{
                return "-";
            }

        }catch (Exception ex){

            // Any failure while reading the preference or the ringtone yields this fixed text
            // instead of an exception.
            return "Problem reading ringtone!";
        }
    }


    @Override
    public CharSequence getSummary() {
        return getRingtoneTitle();
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {



        if(resultCode == Activity.RESULT_OK){

            setSummary(getRingtoneTitle());

        }else{
            // Any non-OK result shows the numeric code; a cancelled picker (RESULT_CANCELED, 0)
            // gives "Result code: 0".
            setSummary("Result code: "+resultCode);
        }


        return super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (disabled) {
            view.setAlpha(0.3f);
        }else{
            view.setAlpha(1f);
        }
    }

    @Override
    protected void onClick() {
        if (!disabled) {
            super.onClick();
        }
    }





    public RingtonePreferenceSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingtonePreferenceSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




}
