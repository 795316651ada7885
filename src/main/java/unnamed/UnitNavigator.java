/*
 * Sets the steering goals targetSpeed and desiredCourse for ship units; other code acts on them.
 * Convoy members either snap into their projected slot when close and aligned at full engine
 * power, or steer back toward it. Independent units follow a pending order for up to two hours of
 * game clock, then return to their standard course. The class also retargets whole formations,
 * moves a formation's origin, probes the seabed ahead for an evasive turn, and caps dive depth
 * from the seabed under the unit.
 */
package unnamed;

import it.vascottod.U_BoatSimulator.MainActivity;

public final class UnitNavigator {

    /**
     * A NullPointerException anywhere below is logged and swallowed, so the unit may keep only
     * part of this update.
     */
    public static void updateStandardSpeedCourse(ShipUnit unit) {
        try {
            if (unit.isConvoy) {
                if (isConvoyInPosition(unit)) {
                    // Snapping needs both a good position and full engine power; otherwise the
                    // unit keeps steering toward the slot.
                    if (unit.enginePower == 100.0f) {
                        unit.speed = unit.formation.speed;
                        unit.heading = unit.formation.course;
                        unit.posX = unit.convoyPosition.projectedX;
                        unit.posY = unit.convoyPosition.projectedY;
                        unit.targetSpeed = (int)unit.formation.speed;
                        unit.desiredCourse = (int)unit.formation.course;
                    } else {
                        returnToConvoyPosition(unit);
                    }
                } else {
                    returnToConvoyPosition(unit);
                }
            } else {
                // 7200000 ms is two hours of game clock since the order was given.
                if (unit.orderPending && MainActivity.clock.getTimeInMillis() - unit.orderTime > 7200000) unit.orderPending = false;
                if (unit.orderPending) {
                    unit.targetSpeed = unit.maxSpeed;
                    unit.desiredCourse = unit.savedCourse;
                } else {
                    if (unit.unitKind == 2) {
                        unit.targetSpeed = unit.maxSpeed;
                    } else {
                        // Integer halving: a maxSpeed of 15 gives 7.
                        unit.targetSpeed = unit.maxSpeed / 2;
                    }
                    unit.desiredCourse = unit.standardCourse;
                }
            }
        } catch (NullPointerException e) {
            MainActivity.logMessage(false, "e", "NullPointerException in Set_Unit_Standard_Speed_Course() !");
        }
    }

    public static void setCourseTowardsTarget(ShipUnit unit, Target target) {
        ShipUnit targetUnit = MainActivity.findVesselById(target.unitId);
        float targetDistance = MainActivity.boatDistance(unit.formation, targetUnit);

        // nextInt(30) yields 0..29, so the jitter is -15..+14 degrees; the two checks below bring
        // a result within one turn back into 0..359.
        int ang = (int)MainActivity.rotateBy120(unit.formation.course, targetDistance) + MainActivity.rng.nextInt(30) - 15;
        if (ang >= 360) ang -= 360;
        if (ang < 0) ang += 360;
        unit.formation.newCourse = ang;
        // Must run after newCourse is set, because the origin is projected along it.
        updateFormationCenter(unit.formation);
        unit.formation.courseChanged = true;
        unit.formation.courseChangeTime = MainActivity.clock.getTimeInMillis();
    }

    /**
     * Averages all ship positions into the centre, then moves the origin 1 unit from that centre
     * along newCourse, but only while the old origin lies within 5 units of it. With no slots, the
     * centre and centerDistance keep their previous values.
     */
    public static void updateFormationCenter(Formation convoy) {
        double sumX, sumY;
        double dx, dy;
        int size = convoy.slots.size();
        ConvoyUnit slot;

        if (size != 0) {
            sumX = sumY = 0.0;
            for (int i = 0; i < size; i++) {
                slot = convoy.slots.get(i);
                sumX += slot.ship.posX;
                sumY += slot.ship.posY;
            }
            convoy.centerX = sumX / size;
            convoy.centerY = sumY / size;

            dx = convoy.originX - convoy.centerX;
            dy = convoy.originY - convoy.centerY;
            convoy.centerDistance = Math.sqrt(dx * dx + dy * dy);
        }

        if (convoy.centerDistance > 5.0) return;

        convoy.originX = MainActivity.projectPosition(true,  convoy.centerX, convoy.newCourse, 0.0, 1.0);
        convoy.originY = MainActivity.projectPosition(false, convoy.centerY, convoy.newCourse, 0.0, 1.0);
    }

