package unnamed;

import it.vascottod.U_BoatSimulator.MainActivity;

public final class UnitNavigator {

    public static void updateStandardSpeedCourse(ShipUnit str) {
        try {
            if (str.isConvoy) {
                if (isConvoyInPosition(str)) {
                    if (str.enginePower == 100.0f) {
                        str.speed = str.formation.speed;
                        str.heading = str.formation.course;
                        str.posX = str.convoyPosition.projectedX;
                        str.posY = str.convoyPosition.projectedY;
                        str.targetSpeed = (int)str.formation.speed;
                        str.desiredCourse = (int)str.formation.course;
                    } else {
                        returnToConvoyPosition(str);
                    }
                } else {
                    returnToConvoyPosition(str);
                }
            } else {
                if (str.orderPending && MainActivity.clock.getTimeInMillis() - str.orderTime > 7200000) str.orderPending = false;
                if (str.orderPending) {
                    str.targetSpeed = str.maxSpeed;
                    str.desiredCourse = str.savedCourse;
                } else {
                    if (str.unitKind == 2) {
                        str.targetSpeed = str.maxSpeed;
                    } else {
                        str.targetSpeed = str.maxSpeed / 2;
                    }
                    str.desiredCourse = str.standardCourse;
                }
            }
        } catch (NullPointerException e) {
            MainActivity.logMessage(false, "e", "NullPointerException in Set_Unit_Standard_Speed_Course() !");
        }
    }

    public static void setCourseTowardsTarget(ShipUnit str, Target target) {
        ShipUnit dt = MainActivity.findVesselById(target.unitId);
        float dd = MainActivity.boatDistance(str.formation, dt);

        int ang = (int)MainActivity.rotateBy120(str.formation.course, dd) + MainActivity.rng.nextInt(30) - 15;
        if (ang >= 360) ang -= 360;
        if (ang < 0) ang += 360;
        str.formation.newCourse = ang;
        updateFormationCenter(str.formation);
        str.formation.courseChanged = true;
        str.formation.courseChangeTime = MainActivity.clock.getTimeInMillis();
    }

    public static void updateFormationCenter(Formation cv) {
        double min_x, min_y;
        double dx, dy;
        int size = cv.slots.size();
        ConvoyUnit str;

        if (size != 0) {
            min_x = min_y = 0.0;
            for (int i = 0; i < size; i++) {
                str = (ConvoyUnit) cv.slots.get(i);
                min_x += str.ship.posX;
                min_y += str.ship.posY;
            }
            cv.centerX = min_x / (double)size;
            cv.centerY = min_y / (double)size;

            dx = cv.originX - cv.centerX;
            dy = cv.originY - cv.centerY;
            cv.centerDistance = Math.sqrt(dx * dx + dy * dy);
        }

        if (cv.centerDistance > 5.0) return;

        cv.originX = MainActivity.projectPosition(true,  cv.centerX, cv.newCourse, 0.0, 1.0);
        cv.originY = MainActivity.projectPosition(false, cv.centerY, cv.newCourse, 0.0, 1.0);
    }

