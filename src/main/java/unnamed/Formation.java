/*
 * Lays out a convoy as a grid of ConvoyUnit slots, in unit offsets centred on the formation
 * origin. Each offset is then converted to a bearing and distance and projected to a world
 * position along the current course, and the formation speed is derived from its slowest ship.
 * buildFormation runs these steps in that order because projectSlots reads the bearing and
 * distance that computeOffsets writes. It also resets the border convoy counter of team 0 or 1 and
 * takes the next global convoy index.
 */
package unnamed;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.util.ArrayList;

public final class Formation
{
    public double originX;
    public double originY;
    public double centerX;
    public double centerY;
    public double centerDistance;
    public float baseCourse;
    public float maxSpeed;
    public float course;
    public float newCourse;
    public float speed;
    public float margin;
    public int team;
    public int countA;
    public int countB;
    public int index;
    public int countC;
    public int countD;
    public boolean courseChanged;
    public long courseChangeTime;
    public ArrayList<ConvoyUnit> slots;

    public Formation()
    {
        originX = 0.0D;
        originY = 0.0D;
        centerX = 0.0D;
        centerY = 0.0D;
        centerDistance = 0.0D;
        baseCourse = 0.0F;
        maxSpeed = 0.0F;
        course = 0.0F;
        newCourse = 0.0F;
        speed = 0.0F;
        margin = 0.0F;
        team = -1;
        countA = 0;
        countB = 0;
        index = -1;
        countC = 0;
        countD = 0;
        courseChanged = false;
        courseChangeTime = 0L;
        slots = new ArrayList<>();
    }

    public final int buildFormation(int convoyTeam, double posX, double posY, float startCourse, int shipsColumn, int shipsSize, int shipsType, int columns)
    {
        slots.clear();
        team = convoyTeam;
        originX = posX;
        originY = posY;
        baseCourse = startCourse;
        course = baseCourse;
        maxSpeed = 100F;
        speed = maxSpeed;
        // One merchant type per row: -1 picks 0 or 1 at random, 0 gives 0, any other value gives
        // 1, and shipsSize 1 adds 2, giving 2 or 3.
        int types[] = new int[shipsColumn];
        for (int n = 0; n < shipsColumn; n++)
        {
            if (shipsType == -1)
            {
                types[n] = MainActivity.rng.nextInt(2);
            } else
            if (shipsType == 0)
            {
                types[n] = 0;
            } else
            {
                types[n] = 1;
            }
            if (shipsSize == 1)
            {
                types[n] += 2;
            }
        }

        // sort the unit types in ascending order
        if (shipsColumn > 1)
        {
            boolean swapped = true;
            while (swapped) 
            {
                swapped = false;
                for (int n = 0; n < shipsColumn - 1; n++)
                {
                    if (types[n + 1] < types[n])
                    {
                        int swap = types[n];
                        types[n] = types[n + 1];
                        types[n + 1] = swap;
                        swapped = true;
                    }
                }

            }
        }
        boolean leadingEscorts;
        boolean trailingEscorts;
        // Escort rows by shipsColumn: 1 gets a leading row; 2 and 3 get one only when shipsSize is
        // 1; 4 always gets one, plus a trailing row when shipsSize is 1. Any other count returns
        // -1 with the slots already cleared.
        switch (shipsColumn)
        {
        case 2:
        case 3:
            leadingEscorts = false;
            if (shipsSize != 1)
            {
                trailingEscorts = false;
            } else
            {
                trailingEscorts = false;
                leadingEscorts = true;
            }
            break;

        case 1:
            leadingEscorts = true;
            trailingEscorts = false;
            break;

        case 4:
            leadingEscorts = true;
            if (shipsSize != 1)
            {
                trailingEscorts = false;
            } else
            {
                trailingEscorts = true;
                leadingEscorts = true;
            }
            break;

        default:
            return -1;
        }
        int rowCount;
        if (leadingEscorts)
        {
            rowCount = shipsColumn + 1;
        } else
        {
            rowCount = shipsColumn;
        }
        if (trailingEscorts)
        {
            rowCount++;
        }
        // Large ships (shipsSize 1) get escort type 2; otherwise escorts are type 1 if any row is
        // type 1, else type 0.
        int escortType;
        if (shipsSize != 1)
        {
            escortType = 0;
            for (int n = 0; n < shipsColumn; n++)
            {
                if (types[n] == 1)
                {
                    escortType = 1;
                }
            }

        } else
        {
            escortType = 2;
        }
        // Columns are 1 for two rows or fewer and never exceed rowCount - 1; for example, 6 rows
        // with columns 7 gives 5.
        int columnCount = 1;
        if (rowCount > 2)
        {
            columnCount = columns;
        }
        if (columnCount > rowCount - 1)
        {
            columnCount = rowCount - 1;
        }
        // These loops centre the grid: rowY starts at 0.5 * (rowCount - 1) and firstX at -0.5 *
        // (columnCount - 1), so 5 rows sit at y 2, 1, 0, -1, -2 and 4 columns sit at x -1.5, -0.5,
        // 0.5, 1.5.
        float rowY = 0.0F;
        for (int n = 2; n <= rowCount; n++)
        {
            rowY += 0.5F;
        }

        float firstX = 0.0F;
        for (int n = 2; n <= columnCount; n++)
        {
            firstX += -0.5F;
        }

        if (leadingEscorts)
        {
            float x = firstX;
            for (int n = 0; n < columnCount; n++)
            {
                addSlot(1, escortType, x, rowY);
                x += 1.0F;
            }

            rowY += -1F;
        }
        for (int row = 0; row < shipsColumn; row++)
        {
            float x = firstX;
            for (int n = 0; n < columnCount; n++)
            {
                addSlot(2, types[row], x, rowY);
                x += 1.0F;
            }

            rowY += -1F;
        }

        if (trailingEscorts)
        {
            float x = firstX;
            for (int n = 0; n < columnCount; n++)
            {
                addSlot(1, 2, x, rowY);
                x += 1.0F;
            }

        }
        // Six rows occur only with shipsColumn 4 and shipsSize 1; 4 or 5 columns then get an outer
        // ring of type 0 escorts beside and beyond the grid, whose rows span y 2.5 to -2.5.
        if (rowCount == 6)
        {
            if (columnCount == 4)
            {
                addSlot(1, 0, -2.5F, 0.0F);
                addSlot(1, 0, 2.5F, 0.0F);
                addSlot(1, 0, 0.0F, 3.5F);
                addSlot(1, 0, 0.0F, -3.5F);
            }
            if (columnCount == 5)
            {
                addSlot(1, 0, -3F, -1F);
                addSlot(1, 0, -3F, 1.0F);
                addSlot(1, 0, 3F, -1F);
                addSlot(1, 0, 3F, 1.0F);
                addSlot(1, 0, -1F, 3.5F);
                addSlot(1, 0, 1.0F, 3.5F);
                addSlot(1, 0, -1F, -3.5F);
                addSlot(1, 0, 1.0F, -3.5F);
            }
        }
        computeOffsets();
        projectSlots();
        updateSpeed();
        if (team == 0)
        {
            MainActivity.borderConvoyCountA = 0;
        }
        if (team == 1)
        {
            MainActivity.borderConvoyCountB = 0;
        }
        // index takes the current value of the global counter, which then advances by one.
        index = MainActivity.convoyIndex;
        MainActivity.convoyIndex++;
        return 0;
    }

