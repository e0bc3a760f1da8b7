/*
 * Shows a screen with the app icon and a button that opens an app store page for the package id in
 * the "link" extra of the intent that started this activity. onCreate sets the layout, loads the
 * logo and then wires the button to openPlayStoreLink.
 */
package com.zalmelia.ai.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalmelia.ai.R;

public final class ActRelocation extends ActBase {

    // UI
    private ImageView logoView;

    /**
     * Appends the "link" extra to a store details URL and starts a view intent. A missing extra
     * puts the text "null" into the URL. Any exception while building or starting the intent is
     * only logged, and this screen stays open.
     */
    private static void openPlayStoreLink(final ActRelocation act, View view) {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" +
                            act.getIntent().getStringExtra("link"))
            );
            act.startActivity(intent);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    private void initLogo() {
        logoView = findViewById(R.id.AD);
        // Requests the icon decoded for a 256 by 256 target rather than at full size.
        final Bitmap bmp = helpers.decodeSampledBitmap(getResources(), R.drawable.app_icon, 256, 256);
        logoView.setImageBitmap(bmp);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_services);
        initLogo();
        final ActRelocation self = this;
        final View button = findViewById(R.id.AI);
        button.setOnClickListener(view -> openPlayStoreLink(self, view));
    }
}
