/*
 * Array resource ids. priorities and priority_values, like snooze_labels and snooze_values, are
 * separate arrays whose lengths are set independently in the resources.
 */
package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Arrays passed to getStringArray and ArrayAdapter.createFromResource.
 */
public abstract class ArrayIds {

    public static int priorities = R.array.priorities;
    public static int priority_values = R.array.priority_values;
    public static int snooze_labels = R.array.snooze_labels;
    public static int snooze_values = R.array.snooze_values;
}
