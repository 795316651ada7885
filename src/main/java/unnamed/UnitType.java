/*
 * Plain data record for one unit type with no behaviour of its own: every field is public and is
 * read and written directly. Strings start empty, numbers at zero, the part arrays null and
 * hullPoints as an empty list, so an entry that is left unfilled reads as blank and zero.
 */
package unnamed;

import java.util.ArrayList;

// Fixed characteristics of a unit type, filled by UnitCatalog.initUnits().
public final class UnitType {
    /**
     * Image and text fields start as empty strings rather than null, so an unfilled entry can be
     * compared or concatenated without a null check.
     */
    public String imageAllied = "", displayName = "", tonnageText = "", category = "", imageEnemy = "";
    public String imageNeutral = "";
    public int tonnage, maxSpeed, maxSubmergedSpeed, lowerDepth, upperDepth, rangeLow, rangeHigh, partCount;
    public int sizeClass, bigUnit, lengthScaled;
    public float length, width, oscillationFactor, visMax, visMin, speedFactor, sensorRange, weaponRange;
    /**
     * The visibility limits form a grid named by position (First to Seventh), mode (0 to 2) and
     * bound (Max, Min), which gives 7 × 3 × 2 = 42 fields for vis and as many for subVis; because
     * they are separate fields and not an array, choosing one by mode needs a branch for each
     * name.
     */
    public float weaponMaxRange, turnSpeed, armor, altitudeFactor, visFourthMode2Max, visFifthMode2Max;
    public float visFirstMode2Max, visSecondMode2Max, visThirdMode2Max, visSixthMode2Max, visSeventhMode2Max;
    public float visFourthMode1Max, visFifthMode1Max, visFirstMode1Max, visSecondMode1Max, visThirdMode1Max;
    public float visSixthMode1Max, visSeventhMode1Max, visFourthMode0Max, visFifthMode0Max, visFirstMode0Max;
    public float visSecondMode0Max, visThirdMode0Max, visSixthMode0Max, visSeventhMode0Max, visFourthMode2Min;
    public float visFifthMode2Min, visFirstMode2Min, visSecondMode2Min, visThirdMode2Min, visSixthMode2Min;
    public float visSeventhMode2Min, visFourthMode1Min, visFifthMode1Min, visFirstMode1Min, visSecondMode1Min;
    public float visThirdMode1Min, visSixthMode1Min, visSeventhMode1Min, visFourthMode0Min, visFifthMode0Min;
    public float visFirstMode0Min, visSecondMode0Min, visThirdMode0Min, visSixthMode0Min, visSeventhMode0Min;
    public float subVisFourthMode2Max, subVisFifthMode2Max, subVisFirstMode2Max, subVisSecondMode2Max;
    public float subVisThirdMode2Max, subVisSixthMode2Max, subVisSeventhMode2Max, subVisFourthMode1Max;
    public float subVisFifthMode1Max, subVisFirstMode1Max, subVisSecondMode1Max, subVisThirdMode1Max;
    public float subVisSixthMode1Max, subVisSeventhMode1Max, subVisFourthMode0Max, subVisFifthMode0Max;
    public float subVisFirstMode0Max, subVisSecondMode0Max, subVisThirdMode0Max, subVisSixthMode0Max;
    public float subVisSeventhMode0Max, subVisFourthMode2Min, subVisFifthMode2Min, subVisFirstMode2Min;
    public float subVisSecondMode2Min, subVisThirdMode2Min, subVisSixthMode2Min, subVisSeventhMode2Min;
    public float subVisFourthMode1Min, subVisFifthMode1Min, subVisFirstMode1Min, subVisSecondMode1Min;
    public float subVisThirdMode1Min, subVisSixthMode1Min, subVisSeventhMode1Min, subVisFourthMode0Min;
    public float subVisFifthMode0Min, subVisFirstMode0Min, subVisSecondMode0Min, subVisThirdMode0Min;
    /**
     * visFirst to visSeventh and subVisFirst to subVisSeventh hold one value per position with no
     * mode in their names.
     */
    public float subVisSixthMode0Min, subVisSeventhMode0Min, visFirst, visSecond, visThird, visFourth;
    public float visFifth, visSixth, visSeventh, subVisFirst, subVisSecond, subVisThird, subVisFourth;
    public float subVisFifth, subVisSixth, subVisSeventh, visCurrent, halfLength, halfWidth;
    public float oscillationFrequency;
    /**
     * These arrays are null until they are assigned, so indexing any of them first throws
     * NullPointerException.
     */
    public int[] partTypes, partParents, partStates, partBufferIds, partVertexCounts;
    public float[] partOffsetX, partOffsetY, partOffsetZ;
    public String[] partModelNames;
    /**
     * Holds boxed Float values, so each add autoboxes, each read unboxes, and a null element would
     * throw when it is unboxed.
     */
    public ArrayList<Float> hullPoints = new ArrayList<>();
}
