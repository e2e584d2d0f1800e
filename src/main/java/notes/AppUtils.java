/*
 * Static helpers for the notes app's UI and store flows: a feedback email carrying device and
 * licence details, the unlock, promo code and report dialogs, store pages, styled browser tabs,
 * and the paid-or-trial decision. isTrial negates isPro2, which is true when any of three checks
 * passes: an in-app purchase through PurchaseHelper, a promo code stored in PreferencesHandler, or
 * a key package signed with the same certificate as this app. The dialog and tab helpers cast the
 * given Context to Activity, so callers must pass an Activity.
 */
package notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.browser.customtabs.CustomTabsIntent;

import billing.Labels;

import listeners.ProductCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.iap.purchase.BillingProduct;
import app.purchase.PurchaseHelper;
import res.AppColors;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import sk.beltaro.noteswidgetreminder.NotesWidget;
import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;

import ui.MessageDisplayer;
import promo.PromoCodes;

public abstract class AppUtils{

    public static int [] priorityColors = new int []{AppColors.buttonColorStart, AppColors.buttonColorMiddle, AppColors.buttonColorEnd};
    public static String actionUnlockFromIap = "ACTION_UNLOCK_FROM_IAP";
    public static int requestCode = 12345;

    public final static Boolean debugLogEnabled = false;
    /**
     * Opens an email chooser addressed to the feedback address from resources. The body starts
     * with the app name, TRIAL or PRO status and any stored promo code in parentheses, then the
     * version with the widget count, SDK level, country and language, device model and install
     * time.
     */
    public static void sendFeedbackEmail(Context context, String subject) {
        Resources res = context.getResources();
        Locale loc = Locale.getDefault();

        // isTrial runs all three licence checks again on every call; nothing is cached here.
        boolean isTrial = AppUtils.isTrial(context);
        String chooserTitle = res.getString(AppStrings.emailChooserTitle);
        String email = res.getString(AppStrings.feedbackEmail);
        String promoCode = PreferencesHandler.getInstance().getPromoCode();

        String msg = getAppName(context) + " (" + "Google Play Store\u2122" + ") " + (isTrial ? "TRIAL":"PRO") + " " + ((promoCode != null) ? ("(" + promoCode + ")"):"");

        msg += "\nVersion: " + getVersionName(context) + " " + getWidgetInfo(context);
        msg += "\nAndroid: " + Build.VERSION.SDK_INT;
        msg += "\nCountry (lng): " + loc.getCountry() + " (" + loc.getLanguage() + ")";
        msg += "\nPhone: " + Build.MODEL;
        // Locale.US keeps the digits and separators fixed whatever the device locale, giving
        // day.month.year, hour:minute.
        msg += "\nInstall: " + new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US).format(getInstallDate(context));
        msg += "\n-------------\n";

        // Only languages whose code contains en, sk or cs skip the request; any other language,
        // such as de, gets an extra line asking the user to write in English.
        if(!loc.getLanguage().contains("en") && !loc.getLanguage().contains("sk") && !loc.getLanguage().contains("cs")) {
            msg += "PLEASE, write in ENGLISH :)\n";
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }

