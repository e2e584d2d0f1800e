/*
 * Holds a set of int IDs as public static fields that are not final, so any code can reassign them
 * and every reader then sees the new value. The class is abstract and declares no constructor or
 * methods, so it serves only as a namespace for these fields.
 */
package app.ids;

public abstract class ResourceIdsB {
    /**
     * upperIdA through upperIdG run consecutively and continue directly after lowerIdZ, while
     * upperIdH onward start a separate run.
     */
    public static int upperIdA = 0x7f090029;
    public static int upperIdB = 0x7f09002a;
    public static int upperIdC = 0x7f09002b;
    public static int upperIdD = 0x7f09002c;
    public static int upperIdE = 0x7f09002d;
    public static int upperIdF = 0x7f09002e;
    public static int upperIdG = 0x7f09002f;
    public static int upperIdH = 0x7f090230;
    public static int upperIdI = 0x7f090231;
    public static int upperIdJ = 0x7f090232;
    public static int upperIdK = 0x7f090233;
    public static int upperIdL = 0x7f090234;
    public static int upperIdM = 0x7f090235;
    public static int upperIdN = 0x7f090236;
    public static int upperIdO = 0x7f090237;
    public static int upperIdP = 0x7f090238;
    /**
     * This run skips one value between upperIdP and upperIdQ, so the names do not map to
     * consecutive numbers here.
     */
    public static int upperIdQ = 0x7f09023a;
    public static int upperIdR = 0x7f09023b;
    public static int upperIdS = 0x7f09023c;
    /**
     * lowerIdA through lowerIdZ form one unbroken ascending run.
     */
    public static int lowerIdA = 0x7f09000f;
    public static int lowerIdB = 0x7f090010;
    public static int lowerIdC = 0x7f090011;
    public static int lowerIdD = 0x7f090012;
    public static int lowerIdE = 0x7f090013;
    public static int lowerIdF = 0x7f090014;
    public static int lowerIdG = 0x7f090015;
    public static int lowerIdH = 0x7f090016;
    public static int lowerIdI = 0x7f090017;
    public static int lowerIdJ = 0x7f090018;
    public static int lowerIdK = 0x7f090019;
    public static int lowerIdL = 0x7f09001a;
    public static int lowerIdM = 0x7f09001b;
    public static int lowerIdN = 0x7f09001c;
    public static int lowerIdO = 0x7f09001d;
    public static int lowerIdP = 0x7f09001e;
    public static int lowerIdQ = 0x7f09001f;
    public static int lowerIdR = 0x7f090020;
    public static int lowerIdS = 0x7f090021;
    public static int lowerIdT = 0x7f090022;
    public static int lowerIdU = 0x7f090023;
    public static int lowerIdV = 0x7f090024;
    public static int lowerIdW = 0x7f090025;
    public static int lowerIdX = 0x7f090026;
    public static int lowerIdY = 0x7f090027;
    public static int lowerIdZ = 0x7f090028;
}
