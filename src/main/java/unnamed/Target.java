package unnamed;

// A contact a unit keeps track of; unitId is the id of the contact's unit.
public final class Target
{
    /**
     * -1 marks an id or count not yet set; scaleR alone starts at 100, other floats at zero.
     */
    public int unitId = -1, countB = -1, countC = -1, countD = -1;
    public double valueE = 0.0D, valueF = 0.0D;
    public float scaleG, scaleH, scaleI, scaleJ, scaleK, scaleL, scaleM, scaleN, scaleO, scaleP, scaleQ;
    public float scaleR = 100F, scaleT, scaleU, scaleX, scaleY, scaleZ;
    public float speedS, speedV, speedW, ratioC, ratioD;
    public long timeA = 0L;
    public boolean flagB, flagE, flagF, flagG, flagH, flagI;
}
