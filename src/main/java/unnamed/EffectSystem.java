/*
 * Creates visual effect records for a ShipUnit. Trail and bubble points copy the unit's current
 * position and a negated, scaled depth, and go into this object's shared lists. Wave ripples are
 * FireEffect entries kept on the unit's own fires list. Adding a ripple first adjusts every
 * existing ripple of that unit by the change in engine power, so the sequence of calls over time
 * shapes each ripple's strength.
 */
package unnamed;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.util.ArrayList;

public final class EffectSystem
{
    public final float trailSpacing = 10F;
    public final float trailMinWidth = 5F;
    public final float trailMaxLength = 10F;
    public final float trailFadeRate = 3F;
    public ArrayList trailPoints;
    public final float bubbleRate = 3F;
    public ArrayList bubblePoints;

    public EffectSystem()
    {
        trailPoints = new ArrayList();
        bubblePoints = new ArrayList();
    }

    public final void addTrailPoint(ShipUnit unit)
    {
        if (unit == null)
        {
            return;
        } else
        {
            TrailPoint point = new TrailPoint(this);
            point.x = (float)unit.posX;
            point.y = (float)unit.posY;
            // z is the depth divided by 1852 and negated, the same scaling used for bubble points.
            point.z = -(unit.depth / 1852F);
            point.age = 0.0F;
            point.active = true;
            trailPoints.add(point);
            return;
        }
    }

    public final void addWaveRipple(ShipUnit unit, float offset, boolean randomOffset)
    {
        if (unit == null)
            return;
        for (int i = 0; i < unit.fires.size(); i++)
        {
            FireEffect fire = unit.fires.get(i);
            // Each existing ripple follows changes in engine power: with referencePower 40,
            // strength 50 and enginePower 60, powerDrop is -20 and strength becomes 70, then it is
            // clamped to 5..100.
            float powerDrop = fire.referencePower - unit.enginePower;
            fire.referencePower = unit.enginePower;
            fire.strength = fire.strength - powerDrop;
            if (fire.strength > 100F)
            {
                fire.strength = 100F;
            }
            if (fire.strength < 5F)
            {
                fire.strength = 5F;
            }
        }

        FireEffect fire = new FireEffect(this);
        fire.spreadOffset = offset;
        if (randomOffset)
        {
            // nextFloat() minus 0.5 lies in [-0.5, 0.5), so the offset spans up to half the unit
            // type's length to either side.
            fire.spreadOffset = (MainActivity.rng.nextFloat() - 0.5F) * unit.type.length;
        }
        fire.level = (unit.depth - 10F) / 1852F;
        fire.referencePower = unit.enginePower;
        fire.strength = unit.enginePower + 5F;
        if (fire.strength > 100F)
        {
            fire.strength = 100F;
        }
        fire.age = 0.0F;
        fire.done = false;
        fire.active = true;
        unit.fires.add(fire);
    }

    public final void addBubblePoint(ShipUnit unit)
    {
        if (unit == null)
        {
            return;
        } else
        {
            BubblePoint point = new BubblePoint(this);
            point.x = (float)unit.posX;
            point.y = (float)unit.posY;
            point.z = -(unit.depth / 1852F);
            point.age = 0.0F;
            point.active = true;
            bubblePoints.add(point);
            return;
        }
    }
}
