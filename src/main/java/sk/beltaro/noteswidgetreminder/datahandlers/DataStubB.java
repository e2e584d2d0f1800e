/*
 * Declares an abstract class with no fields, methods or behavior at all.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

public abstract class DataStubB {
}
