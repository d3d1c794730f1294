package com.lantavel.loyaltyapp.loyalty_main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnetor.R;

/**
 * The program's home and launcher: one entry (a button) for each job's screen.
 */
public class HomeScreenActivity extends AppCompatActivity {

    /** Screen width in pixels, read by the screens that size their views from it. */
    static int widthPixels;

    TextView replyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        replyText = findViewById(R.id.homeReply);
        LinearLayout entries = findViewById(R.id.homeEntries);
    }

    private void addEntry(LinearLayout entries, String label, Class<?> screen) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
        entries.addView(button);
    }
}
