/*
 * String resource ids for the app's texts, copied from R.string when the class is first loaded.
 * Each is an int, so the compiler accepts it wherever any resource id is expected; only a lookup
 * at run time shows whether it names a string.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Strings passed to getString, setText and the dialog builders.
 */
public abstract class AppStrings {

    /**
     * TextView.setText(int) and the AlertDialog.Builder setters with int parameters look the text
     * up from these ids. Joining a field into a String instead inserts the id's number.
     */
    public static int alarm_setup_title = R.string.alarm_setup_title;
    public static int alarmInPastFormat = R.string.alarmInPastFormat;
    public static int APP_TAGLINE = R.string.app_tagline;
    public static int appName = R.string.appName;
    public static int archive_title = R.string.archive_title;
    public static int autodismiss_in = R.string.autodismiss_in;
    public static int backupDirMissing = R.string.backupDirMissing;
    public static int backupTooLarge = R.string.backupTooLarge;
    /**
     * BUY_PRO_SUMMARY and BUY_PRO_TITLE are separate resources from buyProSubtitle and
     * buyProTitle, so editing one pair leaves the other unchanged.
     */
    public static int BUY_PRO_SUMMARY = R.string.buy_pro_summary;
    public static int BUY_PRO_TITLE = R.string.buy_pro_title;
    public static int buyProSubtitle = R.string.buyProSubtitle;
    public static int buyProTitle = R.string.buyProTitle;
    public static int created = R.string.created;
    public static int createdLabel = R.string.createdLabel;
    public static int creating_new_file_failed = R.string.creating_new_file_failed;
    public static int dataProviderChanging = R.string.dataProviderChanging;
    public static int delete_message = R.string.delete_message;
    public static int delete_title = R.string.delete_title;
    public static int emailChooserTitle = R.string.emailChooserTitle;
    public static int failed_to_create_temp_file = R.string.failed_to_create_temp_file;
    public static int failed_to_download_content_of_file = R.string.failed_to_download_content_of_file;
    public static int failed_to_find_the_file = R.string.failed_to_find_the_file;
    public static int failed_to_get_drive_api_token = R.string.failed_to_get_drive_api_token;
    public static int FAQ_TITLE = R.string.faq_title;
    /**
     * faqUrl and faqUrlLocalized are two resources, as are helpUrl and helpUrlLocalized, and each
     * can differ per locale on its own.
     */
    public static int faqUrl = R.string.faqUrl;
    public static int faqUrlLocalized = R.string.faqUrlLocalized;
    public static int feedbackEmail = R.string.feedbackEmail;
    public static int help = R.string.help;
    public static int helpUrl = R.string.helpUrl;
    public static int helpUrlLocalized = R.string.helpUrlLocalized;
    public static int internet_connection_unavailable = R.string.internet_connection_unavailable;
    public static int marketNotFound = R.string.marketNotFound;
    public static int missing_intent_error = R.string.missing_intent_error;
    public static int no_sync_account_specified = R.string.no_sync_account_specified;
    public static int note_mandatory_message = R.string.note_mandatory_message;
    /**
     * note_not_found_error and noteNotFound are separate resources with separate texts.
     */
    public static int note_not_found_error = R.string.note_not_found_error;
    public static int note_restored = R.string.note_restored;
    public static int noteNotFound = R.string.noteNotFound;
    public static int notificationTitle = R.string.notificationTitle;
    public static int OTHERS_TITLE = R.string.others_title;
    public static int PERMISSION_ALLOW = R.string.permission_allow;
    public static int PERMISSION_DENIED = R.string.permission_denied;
    /**
     * Differs from CommonStrings.permissionTitle, which names R.string.permissionTitle, a separate
     * resource.
     */
    public static int PERMISSION_TITLE = R.string.permission_title;
    public static int PICK_ACCOUNT_ERROR = R.string.pick_account_error;
    public static int POLICY_TITLE = R.string.policy_title;
    public static int policyUrl = R.string.policyUrl;
    public static int promoCodeAccepted = R.string.promoCodeAccepted;
    /**
     * RateReminder passes this to both setTitle and setPositiveButton, so changing the text
     * changes the dialog title and its confirm button together.
     */
    public static int RATE_TITLE = R.string.rate_title;
    /**
     * The body text of RateReminder's dialog.
     */
    public static int rateMessage = R.string.rateMessage;
    public static int reminderText = R.string.reminderText;
    public static int reminderTitle = R.string.reminderTitle;
    public static int report = R.string.report;
    public static int reportMessage = R.string.reportMessage;
    public static int RESTORE_MESSAGE = R.string.restore_message;
    public static int RESTORE_TITLE = R.string.restore_title;
    public static int SEPARATOR_GENERAL = R.string.separator_general;
    public static int SEPARATOR_PRO = R.string.separator_pro;
    public static int SETTINGS_TITLE = R.string.settings_title;
    public static int snoozing_notes = R.string.snoozing_notes;
    public static int SYNC_ACCOUNT_NONE = R.string.sync_account_none;
    public static int sync_failed_exception = R.string.sync_failed_exception;
    public static int tapnote_dialog_dismiss = R.string.tapnote_dialog_dismiss;
    public static int tapnote_dialog_snooze = R.string.tapnote_dialog_snooze;
    public static int tapnote_dialog_snooze_dialog_title = R.string.tapnote_dialog_snooze_dialog_title;
    public static int title_activity_alarm = R.string.title_activity_alarm;
    /**
     * Same field name as AppIds.unlockDescription, but that one is a view id and this one is the
     * text.
     */
    public static int unlockDescription = R.string.unlockDescription;
    public static int updated_successfully = R.string.updated_successfully;
    public static int updating_file_failed = R.string.updating_file_failed;
    /**
     * A string id, unlike AppIds.VERSION, which is a view id.
     */
    public static int VERSION_LABEL = R.string.version_label;
    public static int WRITE_ME_TITLE = R.string.write_me_title;
}