    public static boolean findEvasiveCourse(ShipUnit unit) {
        int i, lim, ang;
        float df1, df2, df3;
        float px, py;
        double x, y;
        float course, depth;

        // A stopped unit is never given an evasive course.
        if (unit.speed == 0.0f) return false;

        // Probe distances are 1, 11, 21, 31, plus 41 at difficulty 128 or higher; for unitKind 3
        // the limit is 124 or 164, so probes reach out to 121 or 161.
        lim = 31;
        if (MainActivity.difficultyLevel >= 128) lim = 41;

        if (unit.unitKind == 3) lim *= 4;
        x = unit.posX;
        y = unit.posY;
        course = unit.heading;
        depth = unit.depth;

        for (i = 1; i <= lim; i += 10) {
            for (ang = 25; ang <= 45; ang += 20) {

                // water depth straight ahead and to both sides
                px = (float)MainActivity.projectPosition(true, x, course, 0.0, i);
                py = (float)MainActivity.projectPosition(false, y, course, 0.0, i);
                // Terrain height is negated to get water depth, so deeper water gives a larger
                // value.
                df1 = - MainActivity.terrain.getHeight(px, py);


                px = (float)MainActivity.projectPosition(true, x, course, ang,  i);
                py = (float)MainActivity.projectPosition(false, y, course, ang,  i);
                df2 = - MainActivity.terrain.getHeight(px, py);


                px = (float)MainActivity.projectPosition(true, x, course, -ang, i);
                py = (float)MainActivity.projectPosition(false, y, course, -ang, i);
                df3 = - MainActivity.terrain.getHeight(px, py);


                // Reacts when any of the three probes has 45 or less of water below the unit's
                // current depth; if no turn rule fires, probing continues farther out or wider.
                if ((df1 - depth <= 45.0) | (df2 - depth <= 45.0) | (df3 - depth <= 45.0)) {
                    // Ahead is the shallowest, so the unit turns 90 degrees toward the deeper
                    // side; +ang and +90 are the same side.
                    if ((df1 < df2) & (df1 < df3)) {

                        if (df2 > df3) {
                            unit.desiredCourse = (int)course + 90;
                        } else {
                            unit.desiredCourse = (int)course - 90;
                        }
                        // Brings the result back into range, e.g. course 300 plus 90 gives 390,
                        // which becomes 30.
                        if (unit.desiredCourse > 360.0) {
                            unit.desiredCourse -= 360;
                        }
                        if (unit.desiredCourse < 0.0) {
                            unit.desiredCourse += 360;
                        }

                        return true;
                    }

                    if (df2 > df1) {
                        unit.desiredCourse = (int)course + 90;
                        if (unit.desiredCourse > 360.0) {
                            unit.desiredCourse -= 360;
                        }
                        if (unit.desiredCourse < 0.0) {
                            unit.desiredCourse += 360;
                        }

                        return true;
                    }

                    if (df3 > df1) {
                        unit.desiredCourse = (int)course - 90;
                        if (unit.desiredCourse > 360.0) {
                            unit.desiredCourse -= 360;
                        }
                        if (unit.desiredCourse < 0.0) {
                            unit.desiredCourse += 360;
                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void setDepthLimit(ShipUnit unit) {
        // Seabed depth under the unit, taken as the negated terrain height.
        float depth = -MainActivity.terrain.getHeight((float)unit.posX,(float)unit.posY);
        // Keeps 20 of clearance above the seabed: with the seabed at 150 and rangeLow 200 the
        // limit is 130, and it never drops below 0.
        if (depth > unit.type.rangeLow + 20) {
            unit.depthLimit = unit.type.rangeLow;
        } else {
            unit.depthLimit = (int)(depth - 20);
            if (unit.depthLimit < 0) unit.depthLimit = 0;
        }
    }

    private static boolean isConvoyInPosition(ShipUnit unit) {
        boolean res = true;
        try {
            double offset = MainActivity.distance(unit.posX, unit.posY, unit.convoyPosition.projectedX, unit.convoyPosition.projectedY);
            // Allowed offset grows with difficulty, e.g. level 16 gives 0.1, and is never below
            // 0.025.
            double maxOffset = 0.025 * MainActivity.difficultyLevel / 4.0;
            if (maxOffset < 0.025) maxOffset = 0.025;

            if (offset > maxOffset) res = false;


            else if (Math.abs(MainActivity.angleDelta(unit.heading, unit.formation.course)) / MainActivity.difficultyLevel > 1.0f) res = false;

        } catch (NullPointerException e) {
            // On a null field the result stays true.
            MainActivity.logMessage(false, "e", "NullPointerException in Check_ConvoyUnit_Good_Position_Course() !");
        }

        return res;
    }

    private static void returnToConvoyPosition(ShipUnit unit) {
        try {
            float bearing = MainActivity.relativeBearing(unit, unit.convoyPosition.projectedX, unit.convoyPosition.projectedY);
            double distance = MainActivity.distance(unit.posX, unit.posY, unit.convoyPosition.projectedX, unit.convoyPosition.projectedY);


            if ((bearing < 90.0) & (bearing > -90.0)) {
                unit.desiredCourse = (int)MainActivity.bearingTo(unit, unit.convoyPosition.projectedX, unit.convoyPosition.projectedY);

                // Integer division happens first, so a maxSpeed of 18 gives 12; within 1 unit the
                // speed is formation speed plus 1, which closes the gap slowly.
                if (distance > 1.0) unit.targetSpeed = unit.maxSpeed / 4 * 3;
                else unit.targetSpeed = (int)unit.formation.speed + 1;
            } else {

                // The slot is behind here, so a bearing of 90 or less means -90 or less; the unit
                // turns 90 degrees toward that side at formation speed.
                if (bearing <= 90.0) {
                    unit.desiredCourse = (int)unit.heading - 90;
                    if (unit.desiredCourse < 0) unit.desiredCourse += 360;
                } else {
                    unit.desiredCourse = (int)unit.heading + 90;
                    if (unit.desiredCourse >= 360) unit.desiredCourse -= 360;
                }
                unit.targetSpeed = (int)unit.formation.speed;
            }

        } catch (NullPointerException e) {
            MainActivity.logMessage(false, "e", "NullPointerException in ConvoyUnit_ReturnInPosition() !");
        }
    }
}
