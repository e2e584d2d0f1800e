/*
 * Declares an empty abstract class holding no fields, constructors or methods.
 */
package sk.beltaro.noteswidgetreminder.datahandlers;

public abstract class EmptyHandlerThree {
}
