/*
 * Declares an abstract class whose only member, a static reset method, has an empty body.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

public abstract class ConstantsHolder {

    public static void reset() {
    }

}