    public final void computeOffsets()
    {
        for (int i = 0; i < slots.size(); i++)
        {
            ConvoyUnit slot = slots.get(i);
            slot.bearing = MainActivity.bearingDegrees(0.0D, 0.0D, slot.offsetX, slot.offsetY);
            slot.distance = MainActivity.distance(0.0D, 0.0D, slot.offsetX, slot.offsetY);
        }

    }

    public final void addSlot(int kind, int type, float x, float y)
    {
        ConvoyUnit slot = new ConvoyUnit();
        slot.offsetX = x * 1.0F;
        // y is negated, so rows added with higher y get lower offsetY.
        slot.offsetY = -y * 1.0F;
        slot.kind = kind;
        slot.type = type;
        slots.add(slot);
    }

    public final void projectSlots()
    {
        for (int i = 0; i < slots.size(); i++)
        {
            ConvoyUnit slot = slots.get(i);
            slot.projectedX = MainActivity.projectPosition(true, originX, course, slot.bearing, slot.distance);
            slot.projectedY = MainActivity.projectPosition(false, originY, course, slot.bearing, slot.distance);
        }

    }

    public final void updateSpeed()
    {
        // slowest starts at 100, so a formation without slots ends with maxSpeed 50, or 25 when
        // MainActivity.isLogOn is false.
        int slowest = 100;
        for (int i = 0; i < slots.size(); i++)
        {
            ConvoyUnit slot = slots.get(i);
            int shipSpeed = UnitCatalog.units[slot.kind][slot.type].maxSpeed;
            if (shipSpeed < slowest)
            {
                slowest = shipSpeed;
            }
        }

        // slowest / 2 is integer division before the float assignment: a slowest speed of 15 gives
        // 7, and 3.5 after the second halving.
        maxSpeed = slowest / 2;
        if (!MainActivity.isLogOn)
        {
            maxSpeed = maxSpeed / 2.0F;
        }
        speed = maxSpeed;
    }
}
