/*
 * Every public method ends in one Toast call with either LENGTH_SHORT or LENGTH_LONG. show,
 * showMessage and showInfo use the short duration, and showNotice, showLongMessage and showError
 * use the long one.
 */
package ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user as toasts: errors and long messages stay longer on screen.
 */
public class MessageDisplayer {

    /**
     * Kept for the life of the object, so an Activity passed here stays referenced as long as the
     * displayer does.
     */
    private final Context context;

    public MessageDisplayer(Context context) {
        this.context = context;
    }

    public void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void showMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void showInfo(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void showNotice(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public void showLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public void showError(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private void show(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
