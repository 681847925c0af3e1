/*
 * Drives the call flow end to end under Robolectric: chosen or self-made caller, scheduled alarm,
 * incoming screen, swipe to answer or decline, and the answered screen. Alarms are read from the
 * shadow AlarmManager and fired by sending their PendingIntent by hand. Swipes are three synthetic
 * touch events on the answer area. setUp gives the shadow media player a known ringtone so the
 * incoming screen can play it.
 */
package com.daldelor.pranksanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class CallFlowTest extends AppTestBase {
    /**
     * Shadow of the app's AlarmManager, used to inspect and fire scheduled alarms.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // The host device's default ringtone, which IncomingCallActivity plays, and its ring volume.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
    }

    private IncomingCallActivity fireAlarm() throws Exception {
        // Sends the alarm's PendingIntent directly, which runs AlarmReceiver as the trigger would;
        // the shadow keeps the alarm until something cancels it.
        alarms.peekNextScheduledAlarm().operation.send();
        // The broadcast is delivered on the main looper, which must be idled before the receiver
        // starts the call screen.
        shadowOf(Looper.getMainLooper()).idle();
        return next(IncomingCallActivity.class);
    }

    /**
     * Sends down, move and up events at y = 10 plus drift, with the move halfway between; swipe(a,
     * 100, 300, 0) goes 200 px right with no vertical drift.
     */
    private static void swipe(Activity incoming, float fromX, float toX, float drift) {
        View answerArea = incoming.findViewById(R.id.layAnswerButtons);
        long time = SystemClock.uptimeMillis();
        answerArea.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        answerArea.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10 + drift / 2, 0));
        answerArea.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, 10 + drift, 0));
    }

    private static int bitmapWidth(View image) {
        // Only valid when the view shows a BitmapDrawable, that is, a gallery picture.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void chosenCallerRingsAndIsAnswered() throws Exception {
        click(launch(NO_OFFER), "Start");
        ListView callers = next(CreateOrChooseCallActivity.class).findViewById(R.id.lstCallers);
        // The first launch seeds twelve default callers.
        assertEquals(12, callers.getCount());
        // Row 1 is the second seeded caller.
        View row = callers.getAdapter().getView(1, null, callers);
        assertEquals("Krampus", text(row.findViewById(R.id.txtName)));
        assertEquals("+1325689424", text(row.findViewById(R.id.txtPhone)));
        assertEquals(R.drawable.img_krampus, resId(row.findViewById(R.id.imgCaller)));
        // performItemClick runs the list's click listener as a tap on that row would.
        callers.performItemClick(row, 1, 1);

        CreateFakeCallActivity create = next(CreateFakeCallActivity.class);
        assertEquals("Krampus", create.edtName.getText().toString());
        create.edtDelay.setText("5");
        click(create, "Schedule call");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Allows 1000 ms either side, because the current time is read after scheduling.
        assertEquals(System.currentTimeMillis() + 5000, alarm.getTriggerAtMs(), 1000);

        IncomingCallActivity incoming = fireAlarm();
        assertEquals("Krampus", text(incoming.findViewById(R.id.txtCallerName)));
        assertEquals("+1325689424", text(incoming.findViewById(R.id.txtCallerPhone)));
        assertEquals(R.drawable.img_krampus, resId(incoming.findViewById(R.id.imgIncommingCall)));
        // ringtone is static, so it is read on the class rather than the activity.
        assertTrue(IncomingCallActivity.ringtone.isPlaying());

        // A flat 200 px swipe right answers the call: the screen closes, the ring stops, the alarm
        // is cancelled and the answered screen opens with the same caller.
        swipe(incoming, 100, 300, 0);
        assertTrue(incoming.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertNull(alarms.peekNextScheduledAlarm());
        AnsweredCallActivity answered = next(AnsweredCallActivity.class);
        assertEquals("Krampus", text(answered.findViewById(R.id.txtCallerName)));
        assertEquals("+1325689424", text(answered.findViewById(R.id.txtCallerPhone)));
        assertEquals(R.drawable.img_krampus, resId(answered.findViewById(R.id.imgCaller)));
    }

    @Test
    public void galleryPictureArrivesAsBitmap() throws Exception {
        click(launch(NO_OFFER), "Start");
        click(next(CreateOrChooseCallActivity.class), "Create your own");
        CreateFakeCallActivity create = next(CreateFakeCallActivity.class);
        // When the screen opens without a chosen caller, the picture defaults to img_blank.
        assertEquals(R.drawable.img_blank, resId(create.imgCaller));

        click(create, "Pick picture");
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 800x400 PNG, which with the 200 px limit should arrive as 200x100.
        Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Makes the content resolver return these bytes for the picked URI.
        shadowOf(create.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Checked again on the incoming and answered screens to show that the bitmap itself
        // travels through the alarm extras.
        assertEquals(200, bitmapWidth(create.imgCaller));

        create.edtName.setText("Mum");
        create.edtDelay.setText("1");
        click(create, "Schedule call");
        IncomingCallActivity incoming = fireAlarm();
        assertEquals("Mum", text(incoming.findViewById(R.id.txtCallerName)));
        assertEquals(200, bitmapWidth(incoming.findViewById(R.id.imgIncommingCall)));
        swipe(incoming, 100, 300, 0);
        assertEquals(200, bitmapWidth(next(AnsweredCallActivity.class).findViewById(R.id.imgCaller)));
    }

    @Test
    public void emptyDelaySchedulesNothingAndEitherCancelAlarmRemovesIt() throws Exception {
        // Started directly with no extras, so every field is empty.
        CreateFakeCallActivity create = Robolectric.buildActivity(CreateFakeCallActivity.class).setup().get();
        click(create, "Schedule call");
        assertEquals("Enter the delay in seconds", ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());

        create.edtDelay.setText("60");
        click(create, "Schedule call");
        // instance() is the activity started in this test, because its onStart set it.
        CreateFakeCallActivity.instance().CancelAlarm(context);
        assertNull(alarms.peekNextScheduledAlarm());
        // Scheduling a second time registers the alarm again for the next cancel check.
        click(create, "Schedule call");
        // The incoming screen's CancelAlarm must remove the alarm too.
        fireAlarm().CancelAlarm(context);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void declineOnlyByLongFlatSwipeLeft() {
        IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class,
                new Intent().putExtra("name", "Elf").putExtra("image", R.drawable.img_elf)).setup().get();
        // Back, a 40 px swipe and a swipe with 260 px of vertical drift must all leave the call
        // open.
        incoming.onBackPressed();
        swipe(incoming, 100, 140, 0);
        swipe(incoming, 100, 300, 260);
        assertFalse(incoming.isFinishing());

        // A flat 200 px swipe left declines the call: the screen closes, the ring stops and
        // nothing else starts.
        swipe(incoming, 300, 100, 0);
        assertTrue(incoming.isFinishing());
        assertFalse(IncomingCallActivity.ringtone.isPlaying());
        assertNull(nextStarted());
    }

    @Test
    public void missingBitmapShowsBlankAndFarProximityShowsOverLockScreenUntilClosed() {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a range of 5, a reading of 1 is expected to clear the show-when-locked flag and a
        // reading of 5 to set it.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        // isBitmap true with no image extra tests the fallback to the blank picture.
        ActivityController<IncomingCallActivity> call = Robolectric.buildActivity(IncomingCallActivity.class,
                new Intent().putExtra("isBitmap", true)).setup();
        IncomingCallActivity incoming = call.get();
        assertEquals(R.drawable.img_blank, resId(incoming.imgIncommingCall));

        int showWhenLocked = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{1}).build());
        // The mask drops the other window flags, so only show-when-locked is compared.
        assertEquals(0, incoming.getWindow().getAttributes().flags & showWhenLocked);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        assertEquals(showWhenLocked, incoming.getWindow().getAttributes().flags & showWhenLocked);

        swipe(incoming, 300, 100, 0);
        // Destroying the screen must unregister its sensor listener.
        call.destroy();
        assertFalse(shadowOf(sensors).hasListener(incoming));
    }
}
