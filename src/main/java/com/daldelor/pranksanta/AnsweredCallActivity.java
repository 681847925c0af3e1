/*
 * Shows the answered call, filling the name, number and caller picture from the extras of the
 * intent that started the screen.
 */
package com.daldelor.pranksanta;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The answered call: the caller's name, number and picture from IncomingCallActivity.
 */
public class AnsweredCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answered_call);

        // Requires the starting intent to carry extras; a missing name or phone key just shows
        // empty text.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.txtCallerName)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.txtCallerPhone)).setText(extras.getString("phone"));
        ImageView imgCaller = findViewById(R.id.imgCaller);

        // "image" is a Bitmap when "isBitmap" is true, else a drawable id.
        if (extras.getBoolean("isBitmap")) {
            Bitmap bitmap = extras.getParcelable("image");
            // A true flag with no Bitmap under "image", for example when the key is absent, falls
            // back to the blank picture.
            if (bitmap == null) {
                imgCaller.setImageResource(R.drawable.img_blank);
            } else {
                imgCaller.setImageBitmap(bitmap);
            }
        } else {
            // A missing id reads as 0, which leaves the view without an image.
            imgCaller.setImageResource(extras.getInt("image"));
        }
    }
}
