/*
 * Forwards widget and system events to UpdateService as queued work. Widget updates become an
 * update request, boot becomes a reschedule-alarms request, and date, time or timezone changes
 * become a data-change request. Enabling the first widget instance records a first-widget flag in
 * preferences.
 */
package sk.beltaro.noteswidgetreminder;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.services.UpdateService;

public class NotesWidget extends AppWidgetProvider {
    protected static final String widgetTag = "BELTARO_NOTES_WIDGET" + NotesWidget.class.getSimpleName();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            PreferencesHandler preferences = PreferencesHandler.getInstance();
            // Errors here, such as a missing preferences instance, are swallowed so they do not
            // propagate out of onEnabled.
            if (!preferences.isFirstWidget()) {
                preferences.markFirstWidget();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches only enqueue work; super.onReceive still runs afterwards, so
        // AppWidgetProvider can dispatch update, enable and delete broadcasts to the methods here.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent update = new Intent(context, UpdateService.class);
            update.setAction("BELTARO_NOTES_WIDGETACTION_RESCHEDULE_ALARMS");
            UpdateService.enqueueWork(context, update);
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())
                || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
        ) {
            Intent update = new Intent(context, UpdateService.class);
            update.setAction("BELTARO_NOTES_WIDGETACTION_DATAPROVIDER_CHANGE");
            UpdateService.enqueueWork(context, update);
        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds are not put on the intent, so the service receives only the action.
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        UpdateService.enqueueWork(context, intent);
    }
}
