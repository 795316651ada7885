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

    public final int buildFormation(int i, double d, double d1, float f, int j, int k, int l, int i1)
    {
        slots.clear();
        team = i;
        originX = d;
        originY = d1;
        baseCourse = f;
        course = baseCourse;
        maxSpeed = 100F;
        speed = maxSpeed;
        int ai[] = new int[j];
        for (int j1 = 0; j1 < j; j1++)
        {
            if (l == -1)
            {
                ai[j1] = MainActivity.rng.nextInt(2);
            } else
            if (l == 0)
            {
                ai[j1] = 0;
            } else
            {
                ai[j1] = 1;
            }
            if (k == 1)
            {
                ai[j1] += 2;
            }
        }

        // sort the unit types in ascending order
        if (j > 1)
        {
            boolean flag = true;
            while (flag) 
            {
                flag = false;
                for (int l1 = 0; l1 < j - 1; l1++)
                {
                    if (ai[l1 + 1] < ai[l1])
                    {
                        int k1 = ai[l1];
                        ai[l1] = ai[l1 + 1];
                        ai[l1 + 1] = k1;
                        flag = true;
                    }
                }

            }
        }
        // flag1: leading escort row, flag2: trailing escort row
        boolean flag1;
        boolean flag2;
        switch (j)
        {
        case 2:
        case 3:
            flag1 = false;
            if (k != 1)
            {
                flag2 = false;
            } else
            {
                flag2 = false;
                flag1 = true;
            }
            break;

        case 1:
            flag1 = true;
            flag2 = false;
            break;

        case 4:
            flag1 = true;
            if (k != 1)
            {
                flag2 = false;
            } else
            {
                flag2 = true;
                flag1 = true;
            }
            break;

        default:
            return -1;
        }
        int i2;
        if (flag1)
        {
            i2 = j + 1;
        } else
        {
            i2 = j;
        }
        if (flag2)
        {
            i2++;
        }
        int j2;
        if (k != 1)
        {
            j2 = 0;
            for (int k2 = 0; k2 < j; k2++)
            {
                if (ai[k2] == 1)
                {
                    j2 = 1;
                }
            }

        } else
        {
            j2 = 2;
        }
        int l2 = 1;
        if (i2 > 2)
        {
            l2 = i1;
        }
        if (l2 > i2 - 1)
        {
            l2 = i2 - 1;
        }
        float f2 = 0.0F;
        for (int i3 = 2; i3 <= i2; i3++)
        {
            f2 += 0.5F;
        }

        float f3 = 0.0F;
        for (int j3 = 2; j3 <= l2; j3++)
        {
            f3 += -0.5F;
        }

        if (flag1)
        {
            float f4 = f3;
            for (int l3 = 0; l3 < l2; l3++)
            {
                addSlot(1, j2, f4, f2);
                f4 += 1.0F;
            }

            f2 += -1F;
        }
        for (int i4 = 0; i4 < j; i4++)
        {
            float f6 = f3;
            for (int k3 = 0; k3 < l2; k3++)
            {
                addSlot(2, ai[i4], f6, f2);
                f6 += 1.0F;
            }

            f2 += -1F;
        }

        if (flag2)
        {
            float f5 = f3;
            for (int j4 = 0; j4 < l2; j4++)
            {
                addSlot(1, 2, f5, f2);
                f5 += 1.0F;
            }

        }
        if (i2 == 6)
        {
            if (l2 == 4)
            {
                addSlot(1, 0, -2.5F, 0.0F);
                addSlot(1, 0, 2.5F, 0.0F);
                addSlot(1, 0, 0.0F, 3.5F);
                addSlot(1, 0, 0.0F, -3.5F);
            }
            if (l2 == 5)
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
        index = MainActivity.convoyIndex;
        MainActivity.convoyIndex++;
        return 0;
    }

    public final void computeOffsets()
    {
        for (int i = 0; i < slots.size(); i++)
        {
            ConvoyUnit convoyunit = (ConvoyUnit)slots.get(i);
            convoyunit.bearing = MainActivity.bearingDegrees(0.0D, 0.0D, convoyunit.offsetX, convoyunit.offsetY);
            convoyunit.distance = MainActivity.distance(0.0D, 0.0D, convoyunit.offsetX, convoyunit.offsetY);
        }

    }

    public final void addSlot(int i, int j, float f, float f1)
    {
        ConvoyUnit convoyunit = new ConvoyUnit();
        convoyunit.offsetX = f * 1.0F;
        convoyunit.offsetY = -f1 * 1.0F;
        convoyunit.kind = i;
        convoyunit.type = j;
        slots.add(convoyunit);
    }

    public final void projectSlots()
    {
        for (int i = 0; i < slots.size(); i++)
        {
            ConvoyUnit convoyunit = (ConvoyUnit)slots.get(i);
            convoyunit.projectedX = MainActivity.projectPosition(true, originX, course, convoyunit.bearing, convoyunit.distance);
            convoyunit.projectedY = MainActivity.projectPosition(false, originY, course, convoyunit.bearing, convoyunit.distance);
        }

    }

    public final void updateSpeed()
    {
        int i = 100;
        for (int j = 0; j < slots.size(); j++)
        {
            ConvoyUnit convoyunit = (ConvoyUnit)slots.get(j);
            int k = convoyunit.kind;
            int l = convoyunit.type;
            int i1 = UnitCatalog.units[k][l].maxSpeed;
            if (i1 < i)
            {
                i = i1;
            }
        }

        maxSpeed = i / 2;
        if (!MainActivity.isLogOn)
        {
            maxSpeed = maxSpeed / 2.0F;
        }
        speed = maxSpeed;
    }
}
