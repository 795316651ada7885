package unnamed;

// One slot of a Formation and the ship that keeps it.
public final class ConvoyUnit
{
    public double offsetX = 0.0D;
    public double offsetY = 0.0D;
    public double bearing = 0.0D;
    public double distance = 0.0D;
    public double projectedX = 0.0D;
    public double projectedY = 0.0D;
    public int kind = 0;
    public int type = 0;
    public int vesselIndex = -1;
    public ShipUnit ship = null;
}
