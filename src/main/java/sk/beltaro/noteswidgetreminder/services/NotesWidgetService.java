/*
 * Hands the widget's collection adapter a NotesWidgetFactory bound to the application context; the
 * factory constructor keeps only the context.
 */
package sk.beltaro.noteswidgetreminder.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NotesWidgetService extends RemoteViewsService {
    protected static final String TAG = "BELTARO_NOTES_WIDGET" + NotesWidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NotesWidgetFactory(getApplicationContext(), intent);
    }
}
