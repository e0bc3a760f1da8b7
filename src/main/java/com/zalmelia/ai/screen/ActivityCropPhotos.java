package com.zalmelia.ai.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.zalmelia.ai.R;

import fragments.CropFragment;

/**
 * Hosts CropFragment for the image whose Uri arrives in the "cropUri" extra.
 */
public class ActivityCropPhotos extends ActBase {

    /** The Uri of the image to crop. */
    public Uri imageUri;

    /**
     * Builds the launch intent for this activity.
     * @param activity  caller activity
     * @param imageUri  Uri of the image to crop
     * @return  an {@link Intent} with the crop Uri embedded
     */
    public static Intent createIntent(Activity activity, Uri imageUri) {
        Intent intent = new Intent(activity, ActivityCropPhotos.class);
        // The Uri travels as a string, and onCreate parses it back with Uri.parse.
        intent.putExtra("cropUri", imageUri.toString());
        return intent;
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /** Finishes the activity with RESULT_CANCELED unless it is already finishing. */
    public void finishWithCancel() {
        // The guard keeps a second call from setting the result again once finishing has begun.
        if (isFinishing()) {
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photos);

        makeStatusBarTransparent();

        // Uri is sent away as a String; parse back here.
        String uriStr = getIntent().getStringExtra("cropUri");
        this.imageUri = Uri.parse(uriStr);

        final ActivityCropPhotos self = this;
        final View backButton = findViewById(R.id.E1);
        backButton.setOnClickListener(view -> self.onBackButtonClick(view));

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.I4, CropFragment.newInstance())
                    .commit();
        }
    }
}
