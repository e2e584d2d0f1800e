/*
 * Holds fifteen reassignable int IDs as public static fields in one ascending run.
 */
package app.resids;

public abstract class ResourceIdsD {
    public static int valueIdA = 0x7f11005f;
    public static int valueIdB = 0x7f110060;
    public static int valueIdC = 0x7f110061;
    public static int valueIdD = 0x7f110062;
    public static int valueIdE = 0x7f110063;
    public static int valueIdF = 0x7f110064;
    public static int valueIdG = 0x7f110065;
    public static int valueIdH = 0x7f110066;
    /**
     * The run skips one value between valueIdH and valueIdI, so a field's position in the list
     * does not give its number.
     */
    public static int valueIdI = 0x7f110068;
    public static int valueIdJ = 0x7f110069;
    public static int valueIdK = 0x7f11006a;
    public static int valueIdL = 0x7f11006b;
    public static int valueIdM = 0x7f11006c;
    public static int valueIdN = 0x7f11006d;
    public static int valueIdO = 0x7f11006e;
}
