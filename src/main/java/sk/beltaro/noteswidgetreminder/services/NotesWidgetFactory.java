/*
 * Supplies one RemoteViews row per note for the widget's collection view. onCreate caches the
 * preferences singleton and the resources, and every later callback reads these fields, so
 * onCreate must run first. onDataSetChanged reloads the active notes and the icon-shade flag, and
 * in locked trial mode it adds a blank item at index 0. getViewAt then builds each row from the
 * current preferences: the layout comes from text size, the 24-hour setting and the theme, and
 * colors come from priority and transparency. Click fill-ins send edit, delete, set-alarm or buy
 * actions to IntentReceiver with the note's creation timestamp.
 */
package sk.beltaro.noteswidgetreminder.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import res.AppDimens;
import res.AppDrawables;
import res.AppIds;
import res.AppIntegers;
import res.AppLayouts;
import res.AppStrings;

import util.ColorUtil;

import notes.AppUtils;
import notes.TimeUtils;

import sk.beltaro.noteswidgetreminder.datahandlers.PreferencesHandler;
import sk.beltaro.noteswidgetreminder.model.NotesItem;

class NotesWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    protected static final String TAG = "BELTARO_NOTES_WIDGET" + NotesWidgetFactory.class.getSimpleName();
    /**
     * Holds the rows that getCount and getViewAt work from. It starts empty, so getCount returns 0
     * until onDataSetChanged has run.
     */
    private ArrayList notes = new ArrayList();
    private Context context;
    /**
     * Copied from isLightIcons() on each data reload. When true, the light drawables are used for
     * the alert and delete icons.
     */
    private boolean useDefaultIcon = true;
    private Resources resources;
    private PreferencesHandler preferences;

    public NotesWidgetFactory(Context context, Intent intent) {
        this.context = context;
    }

    /**
     * Builds the row at pos. The steps are: choose a layout, apply theme colors, and then either
     * render the upgrade prompt or render the note's text, detail lines, alert state and click
     * targets.
     */
    private RemoteViews buildItemView(int pos) {
        int textSize = preferences.getTextSize();
        boolean is24hFormat = DateFormat.is24HourFormat(context);
        RemoteViews row;
        // The layout depends on text size and the clock format. With 24-hour time, size 5 gives
        // compact and size 9 gives regular. With 12-hour time, size 5 gives regular and size 9
        // gives wide.
        if (textSize <= 7) {
            row = new RemoteViews(context.getPackageName(), is24hFormat ? AppLayouts.noteItemCompact : AppLayouts.noteItemRegular);
        } else {
            row = new RemoteViews(context.getPackageName(), is24hFormat ? AppLayouts.noteItemRegular : AppLayouts.noteItemWide);
        }
        // An out-of-range position still returns the bare layout instead of throwing.
        if (notes.size() == 0 || pos >= notes.size()) {
            return row;
        }
        int bgColor;
        NotesItem item = (NotesItem) notes.get(pos);
        String theme = preferences.getTheme();
        int transparency = preferences.getTransparency();
        int itemBc = ColorUtil.blend(preferences.getBackgroundColor(), transparency);
        // Theme "O" switches to the alternative row layout. Its whole root is tinted: the priority
        // color when color notes are on, otherwise the opaque background color.
        if ("O".contains(theme)) {
            row = new RemoteViews(context.getPackageName(), AppLayouts.noteItemAlt);
            bgColor = ColorUtil.blend(preferences.getBackgroundColor(), 100);
            // item.getPriority() indexes AppUtils.priorityColors, so it must be a valid index.
            int finalColor = ColorUtil.blend(ContextCompat.getColor(context, AppUtils.priorityColors[item.getPriority()]), transparency);
            finalColor = preferences.isColorNotesEnabled() ? finalColor : bgColor;
            row.setInt(AppIds.itemRoot, "setBackgroundColor", finalColor);
        } else {
            if (textSize <= 7) {
                row = new RemoteViews(context.getPackageName(), is24hFormat ? AppLayouts.noteItemCompact : AppLayouts.noteItemRegular);
            } else {
                row = new RemoteViews(context.getPackageName(), is24hFormat ? AppLayouts.noteItemRegular : AppLayouts.noteItemWide);
            }
            itemBc = ColorUtil.blend(preferences.getBackgroundColor(), transparency);
            bgColor = ColorUtil.blend(ContextCompat.getColor(context, AppUtils.priorityColors[item.getPriority()]), transparency);
            // The separators use the plain background blend further faded by the background
            // transparency. They are computed before itemBc may be replaced by the priority color.
            int bgColorToolbar = ColorUtil.blend(itemBc, preferences.getBackgroundTransparency());
            itemBc = preferences.isColorNotesEnabled() ? bgColor : itemBc;
            row.setInt(AppIds.itemBackground, "setBackgroundColor", itemBc);
            row.setInt(AppIds.itemBackgroundStart, "setBackgroundColor", itemBc);
            row.setInt(AppIds.itemBackgroundEnd, "setBackgroundColor", itemBc);
            row.setInt(AppIds.itemSeparatorTop, "setBackgroundColor", bgColorToolbar);
            row.setInt(AppIds.itemSeparatorBottom, "setBackgroundColor", bgColorToolbar);
        }
        // A row whose content equals BUY_PRO_ID becomes a fixed upgrade prompt with high-priority
        // color and the date and alert details hidden. Tapping it sends BUY_PRO to IntentReceiver,
        // which opens the unlock-key page.
        if (item.getContent().equals(NotesItem.BUY_PRO_ID)) {

            bgColor = ContextCompat.getColor(context, AppUtils.priorityColors[NotesItem.PRIORITY_HIGH]);
            row.setInt(AppIds.priorityStrip, "setBackgroundColor", bgColor);
            row.setTextViewText(AppIds.noteText, resources.getString(AppStrings.buyProTitle) + " (" + resources.getString(AppStrings.buyProSubtitle) + ")");
            row.setTextViewText(AppIds.createdText, resources.getString(AppStrings.createdLabel) + " " + TimeUtils.formatWithPattern(context, System.currentTimeMillis(), TimeUtils.DATE_PATTERN));
            row.setViewVisibility(AppIds.createdText, View.GONE);
            row.setViewVisibility(AppIds.dateDetails, View.GONE);
            row.setViewVisibility(AppIds.alertDetails, View.GONE);
            // The prompt always uses a size offset of 1, whatever text size the user has chosen.
            applyTextSizes(row, 1);
            row.setTextColor(AppIds.noteText, preferences.getTextColor2());
            row.setTextColor(AppIds.createdText, preferences.getTextColor1());
            Intent buyProKartIntent = new Intent(context, IntentReceiver.class);
            buyProKartIntent.setAction("BELTARO_NOTES_WIDGETACTION_BUY_PRO");
            row.setOnClickFillInIntent(AppIds.itemRoot, buyProKartIntent);
            return row;
        }
        bgColor = ContextCompat.getColor(context, AppUtils.priorityColors[item.getPriority()]);
        row.setInt(AppIds.priorityStrip, "setBackgroundColor", bgColor);
        row.setTextViewText(AppIds.noteText, item.getContent());
        // A stored value of 0 means no limit, so 1000 lines is used in that case.
        int maxLines = preferences.getMaxLines() == 0 ? 1000 : preferences.getMaxLines();

        row.setInt(AppIds.noteText, "setMaxLines", maxLines);

        row.setTextViewText(AppIds.createdText, resources.getString(AppStrings.createdLabel) + " " + TimeUtils.formatDate(context, item.getCreationTs()));
        row.setViewVisibility(AppIds.createdText, preferences.isDetailCreatedShown() ? View.VISIBLE : View.GONE);
        applyTextSizes(row, preferences.getTextSize());
        row.setTextColor(AppIds.noteText, preferences.getTextColor2());
        row.setTextColor(AppIds.createdText, preferences.getTextColor1());
        row.setViewVisibility(AppIds.alertDetails, preferences.isDetailAlertShown() ? View.VISIBLE : View.GONE);
        row.setImageViewResource(AppIds.addAlertIcon, this.useDefaultIcon ? AppDrawables.addAlertLight : AppDrawables.addAlertDark);
        boolean hasAlert = item.hasAlert();
        // The add-alert icon and the three alert views are mutually exclusive: a note with an
        // alert shows its time and relative text, and a note without one shows the add icon.
        row.setViewVisibility(AppIds.addAlertIcon, hasAlert ? View.GONE : View.VISIBLE);
        int alertVisibility = hasAlert ? View.VISIBLE : View.GONE;
        row.setViewVisibility(AppIds.alertIcon, alertVisibility);
        row.setViewVisibility(AppIds.alertTimeText, alertVisibility);
        row.setTextViewText(AppIds.alertTimeText, TimeUtils.formatAlertTime(item.getAlertTime(), is24hFormat ? "HH:mm" : "h:mm a"));
        row.setTextColor(AppIds.alertTimeText, preferences.getTextColor2());
        row.setViewVisibility(AppIds.alertRelativeText, alertVisibility);
        row.setTextViewText(AppIds.alertRelativeText, "(" + TimeUtils.formatRelative(context, item.getAlertTime()).toLowerCase() + ")");
        row.setTextColor(AppIds.alertRelativeText, preferences.getTextColor1());

        // Each fill-in intent is merged into the broadcast template that UpdateService sets on the
        // list. The template has no action, so the fill-in supplies both the action and the note
        // id.
        Intent editNoteIntent = new Intent(context, IntentReceiver.class);
        editNoteIntent.setAction("BELTARO_NOTES_WIDGETACTION_EDIT_NOTE");
        editNoteIntent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", item.getCreationTs());
        row.setOnClickFillInIntent(AppIds.itemRoot, editNoteIntent);

        row.setViewVisibility(AppIds.dateDetails, preferences.isDetailDateShown() ? View.VISIBLE : View.GONE);
        row.setImageViewResource(AppIds.deleteIcon, this.useDefaultIcon ? AppDrawables.deleteLight : AppDrawables.deleteDark);

        Intent deleteNoteIntent = new Intent(context, IntentReceiver.class);
        deleteNoteIntent.setAction("BELTARO_NOTES_WIDGETACTION_DELETE_MEMO");
        deleteNoteIntent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", item.getCreationTs());
        row.setOnClickFillInIntent(AppIds.deleteButton, deleteNoteIntent);

        Intent alarmNoteIntent = new Intent(context, IntentReceiver.class);
        alarmNoteIntent.setAction("BELTARO_NOTES_WIDGETACTION_SET_ALARM");
        alarmNoteIntent.putExtra("BELTARO_NOTES_WIDGETNOTE_ID", item.getCreationTs());
        row.setOnClickFillInIntent(AppIds.alarmButton, alarmNoteIntent);

        return row;
    }

    /**
     * Computes the note text size in dp and derives smaller sizes for the secondary lines. For
     * example, with a base of 16 px, density 1, an offset of 2 and minusSize 1: the base is (16 -
     * 1) / 1 = 15, the note text is 15 - 2 + 1 = 14, the alert time is 10, the relative time is 8
     * and the created line is 11.
     */
    private void applyTextSizes(RemoteViews row, int minusSize) {
        // The (int) cast drops the fractional dp before the offset is applied.
        float size = (int) ((resources.getDimensionPixelSize(AppDimens.baseTextSize) - 1) / resources.getDisplayMetrics().density);
        float noteTextSize = (size - resources.getInteger(AppIntegers.textSizeOffset)) + minusSize;

        row.setTextViewTextSize(AppIds.alertTimeText, TypedValue.COMPLEX_UNIT_DIP, noteTextSize - 4);
        row.setTextViewTextSize(AppIds.alertRelativeText, TypedValue.COMPLEX_UNIT_DIP, noteTextSize - 6);
        row.setTextViewTextSize(AppIds.noteText, TypedValue.COMPLEX_UNIT_DIP, noteTextSize);
        row.setTextViewTextSize(AppIds.createdText, TypedValue.COMPLEX_UNIT_DIP, noteTextSize - 3);
    }

    @Override
    public int getCount() {
        return this.notes.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return buildItemView(position);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Four distinct row layouts are used: compact, regular, wide and alternative.
        return 4;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and hasStableIds is false, so the host does not keep rows matched to
        // notes across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onCreate() {
        // getInstance is taken on trust to return a usable handler here; later callbacks use this
        // reference without checking for null.
        this.preferences = PreferencesHandler.getInstance();
        this.resources = context.getResources();
    }

    @Override
    public void onDataSetChanged() {
        // Runs on each notifyAppWidgetViewDataChanged. It refreshes the icon shade together with
        // the list, so a change of icon preference shows up only after a data reload.
        this.useDefaultIcon = this.preferences.isLightIcons();
        this.notes = preferences.getActiveNotes();
        if (AppUtils.isTrial(context) && AppUtils.isLocked(context)) {
            NotesItem item = new NotesItem();
            // Inserting at 0 puts the placeholder first and moves every note one position down.
            notes.add(0, item);
        }
    }

    @Override
    public void onDestroy() {
    }
}
