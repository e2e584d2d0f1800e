/*
 * Declares an empty abstract class with no fields or methods.
 */
package sk.beltaro.noteswidgetreminder.activities.settings;

public abstract class SettingsBase {
}
