package it.vascottod.U_BoatSimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import unnamed.BubblePoint;
import unnamed.ConvoyUnit;
import unnamed.EffectSystem;
import unnamed.FireEffect;
import unnamed.Formation;
import unnamed.ShipUnit;
import unnamed.Target;
import unnamed.TrailPoint;
import unnamed.UnitCatalog;
import unnamed.UnitType;

@RunWith(RobolectricTestRunner.class)
public class TickTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.terrain.clearBuffer();
        MissionTest.startBundledMission();
    }

    @Test
    public void unitsAndConvoyMoveAsTheClockRuns() {
        long time = MainActivity.clock.getTimeInMillis();
        Formation convoy = MainActivity.convoys.get(0);
        double originX = convoy.originX;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        assertEquals(time + 180000, MainActivity.clock.getTimeInMillis());
        ShipUnit boat = MainActivity.playerBoat;
        assertEquals(-20.0 + 5.0 * 3 / 60, boat.posX, 1e-6);
        assertEquals(-10.0, boat.posY, 1e-6);
        assertEquals(10.0f, boat.depth, 0.0f);
        ShipUnit destroyer = MainActivity.allUnits.get(2);
        assertEquals(37 / 2, destroyer.targetSpeed);
        assertEquals(20.0 - 18.0 * 3 / 60, destroyer.posX, 1e-6);
        assertEquals(270.0f, destroyer.heading, 0.0f);

        assertEquals(originX + 2.5 * 3 / 60, convoy.originX, 1e-6);
        for (ConvoyUnit slot : convoy.slots) {
            assertEquals(0.0, MainActivity.distance(slot.ship.posX, slot.ship.posY, slot.projectedX, slot.projectedY), 0.025);
            assertEquals(90.0f, slot.ship.heading, 0.0f);
        }
    }

    @Test
    public void gameWaitsWhileTheAppIsInTheBackground() {
        long time = MainActivity.clock.getTimeInMillis();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(time, MainActivity.clock.getTimeInMillis());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(time + 60000, MainActivity.clock.getTimeInMillis());
    }

    @Test
    public void convoyTurnsAwayFromAShipsTarget() {
        Formation convoy = MainActivity.convoys.get(0);
        Target target = new Target();
        target.unitId = 0;
        convoy.slots.get(3).ship.targets.add(target);
        MainActivity.gameTick();
        assertTrue(convoy.courseChanged);
        MainActivity.gameTick();
        assertEquals(210.0f, convoy.course, 15.0f);
        long turned = convoy.courseChangeTime;
        MainActivity.gameTick();
        assertEquals(turned, convoy.courseChangeTime);
    }

    @Test
    public void unitHeadingForShallowsTurnsAway() {
        ShipUnit frigate = MainActivity.allUnits.get(3);
        assertEquals(180.0f, frigate.heading, 0.0f);
        for (int x = 20; x <= 30; x++) {
            for (int y = 16; y <= 20; y++) MainActivity.terrain.setByte(x, y, (byte) -2);
        }
        MainActivity.gameTick();
        assertEquals(90.0f, frigate.heading, 0.0f);
        assertTrue(frigate.posX > 25.0);
    }

    @Test
    public void submergedBoatStaysAboveTheSeaBed() {
        ShipUnit boat = MainActivity.playerBoat;
        boat.depthLimit = 200;
        MainActivity.terrain.setByte(-20, -10, (byte) -10);
        MainActivity.terrain.setByte(-19, -10, (byte) -10);
        MainActivity.gameTick();
        assertEquals(-MainActivity.terrain.getHeight((float) boat.posX, (float) boat.posY) - 20.0f, boat.depth, 1.0f);
        assertTrue(boat.depth < 200.0f);
    }

    @Test
    public void visibilityFollowsTheHourOfDay() {
        UnitType type = UnitCatalog.units[0][0];
        setTime(6, 30);
        assertEquals((type.visMin + type.visMax) / 2, type.visCurrent, 0.01f);
        setTime(12, 0);
        assertEquals(type.visMax, type.visCurrent, 0.0f);
        setTime(18, 15);
        assertEquals(type.visMax - (type.visMax - type.visMin) / 4, type.visCurrent, 0.01f);
        setTime(23, 0);
        assertEquals(type.visMin, type.visCurrent, 0.0f);
    }

    private static void setTime(int hour, int minute) {
        MainActivity.clock.set(Calendar.HOUR_OF_DAY, hour);
        MainActivity.clock.set(Calendar.MINUTE, minute);
        MainActivity.clock.set(Calendar.SECOND, 0);
        MainActivity.gameTick();
    }

    @Test
    public void effectsFollowTheUnitAndItsEnginePower() {
        ShipUnit merchant = MainActivity.allUnits.get(6);
        EffectSystem effects = MainActivity.effectSystem;
        merchant.depth = 1852.0f;
        effects.addTrailPoint(merchant);
        effects.addBubblePoint(merchant);
        effects.addTrailPoint(null);
        assertEquals(1, effects.trailPoints.size());
        TrailPoint trail = (TrailPoint) effects.trailPoints.get(0);
        assertEquals((float) merchant.posX, trail.x, 0.0f);
        assertEquals(-1.0f, trail.z, 0.0f);
        assertEquals(-1.0f, ((BubblePoint) effects.bubblePoints.get(0)).z, 0.0f);

        merchant.enginePower = 100.0f;
        effects.addWaveRipple(merchant, 0.2f, false);
        FireEffect first = merchant.fires.get(0);
        assertEquals(100.0f, first.strength, 0.0f);
        assertEquals(0.2f, first.spreadOffset, 0.0f);
        merchant.enginePower = 40.0f;
        effects.addWaveRipple(merchant, 0.0f, true);
        assertEquals(40.0f, first.strength, 0.0f);
        assertEquals(40.0f, first.referencePower, 0.0f);
        FireEffect second = merchant.fires.get(1);
        assertEquals(45.0f, second.strength, 0.0f);
        assertTrue(Math.abs(second.spreadOffset) <= merchant.type.length / 2);
        merchant.enginePower = 100.0f;
        effects.addWaveRipple(merchant, 0.0f, false);
        assertEquals(100.0f, first.strength, 0.0f);
        assertEquals(100.0f, second.strength, 0.0f);
        merchant.enginePower = 0.0f;
        effects.addWaveRipple(merchant, 0.0f, false);
        assertEquals(5.0f, first.strength, 0.0f);
        assertEquals(5.0f, merchant.fires.get(3).strength, 0.0f);
    }

    @Test
    public void engineSoundFollowsThePlayersSpeed() throws Exception {
        MainActivity.gameTick();
        Field field = MainActivity.soundManager.getClass().getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(MainActivity.soundManager));
        assertTrue(pool.wasResourcePlayed(R.raw.engine_loop));
        ShadowSoundPool.Playback playback = pool.getResourcePlaybacks(R.raw.engine_loop).get(0);
        AudioManager audio = (AudioManager) MainActivity.appContext.getSystemService(Context.AUDIO_SERVICE);
        float volume = 5.0f / 18.0f * audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(volume, playback.leftVolume, 1e-5f);
        assertEquals(0.5555f, playback.rate, 1e-3f);
        assertEquals(-1, playback.loop);
    }
}
