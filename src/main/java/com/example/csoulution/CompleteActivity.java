/*
 * Builds its whole screen in code: one centred TextView with a fixed message becomes the content
 * view, so it needs no layout resource or intent extras.
 */
package com.example.csoulution;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shown after the server has saved a delivery. */
public class CompleteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Delivery saved");
        setContentView(message);
    }
}
