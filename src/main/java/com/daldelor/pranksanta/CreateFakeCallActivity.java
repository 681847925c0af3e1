/*
 * Collects a fake call's details and hands them to the alarm service. onCreate pre-fills the
 * fields from the launching intent, and onActivityResult replaces the drawable picture with a
 * scaled gallery bitmap. OnScheduleCallClick packs name, phone and picture into a broadcast intent
 * wrapped in a PendingIntent. imageResId and bitmapFromGalery are the shared picture state, and
 * the bitmap wins when set. CancelAlarm rebuilds a matching PendingIntent so the alarm service can
 * find and drop the pending alarm.
 */
package com.daldelor.pranksanta;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileNotFoundException;

/**
 * Takes the caller's name, number, picture and a delay in seconds, and schedules the fake call as
 * an alarm whose broadcast reaches AlarmReceiver.
 */
public class CreateFakeCallActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * Longest side, in pixels, allowed for a gallery picture.
     */
    private static final int MAX_IMAGE_SIZE = 200;
    private static CreateFakeCallActivity inst;
    EditText edtName;
    EditText edtPhone;
    EditText edtDelay;
    ImageView imgCaller;

    int imageResId;
    /**
     * Null until a gallery picture decodes; once set it takes priority over imageResId when the
     * call is scheduled.
     */
    Bitmap bitmapFromGalery;

    /**
     * Returns the activity that last passed through onStart, or null before any has started.
     */
    public static CreateFakeCallActivity instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_fake_call);

        edtName = findViewById(R.id.edtName);
        edtPhone = findViewById(R.id.edtPhone);
        edtDelay = findViewById(R.id.edtDelay);
        imgCaller = findViewById(R.id.imgCaller);

        // Filled in when a caller was chosen from the list, blank for "Create your own".
        Intent intent = getIntent();
        edtName.setText(intent.getStringExtra("name"));
        edtPhone.setText(intent.getStringExtra("phone"));
        imageResId = intent.getIntExtra("image", R.drawable.img_blank);
        imgCaller.setImageResource(imageResId);
    }

    public void OnPickImageClick(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // decodeStream yields null for data that is not an image, and the previous picture
            // then stays in place.
            Bitmap picked = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
            if (picked != null) {
                // Scaled down so that the picture fits in the alarm's extras.
                float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(picked.getWidth(), picked.getHeight()));
                // The scale never exceeds 1, so pictures only shrink: 800x400 gives 200/800 = 0.25
                // and becomes 200x100, while 150x100 keeps scale 1 and its size.
                bitmapFromGalery = Bitmap.createScaledBitmap(picked, Math.round(picked.getWidth() * scale), Math.round(picked.getHeight() * scale), true);
                imgCaller.setImageBitmap(bitmapFromGalery);
            }
        } catch (FileNotFoundException e) {
            // A URI that cannot be opened is only logged, and the picture stays unchanged.
            e.printStackTrace();
        }
    }

    public void OnScheduleCallClick(View view) {
        String delay = edtDelay.getText().toString();
        if (delay.isEmpty()) {
            Toast.makeText(this, "Enter the delay in seconds", Toast.LENGTH_LONG).show();
            return;
        }

        // "image" is the gallery Bitmap when there is one, else the drawable id.
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("name", edtName.getText().toString());
        intent.putExtra("phone", edtPhone.getText().toString());
        intent.putExtra("isBitmap", bitmapFromGalery != null);
        if (bitmapFromGalery != null) {
            intent.putExtra("image", bitmapFromGalery);
        } else {
            intent.putExtra("image", imageResId);
        }

        // The AlarmReceiver target and request code 0 identify this alarm. FLAG_UPDATE_CURRENT
        // swaps in the new extras, so scheduling again replaces the pending call instead of adding
        // a second one.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The delay is in seconds, so "5" fires 5 * 1000 = 5000 ms from now; RTC_WAKEUP wakes the
        // device if it is asleep.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Long.parseLong(delay) * 1000, sender);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on, instance() returns this activity.
        inst = this;
    }

    /**
     * Removes the alarm set by OnScheduleCallClick: the same AlarmReceiver target and request code 0.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Flags 0 still find the scheduled PendingIntent, because matching ignores extras; cancel
        // then removes the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
