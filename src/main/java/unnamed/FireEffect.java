/*
 * Holds the state of one fire effect that belongs to an EffectSystem: a new instance starts
 * inactive and not done, with every value zero except referencePower and strength, which both
 * start at 100.
 */
package unnamed;

public final class FireEffect
{

    final EffectSystem owner;
    public boolean active;
    public boolean done;
    public boolean flagC;
    public float spreadOffset;
    public float level;
    public float age;
    public float valueG;
    public float valueH;
    public float referencePower;
    public float strength;

    public FireEffect(EffectSystem effectsystem)
    {
        owner = effectsystem;
        active = false;
        done = false;
        flagC = false;
        spreadOffset = 0.0F;
        level = 0.0F;
        age = 0.0F;
        valueG = 0.0F;
        valueH = 0.0F;
        referencePower = 100F;
        strength = 100F;
    }
}
