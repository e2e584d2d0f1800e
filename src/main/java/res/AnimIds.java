package res;

import sk.beltaro.noteswidgetreminder.R;

/**
 * Animations passed to overridePendingTransition and the window animations.
 */
public abstract class AnimIds {

    public static int enter = R.anim.enter;
    public static int exit = R.anim.exit;
    public static int popup_enter = R.anim.popup_enter;
    public static int popup_exit = R.anim.popup_exit;
}