    /**
     * Cancel is the only dialog button set here, and the dialog can't be cancelled with back or an
     * outside touch. So Cancel's handler is the one place where finishOnDismiss is applied.
     */
    private static void showUnlockDialog(final Activity activity, final boolean finishOnDismiss) {
        final Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setNegativeButton(android.R.string.cancel, (di, w) -> dismissAndMaybeFinish(di, context, finishOnDismiss));
        builder.setCancelable(false);

        View view = activity.getLayoutInflater().inflate(AppLayouts.unlockDialog, null);
        builder.setView(view);

        final TextView descriptionView = (TextView) view.findViewById(AppIds.unlockDescription);
        // This is the initial text from resources; it is replaced by the product's description if
        // the product details arrive.
        descriptionView.setText(Html.fromHtml(activity.getString(AppStrings.unlockDescription)));

        final Button buyButton = (Button) view.findViewById(AppIds.buyButton);
        // Product details load asynchronously. On success the buy button shows the localized
        // prefix plus the offer text. On error nothing changes, so the button and description keep
        // their earlier text.
        PurchaseHelper.INSTANCE.requestProductDetails(activity, new ProductCallback() {

            @Override
            public void onSuccess(BillingProduct product) {
                String buttonLabel = activity.getString(Labels.buyPrefix)
                        + " " + product.offer;
                buyButton.setText(buttonLabel);
                descriptionView.setText(product.description);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        buyButton.setOnClickListener(view1 -> PurchaseHelper.INSTANCE.startUnlock(activity));

        TextView linkbutton = (TextView) view.findViewById(AppIds.unlockKeyLink);
        linkbutton.setText(Html.fromHtml(activity.getString(Labels.unlockKeyLinkText)));
        linkbutton.setOnClickListener(view12 -> openUnlockKeyPage(activity));

        AlertDialog dialog = builder.create();
        dialog.show();
        // Styling comes after show() because getButton returns the dialog's buttons only once the
        // dialog has been created and shown.
        if (isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, AppColors.primary));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, AppColors.primary));
        }

    }

    /**
     * The cast throws ClassCastException if the context isn't an Activity.
     */
    public static void openUnlockDialog(Context context, boolean finishOnDismiss) {
        showUnlockDialog((Activity)context, finishOnDismiss);
    }
    /**
     * OK accepts the typed code only if it equals one of the two codes from PromoCodes. A match is
     * stored through the handler, confirmed to the user and finishes the activity. Any other input
     * shows an error, and the dialog closes either way.
     */
    public static void showPromoCodeDialog(final Context context, final PreferencesHandler handler ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final Activity activity = (Activity) context;
        View view = activity.getLayoutInflater().inflate(AppLayouts.promoCodeDialog, null);
        builder.setView(view);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is looked up inside the click handler, so the text is read
                        // after the user has typed it.
                        EditText input = (EditText) view.findViewById(AppIds.promoCodeInput);

                        String code = input.getText().toString();

                        if(code.equals(PromoCodes.primary()) ||  code.equals(PromoCodes.secondary())) {
                            handler.setPromoCode(code);
                            new MessageDisplayer(context).showMessage(context.getString(AppStrings.promoCodeAccepted));
                            activity.finish();

                        } else {
                            new MessageDisplayer(context).showError("Invalid PROMO code!");
                        }

                    }
                }
        );

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

    private static void dismissAndMaybeFinish(DialogInterface di, Context context, boolean finishOnDismiss) {
        di.dismiss();
        if(finishOnDismiss) {
            ((Activity)context).finish();
        }
    }

    public static void openDeveloperApps(final Context context) {
        openDeveloperMarket(context);
    }

    /**
     * Launches a custom tab coloured with the app's primary and secondary colours, using fade
     * animations both on entry and on exit.
     */
    public static void openStyledTab(String url, Context context) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(ContextCompat.getColor(context, AppColors.primary));
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(context, AppColors.secondary));
        intentBuilder.setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);
        intentBuilder.setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out);

        CustomTabsIntent custom = intentBuilder.build();
        custom.launchUrl((Activity)context, Uri.parse(url));
    }


    public static void rateApp(Context context) {
        openMarketListing(context);
    }

    /**
     * The negative button opens the help page, and the positive button sends a feedback email with
     * the subject Report. Any exception from sending is printed rather than thrown, so the
     * dialog's click handler never crashes on it.
     */
    public static void showReportDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getString(AppStrings.help));
        builder.setMessage(context.getString(AppStrings.reportMessage));
        builder.setCancelable(true);
        builder.setNegativeButton(
                context.getString(AppStrings.help),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.openHelpPage(context);
                    }
                });
        builder.setPositiveButton(
                context.getString(AppStrings.report),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            sendFeedbackEmail(context, "Report");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    public static String getAppName(Context context) {
        return  context.getString(AppStrings.appName);
    }

    /**
     * Returns "-" when the package manager can't find this package.
     */
    public static String getVersionName(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return  packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return  "-";
        }
    }

    /**
     * Falls back to the current time for a null context or for any lookup failure, so callers
     * always get a non-null Date.
     */
    public static Date getInstallDate(Context context) {
        if (context == null) {
            return new Date();
        }
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            return  new Date(packageInfo.firstInstallTime);

        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Counts the NotesWidget instances placed on the home screen. For example, 3 widgets give
     * "(N:3)" and none give "(0 widgets)".
     */
    private static String getWidgetInfo(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NotesWidget.class.getName()));

        String result = "(";

        if (widgetIds != null & (widgetIds.length > 0)) {
            result = "(N:" + widgetIds.length;
        }

        // A result that is still a bare "(" means no widgets were found.
        if (result.equalsIgnoreCase("(")){
            result = result + "0 widgets";
        }

        result = result + ")";
        return result;
    }

    /**
     * Does nothing for a null context. FLAG_ACTIVITY_NEW_TASK lets the start work from a
     * non-Activity context. If no app can handle the market URI, the store-not-found message is
     * shown with the store name extended by a trademark sign.
     */
    private static void openMarketUri(Context context, String uri) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                String errorMessage = context.getString(AppStrings.marketNotFound);

                errorMessage = errorMessage.replace("Google Play", "Google Play Store™");

                new MessageDisplayer(context).showError(errorMessage);
            }
        }
    }

    public static void openDeveloperMarket(Context context) {
        openMarketUri(context, "market://search?q=pub:Example+Developer");
    }

    /**
     * Opens the store page of the separate key app whose signature isProPart3IsKEY checks.
     */
    public static void openUnlockKeyPage(Context context) {
        openMarketUri(context, "market://details?id=sk.beltaro.noteswidget.unlockkey");
    }

    /**
     * Opens the listing for this app's own package; rateApp uses it.
     */
    public static void openMarketListing(Context context) {
        openMarketUri(context, "market://details?id="+context.getPackageName());
    }

    /**
     * Returns false for every context, so isUnlocked is true whatever the purchase state.
     */
    public static boolean isLocked(Context context) {
        return false;
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static boolean isUnlocked(Context context) {
        return !isLocked(context);
    }


    /**
     * The checks short-circuit in order: purchase, then promo code, then key. A later check runs
     * only when every earlier one has failed.
     */
    public static boolean isPro2(Context context) {
        Log.v("aaa", "MyUtils: isPro()");

        return isProPart1IsInapp(context) || isProPart2IsPromoCode(context) || isProPart3IsKEY(context);
    }

    private static boolean isProPart1IsInapp(Context context) {
        Log.v("aaa", "MyUtils: isProPart1IsInapp()");
        return PurchaseHelper.INSTANCE.isUnlocked(context);
    }

    private static boolean isProPart2IsPromoCode(Context context) {
        Log.v("aaa", "MyUtils: isProPart2IsPromoCode()");
        // Any non-null stored code counts; showPromoCodeDialog stores a code only after it
        // matches.
        return PreferencesHandler.getInstance().getPromoCode() != null;
    }

    private static boolean isProPart3IsKEY(Context context) {
        Log.v("aaa", "MyUtils: isProPart3IsKEY()");
        try {
            String packageName = context.getPackageName();
            // SIGNATURE_MATCH needs the key package to be installed and signed with the same
            // certificate as this app. A missing package gives a non-matching result, not the
            // exception path.
            int signatureMatched = context.getPackageManager().checkSignatures(packageName, "sk.beltaro.noteswidget.unlockkey");
            if(signatureMatched == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }




    public static boolean isTrial(Context context) {
        return !isPro2(context);
    }

    /**
     * For language codes sk, cs or cz the localized help URL is used; every other language gets
     * the default URL. openFaqPage applies the same rule.
     */
    public static void openHelpPage(Context context) {
        String lang = Locale.getDefault().getLanguage();

        String pageUrl = context.getString(AppStrings.helpUrl);
        if(lang.equalsIgnoreCase("sk") || lang.equalsIgnoreCase("cs") || lang.equalsIgnoreCase("cz")) {
            pageUrl = context.getString(AppStrings.helpUrlLocalized);
        }

        AppUtils.openStyledTab(pageUrl, context);
    }

    public static void openFaqPage(Context context) {
        String lang = Locale.getDefault().getLanguage();
        String pageUrl = context.getString(AppStrings.faqUrl);
        if(lang.equalsIgnoreCase("sk") || lang.equalsIgnoreCase("cs") || lang.equalsIgnoreCase("cz")) {
            pageUrl = context.getString(AppStrings.faqUrlLocalized);
        }

        AppUtils.openStyledTab(pageUrl, context);
    }
}