    public static boolean findEvasiveCourse(ShipUnit str) {
        int i, lim, ang;
        float df1, df2, df3;
        float px, py;
        double x, y;
        float ah, aa;

        if (str.speed == 0.0f) return false;

        lim = 31;
        if (MainActivity.difficultyLevel >= 128) lim = 41;

        if (str.unitKind == 3) lim *= 4;
        x = str.posX;
        y = str.posY;
        ah = str.heading;
        aa = str.depth;

        for (i = 1; i <= lim; i += 10) {
            for (ang = 25; ang <= 45; ang += 20) {

                // water depth straight ahead and to both sides
                px = (float)MainActivity.projectPosition(true, x, ah, 0.0, i);
                py = (float)MainActivity.projectPosition(false, y, ah, 0.0, i);
                df1 = - MainActivity.terrain.getHeight(px, py);


                px = (float)MainActivity.projectPosition(true, x, ah, ang,  i);
                py = (float)MainActivity.projectPosition(false, y, ah, ang,  i);
                df2 = - MainActivity.terrain.getHeight(px, py);


                px = (float)MainActivity.projectPosition(true, x, ah, -ang, i);
                py = (float)MainActivity.projectPosition(false, y, ah, -ang, i);
                df3 = - MainActivity.terrain.getHeight(px, py);


                if ((df1 - aa <= 45.0) | (df2 - aa <= 45.0) | (df3 - aa <= 45.0)) {
                    if ((df1 < df2) & (df1 < df3)) {

                        if (df2 > df3) {
                            str.desiredCourse = (int)ah + 90;
                        } else {
                            str.desiredCourse = (int)ah - 90;
                        }
                        if (str.desiredCourse > 360.0) {
                            str.desiredCourse -= 360;
                        }
                        if (str.desiredCourse < 0.0) {
                            str.desiredCourse += 360;
                        }

                        return true;
                    }

                    if (df2 > df1) {
                        str.desiredCourse = (int)ah + 90;
                        if (str.desiredCourse > 360.0) {
                            str.desiredCourse -= 360;
                        }
                        if (str.desiredCourse < 0.0) {
                            str.desiredCourse += 360;
                        }

                        return true;
                    }

                    if (df3 > df1) {
                        str.desiredCourse = (int)ah - 90;
                        if (str.desiredCourse > 360.0) {
                            str.desiredCourse -= 360;
                        }
                        if (str.desiredCourse < 0.0) {
                            str.desiredCourse += 360;
                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void setDepthLimit(ShipUnit str) {
        float depth = -MainActivity.terrain.getHeight((float)str.posX,(float)str.posY);
        if (depth > str.type.rangeLow + 20) {
            str.depthLimit = str.type.rangeLow;
        } else {
            str.depthLimit = (int)(depth - 20);
            if (str.depthLimit < 0) str.depthLimit = 0;
        }
    }

    private static boolean isConvoyInPosition(ShipUnit str) {
        boolean res = true;
        try {
            double max_dx = MainActivity.distance(str.posX, str.posY, str.convoyPosition.projectedX, str.convoyPosition.projectedY);
            double max_dist = 0.025 * MainActivity.difficultyLevel / 4.0;
            if (max_dist < 0.025) max_dist = 0.025;

            if (max_dx > max_dist) res = false;


            else if (Math.abs(MainActivity.angleDelta(str.heading, str.formation.course)) / MainActivity.difficultyLevel > 1.0f) res = false;

        } catch (NullPointerException e) {
            MainActivity.logMessage(false, "e", "NullPointerException in Check_ConvoyUnit_Good_Position_Course() !");
        }

        return res;
    }

    private static void returnToConvoyPosition(ShipUnit str) {
        try {
            float dt = MainActivity.relativeBearing(str, str.convoyPosition.projectedX, str.convoyPosition.projectedY);
            double dd = MainActivity.distance(str.posX, str.posY, str.convoyPosition.projectedX, str.convoyPosition.projectedY);


            if ((dt < 90.0) & (dt > -90.0)) {
                str.desiredCourse = (int)MainActivity.bearingTo(str, str.convoyPosition.projectedX, str.convoyPosition.projectedY);

                if (dd > 1.0) str.targetSpeed = str.maxSpeed / 4 * 3;
                else str.targetSpeed = (int)str.formation.speed + 1;
            } else {

                if (dt <= 90.0) {
                    str.desiredCourse = (int)str.heading - 90;
                    if (str.desiredCourse < 0) str.desiredCourse += 360;
                } else {
                    str.desiredCourse = (int)str.heading + 90;
                    if (str.desiredCourse >= 360) str.desiredCourse -= 360;
                }
                str.targetSpeed = (int)str.formation.speed;
            }

        } catch (NullPointerException e) {
            MainActivity.logMessage(false, "e", "NullPointerException in ConvoyUnit_ReturnInPosition() !");
        }
    }
}
