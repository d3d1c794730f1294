/*
 * Builds the named fragment through the fragment factory, passes "type" as its argument and places
 * it in a container with a fixed id.
 */
package com.zalnetor;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts one of the merchant fragments (BharatQR history and summary, merchant QR): extra
 * "fragment" names its class, extra "type" goes to it as its "type" argument.
 */
public class MerchantFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.merchantFragmentContainer);
        setContentView(container);
        // The fixed container id lets the fragment manager put the fragment back after recreation,
        // so it is added only on a first start.
        if (savedInstanceState == null) {
            // The "fragment" extra must be the full class name of a Fragment with a no-argument
            // constructor, because the factory builds it by reflection.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
            Bundle args = new Bundle();
            args.putString("type", getIntent().getStringExtra("type"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.merchantFragmentContainer, fragment).commit();
        }
    }
}
