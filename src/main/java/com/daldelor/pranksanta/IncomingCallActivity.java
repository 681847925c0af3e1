/*
 * Shows a full-screen fake incoming call using the caller name, number and picture from the
 * launching intent, and plays the default ringtone, or the notification sound if no ringtone is
 * set. The screen waits for a horizontal fling on the answer area. A leftward fling ends the call;
 * a rightward fling passes the same caller data to AnsweredCallActivity and cancels the alarm
 * through CreateFakeCallActivity. Proximity readings at the sensor's maximum range add window
 * flags that show the screen over the lock screen and turn the display on. The ringtone is held in
 * a static field, and the last started instance is exposed through instance().
 */
package com.daldelor.pranksanta;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IncomingCallActivity extends Activity implements View.OnClickListener, SensorEventListener {
    /**
     * Set in onStart and never cleared, so instance() returns null before the first start and may
     * later return a finished activity.
     */
    private static IncomingCallActivity inst;
    /**
     * Minimum horizontal travel, in pixels, for a fling to count as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;
    /**
     * A fling that drifts vertically by more than this many pixels is ignored.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    /**
     * Minimum horizontal fling speed, in pixels per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    ImageView imgIncommingCall;
    TextView txtCallerName;
    TextView txtCallerPhone;

    String phoneNumber;
    String name;
    Integer imageResId;
    Bitmap bitmapFromGalery;
    /**
     * Static, so it outlives the activity instance; both swipe branches stop it.
     */
    public static Ringtone ringtone;
    Boolean isBitmap;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    private SensorManager mSensorManager;
    private Sensor ProxymitySensor;


    public static IncomingCallActivity instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incoming_call);

        LinearLayout layAnswer = findViewById(R.id.layAnswerButtons);
        imgIncommingCall = findViewById(R.id.imgIncommingCall);
        txtCallerName = findViewById(R.id.txtCallerName);
        txtCallerPhone = findViewById(R.id.txtCallerPhone);

        //Senzori za proximity
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE); // get an instance of the SensorManager
        ProxymitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // get an instance of the TYPE_PROXIMITY
        // Registered for the life of the screen (until onDestroy), and its readings drive UnlockMe.
        mSensorManager.registerListener(this, ProxymitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        Bundle extras = getIntent().getExtras();

        // Without extras, the caller fields stay null and the layout's default text and picture
        // remain.
        if (extras != null) {

            name = extras.getString("name");
            txtCallerName.setText(name);
            phoneNumber = extras.getString("phone");
            txtCallerPhone.setText(phoneNumber);
            // isBitmap decides whether the "image" extra holds a Bitmap parcelable or an int
            // drawable id, since one key serves both; getBoolean yields false when the flag is
            // absent.
            isBitmap = extras.getBoolean("isBitmap");

            if (isBitmap) {

                bitmapFromGalery = extras.getParcelable("image");
                // A missing bitmap falls back to the blank placeholder picture.
                if(bitmapFromGalery==null)
                {
                    imgIncommingCall.setImageResource(R.drawable.img_blank);
                }
                else {
                    imgIncommingCall.setImageBitmap(bitmapFromGalery);
                }
            } else {
                imageResId = extras.getInt("image");
                imgIncommingCall.setImageResource(imageResId);
            }
        }

        // The touch listener hands every event to the detector. onDown returns true so the
        // detector keeps receiving the gesture and can report a fling.
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        layAnswer.setOnClickListener(this);
        layAnswer.setOnTouchListener(gestureListener);

        // Some devices have no default ringtone, so the notification sound is tried instead.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (notification == null) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);


        ringtone.play();

    }

    /**
     * Back is swallowed, so the call can only be dismissed by swiping.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Example: a fling from (100,300) to (20,600) moves 300 px vertically, which is
                // over 250, so it is ignored even though its horizontal travel passes.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // Example: x goes from 300 to 200, a 100 px move to the left (over 50), at 400
                // px/s, so the call is declined: the screen finishes and the ringtone stops.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    IncomingCallActivity.this.finish();
                    ringtone.stop();

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // A rightward swipe answers the call and forwards the caller's data to the
                    // answered-call screen.
                    Intent answer = new Intent(IncomingCallActivity.this, AnsweredCallActivity.class);
                    answer.putExtra("name", name);
                    answer.putExtra("phone", phoneNumber);
                    // imageResId is sent both under "imageResId" and, for drawable pictures, again
                    // under "image"; in the bitmap case it is null.
                    answer.putExtra("imageResId", imageResId);
                    answer.putExtra("isBitmap", isBitmap);


                    if (isBitmap) {

                        answer.putExtra("image", bitmapFromGalery);
                    } else {
                        answer.putExtra("image", imageResId);
                    }

                    startActivity(answer);

                    IncomingCallActivity.this.finish();

                    ringtone.stop();

                    // Runs only after the answered screen has been started and this one finished.
                    // CancelAlarm is called on the instance that CreateFakeCallActivity.instance()
                    // returns.
                    CreateFakeCallActivity.instance().CancelAlarm(getApplicationContext());

               }

            } catch (Exception e) {
                //nothing
            }
            // Every fling returns false, including handled ones. Any exception thrown in the
            // branches above is swallowed by the empty catch.
            return false;
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is the distance in centimetres. Many sensors report only near or their maximum
        // range, so equality with getMaximumRange means nothing is covering the sensor.
        float proximityValue = event.values[0];

        if(proximityValue == event.sensor.getMaximumRange()){
            UnlockMe();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // Ne iskljucuji ekran, Show me over lock screen
    private void UnlockMe() {

        // These flags are added and never cleared here, so repeated far readings simply add them
        // again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }


    @Override
    protected void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listener registration in onCreate.
        mSensorManager.unregisterListener(this);
    }


    /**
     * Rebuilds a PendingIntent for AlarmReceiver with request code 0 and no extras; AlarmManager
     * cancels only an alarm whose PendingIntent matches this one.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
