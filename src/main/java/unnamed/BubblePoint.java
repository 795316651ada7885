/*
 * Plain mutable record of one point tied to an EffectSystem: two flags, an age and a 3D position,
 * all starting cleared.
 */
package unnamed;

public final class BubblePoint
{

    final EffectSystem owner;
    public boolean expired;
    public boolean active;
    public float age;
    public float x;
    public float y;
    public float z;

    public BubblePoint(EffectSystem effectsystem)
    {
        owner = effectsystem;
        expired = false;
        active = false;
        age = 0.0F;
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
    }
}
