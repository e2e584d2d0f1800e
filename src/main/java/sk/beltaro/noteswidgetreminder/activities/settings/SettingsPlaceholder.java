/*
 * Declares an empty abstract class with no fields, methods or behavior.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

public abstract class SettingsPlaceholder {
}
