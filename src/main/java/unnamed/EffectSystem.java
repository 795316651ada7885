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

    public final void addTrailPoint(ShipUnit shipunit)
    {
        if (shipunit == null)
        {
            return;
        } else
        {
            TrailPoint trailpoint = new TrailPoint(this);
            trailpoint.x = (float)shipunit.posX;
            trailpoint.y = (float)shipunit.posY;
            trailpoint.z = -(shipunit.relativeBearing / 1852F);
            trailpoint.age = 0.0F;
            trailpoint.active = true;
            trailPoints.add(trailpoint);
            return;
        }
    }

    public final void addWaveRipple(ShipUnit shipunit, float f, boolean flag)
    {
        if (shipunit == null)
            return;
        for (int i = 0; i < shipunit.orderQueue.size(); i++)
        {
            FireEffect fireeffect = (FireEffect)shipunit.orderQueue.get(i);
            float f1 = fireeffect.referencePower - shipunit.enginePower;
            fireeffect.referencePower = shipunit.enginePower;
            fireeffect.strength = fireeffect.strength - f1;
            if (fireeffect.strength > 100F)
            {
                fireeffect.strength = 100F;
            }
            if (fireeffect.strength < 5F)
            {
                fireeffect.strength = 5F;
            }
        }

        FireEffect fireeffect1 = new FireEffect(this);
        fireeffect1.spreadOffset = f;
        if (flag)
        {
            fireeffect1.spreadOffset = (MainActivity.rng.nextFloat() - 0.5F) * shipunit.type.length;
        }
        fireeffect1.level = (shipunit.relativeBearing - 10F) / 1852F;
        fireeffect1.referencePower = shipunit.enginePower;
        fireeffect1.strength = shipunit.enginePower + 5F;
        if (fireeffect1.strength > 100F)
        {
            fireeffect1.strength = 100F;
        }
        fireeffect1.age = 0.0F;
        fireeffect1.done = false;
        fireeffect1.active = true;
        shipunit.orderQueue.add(fireeffect1);
    }

    public final void addBubblePoint(ShipUnit shipunit)
    {
        if (shipunit == null)
        {
            return;
        } else
        {
            BubblePoint bubblepoint = new BubblePoint(this);
            bubblepoint.x = (float)shipunit.posX;
            bubblepoint.y = (float)shipunit.posY;
            bubblepoint.z = -(shipunit.relativeBearing / 1852F);
            bubblepoint.age = 0.0F;
            bubblepoint.active = true;
            bubblePoints.add(bubblepoint);
            return;
        }
    }
}
