/*
 * Called by RateReminder when the user taps the dialog's rate button.
 */
package rating;

public interface RateListener {
    void doActionRate();
}
