/*
 * Exposes the slider dialog's layout resource id from the app's R class.
 */
package resources;

import sk.beltaro.noteswidgetreminder.R;

public abstract class LayoutIds {

    public static int sliderDialog = R.layout.slider_dialog;
}
