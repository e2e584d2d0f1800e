package sk.beltaro.noteswidgetreminder.activities;

import android.app.Activity;
import android.os.Bundle;

import notes.AppUtils;

/**
 * Shows the unlock dialog over the home screen; the screen closes with the dialog.
 */
public class UnlockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.openUnlockDialog(this, true);
    }
}
