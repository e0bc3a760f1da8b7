/*
 * An Android screen where the user makes a signature, either by drawing on a SignatureView or by
 * typing text shown in fourteen font previews, and saves it as a JPEG in the app's external files
 * directory. onCreate inflates the binding, wires the listeners in initViews, then performs a
 * click on initialTab. onClick dispatches on the clicked view's id. Tab clicks set textMode and
 * swap which layouts are visible. Font-layout clicks go through selectFont, which highlights the
 * layout and records selectedFontView. The save click takes a bitmap from either the canvas or the
 * selected preview and hands it to SaveSignTask, which writes the file off the main thread and
 * then resets the text tab and finishes the activity.
 */
package com.zalmelia.ai.screen;

import com.zalmelia.ai.R;

import databinding.ActivityCreateSignBinding;

import kotlin.text.StringsKt;

import utils.BitmapUtils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.kyanogen.signatureview.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ActCreateSign extends ActBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // True while the typed-text signature tab is active, false for the drawing tab.
    private Boolean textMode = Boolean.FALSE;
    /**
     * Starts as R.color.sign_ink in initViews and is replaced by each pen color bar change, which
     * also pushes it to signatureView.
     */
    private int penColor;
    /**
     * Stays null until a font layout is clicked. In text mode, save refuses to proceed while it is
     * null, and its drawing cache becomes the saved image.
     */
    private TextView selectedFontView;
    /**
     * Assigned in onCreate before initViews runs. Some methods null-check it and others
     * dereference it directly, so it must be set before any listener can fire.
     */
    private ActivityCreateSignBinding binding;

    /**
     * Makes every font preview background transparent, so at most one stays highlighted after
     * selectFont.
     */
    private void clearSelectionBackgrounds() {
        // Each layout is reached by re-reading binding and checking both it and the layout for
        // null, so a missing layout is skipped instead of throwing.
        RelativeLayout layout;
        ActivityCreateSignBinding current = this.binding;
        if (current != null && (layout = current.fontLayout7) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout8) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout9) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout10) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout11) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout12) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout13) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout14) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout1) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout2) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout3) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout4) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current != null && (layout = current.fontLayout5) != null) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        current = this.binding;
        if (current == null || (layout = current.fontLayout6) == null) {
            return;
        }
        layout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Must run after binding is assigned. It sets initial pen state and then attaches every
     * listener except those for the views that onClick handles.
     */
    private final void initViews() {
        this.penColor = getResources().getColor(R.color.sign_ink);
        SignatureView signatureView = this.binding.signatureView;
        SeekBar seekBar = this.binding.penSizeBar;
        // Pen size is taken from the bar's current progress, so the first stroke already matches
        // the bar before any change event arrives.
        signatureView.setPenSize(seekBar.getProgress());
        SignatureView signatureView2 = this.binding.signatureView;
        signatureView2.setPenColor(this.penColor);
        ColorSeekBar colorSeekBar2 = this.binding.penColorBar;
        colorSeekBar2.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i) {
                // The color is stored through setPenColor and read back through getPenColor, so
                // penColor and the canvas stay in step.
                ActCreateSign.this.setPenColor(i);
                SignatureView signatureView3 = ActCreateSign.this.binding.signatureView;
                signatureView3.setPenColor(ActCreateSign.this.getPenColor());
            }
        });
        View backButton = this.binding.backButton;
        // The lambda passes this activity to the static helper, which just triggers the normal
        // back handling.
        backButton.setOnClickListener(view -> onBackClicked(this, view));
        SeekBar seekBar2 = this.binding.penSizeBar;
        // The activity itself listens to the bar, and onProgressChanged filters by id, so only
        // penSizeBar changes the pen.
        seekBar2.setOnSeekBarChangeListener(this);
        ColorSeekBar colorSeekBar3 = this.binding.textColorBar;
        // All fourteen previews get the same text color. Because the saved text image is the
        // selected preview's drawing cache, this color ends up in the file.
        colorSeekBar3.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int i) {
                ActCreateSign.this.binding.fontText7.setTextColor(i);
                ActCreateSign.this.binding.fontText8.setTextColor(i);
                ActCreateSign.this.binding.fontText9.setTextColor(i);
                ActCreateSign.this.binding.fontText10.setTextColor(i);
                ActCreateSign.this.binding.fontText11.setTextColor(i);
                ActCreateSign.this.binding.fontText12.setTextColor(i);
                ActCreateSign.this.binding.fontText13.setTextColor(i);
                ActCreateSign.this.binding.fontText14.setTextColor(i);
                ActCreateSign.this.binding.fontText1.setTextColor(i);
                ActCreateSign.this.binding.fontText2.setTextColor(i);
                ActCreateSign.this.binding.fontText3.setTextColor(i);
                ActCreateSign.this.binding.fontText4.setTextColor(i);
                ActCreateSign.this.binding.fontText5.setTextColor(i);
                ActCreateSign.this.binding.fontText6.setTextColor(i);
            }
        });
        EditText editText;
        ActivityCreateSignBinding current = this.binding;
        // If binding or the text field is null, only the text watcher is skipped; the other
        // listeners are already attached by this point.
        if (current == null || (editText = current.editSignText) == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Every preview shows the typed text passed through Kotlin's trim. An empty
                // field puts the same placeholder string back in all of them.
                if (s.length() > 0) {
                    // Emptiness is tested on the untrimmed text, so a field holding "  ab " shows
                    // "ab", while a field of only spaces passes the check and leaves every preview
                    // blank instead of showing the placeholder.
                    ActCreateSign.this.binding.fontText7.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText8.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText9.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText10.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText11.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText12.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText13.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText14.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText1.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText2.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText3.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText4.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText5.setText(StringsKt.trim(s.toString()).toString());
                    ActCreateSign.this.binding.fontText6.setText(StringsKt.trim(s.toString()).toString());
                    return;
                }
                ActCreateSign.this.binding.fontText7.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText8.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText9.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText10.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText11.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText12.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText13.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText14.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText1.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText2.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText3.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText4.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText5.setText(ActCreateSign.this.getString(R.string.signature_preview));
                ActCreateSign.this.binding.fontText6.setText(ActCreateSign.this.getString(R.string.signature_preview));
            }
        });
    }

    /**
     * Static helper used by the back button lambda; it only forwards to onBackPressed on the given
     * activity.
     */
    private static void onBackClicked(ActCreateSign activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Gives every preview a 0.5 radius shadow offset by 0.5 in x and y, in the ink color. It runs
     * each time the text tab opens and again after a successful save, to restore the shadow that
     * save removes from the selected preview.
     */
    private final void applyTextShadows() {
        TextView textView;
        ActivityCreateSignBinding current = this.binding;
        if (current != null && (textView = current.fontText7) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText8) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText9) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText10) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText11) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText12) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText13) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText14) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText1) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText2) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText3) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText4) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText5) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
        current = this.binding;
        if (current != null && (textView = current.fontText6) != null) {
            textView.setShadowLayer(0.5f, 0.5f, 0.5f, getResources().getColor(R.color.sign_ink));
        }
    }

    /**
     * Clearing all backgrounds first keeps at most one layout highlighted. A null background only
     * skips the highlight; fontView is still stored, even when it is null.
     */
    private final void selectFont(RelativeLayout background, TextView fontView) {
        clearSelectionBackgrounds();
        if (background != null) {
            background.setBackgroundColor(getResources().getColor(R.color.sign_font_selected));
        }
        this.selectedFontView = fontView;
    }

    public final int getPenColor() {
        return this.penColor;
    }

    /**
     * Only stores the value. The pen color listener updates signatureView itself after calling
     * this.
     */
    public final void setPenColor(int i) {
        this.penColor = i;
    }

    @Override
    public void onClick(View view) {
        // Only the back button's listener is set in this class; every other handled view comes
        // through this switch on its id, and unknown ids fall to default.
        switch (view.getId()) {
            case R.id.save_sign:
                if (this.textMode) {
                    EditText editText = this.binding.editSignText;
                    // Emptiness is checked on the raw text, so text made only of spaces passes
                    // here and is saved as whatever the preview shows.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        Toast.makeText(this, "Create a signature to proceed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TextView fontView = this.selectedFontView;
                    // The text check comes first, so a user with no text sees that message even
                    // when no font is chosen.
                    if (fontView == null) {
                        Toast.makeText(this, "Please select font style", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (fontView != null) {
                        // The shadow is removed from the chosen preview just before capture, so
                        // the saved image has no shadow. It comes back only through
                        // applyTextShadows, either after a successful save or on the next text tab
                        // click.
                        fontView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                    }
                    View view3 = this.selectedFontView;
                    if (view3 != null) {
                        // The cache is built and then read, so the bitmap is the preview as
                        // currently rendered, including the text color and trimmed text.
                        view3.buildDrawingCache();
                    }
                    View view4 = this.selectedFontView;
                    Bitmap drawingCache = view4 != null ? view4.getDrawingCache() : null;
                    // If the cache is null, SaveSignTask writes nothing, returns null and shows
                    // "Signature not saved".
                    new SaveSignTask().execute(drawingCache);
                    return;
                }
                SignatureView signatureView = this.binding.signatureView;
                // An empty canvas returns silently, with no message, unlike the text branch.
                if (signatureView.isBitmapEmpty()) {
                    return;
                }
                // execute takes varargs, so the single canvas bitmap is passed as a one-element
                // array.
                Bitmap[] bitmapArr = new Bitmap[1];
                SignatureView signatureView2 = this.binding.signatureView;
                bitmapArr[0] = signatureView2.getSignatureBitmap();
                new SaveSignTask().execute(bitmapArr);
                return;
            case R.id.clear_drawing:
                // This and the R.id.clear_signature case both clear the drawing canvas.
                SignatureView signatureView3 = this.binding.signatureView;
                signatureView3.clearCanvas();
                return;
            case R.id.drawTab:
                // textMode must follow the visible tab, because the save case reads it to choose
                // its branch.
                this.textMode = Boolean.FALSE;
                View view5 = this.binding.drawTab;
                view5.setBackgroundResource(R.drawable.tab_selected);
                View view6 = this.binding.textTab;
                view6.setBackgroundResource(R.drawable.tab_unselected);
                ImageView imageView = this.binding.drawTabIcon;
                // The active tab icon is tinted sign_tab_active and the other sign_ink; the text
                // tab case applies the mirror image of this.
                imageView.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.sign_tab_active), PorterDuff.Mode.SRC_ATOP);
                ImageView imageView2 = this.binding.textTabIcon;
                imageView2.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.sign_ink), PorterDuff.Mode.SRC_ATOP);
                View drawTools = this.binding.drawToolsLayout;
                drawTools.setVisibility(View.VISIBLE);
                SignatureView signatureView4 = this.binding.signatureView;
                signatureView4.setVisibility(View.VISIBLE);
                View drawActions = this.binding.drawActionsLayout;
                drawActions.setVisibility(View.VISIBLE);
                View view7 = this.binding.textToolsLayout;
                view7.setVisibility(View.GONE);
                RelativeLayout relativeLayout = this.binding.textPreviewLayout;
                relativeLayout.setVisibility(View.GONE);
                return;
            case R.id.textTab:
                // Setting textMode before anything else keeps the save branch consistent with this
                // tab even if a later line throws.
                this.textMode = Boolean.TRUE;
                View view8 = this.binding.drawTab;
                view8.setBackgroundResource(R.drawable.tab_unselected);
                View view9 = this.binding.textTab;
                view9.setBackgroundResource(R.drawable.tab_selected);
                ImageView imageView3 = this.binding.drawTabIcon;
                imageView3.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.sign_ink), PorterDuff.Mode.SRC_ATOP);
                ImageView imageView4 = this.binding.textTabIcon;
                imageView4.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.sign_tab_active), PorterDuff.Mode.SRC_ATOP);
                // Shadows are reapplied on every switch to text mode, which also restores a shadow
                // removed by a failed save.
                applyTextShadows();
                View drawTools2 = this.binding.drawToolsLayout;
                drawTools2.setVisibility(View.GONE);
                SignatureView signatureView5 = this.binding.signatureView;
                signatureView5.setVisibility(View.GONE);
                View drawActions2 = this.binding.drawActionsLayout;
                drawActions2.setVisibility(View.GONE);
                View view10 = this.binding.textToolsLayout;
                view10.setVisibility(View.VISIBLE);
                RelativeLayout relativeLayout2 = this.binding.textPreviewLayout;
                relativeLayout2.setVisibility(View.VISIBLE);
                return;
            // Each font case passes its matching layout and text view, or null for both when
            // binding is null; only the number differs between the fourteen cases.
            case R.id.fontLayout1:
                ActivityCreateSignBinding binding1 = this.binding;
                selectFont(binding1 != null ? binding1.fontLayout1 : null, binding1 != null ? binding1.fontText1 : null);
                return;
            case R.id.fontLayout2:
                ActivityCreateSignBinding binding2 = this.binding;
                selectFont(binding2 != null ? binding2.fontLayout2 : null, binding2 != null ? binding2.fontText2 : null);
                return;
            case R.id.fontLayout3:
                ActivityCreateSignBinding binding3 = this.binding;
                selectFont(binding3 != null ? binding3.fontLayout3 : null, binding3 != null ? binding3.fontText3 : null);
                return;
            case R.id.fontLayout4:
                ActivityCreateSignBinding binding4 = this.binding;
                selectFont(binding4 != null ? binding4.fontLayout4 : null, binding4 != null ? binding4.fontText4 : null);
                return;
            case R.id.fontLayout5:
                ActivityCreateSignBinding binding5 = this.binding;
                selectFont(binding5 != null ? binding5.fontLayout5 : null, binding5 != null ? binding5.fontText5 : null);
                return;
            case R.id.fontLayout6:
                ActivityCreateSignBinding binding6 = this.binding;
                selectFont(binding6 != null ? binding6.fontLayout6 : null, binding6 != null ? binding6.fontText6 : null);
                return;
            case R.id.fontLayout7:
                ActivityCreateSignBinding binding7 = this.binding;
                selectFont(binding7 != null ? binding7.fontLayout7 : null, binding7 != null ? binding7.fontText7 : null);
                return;
            case R.id.fontLayout8:
                ActivityCreateSignBinding binding8 = this.binding;
                selectFont(binding8 != null ? binding8.fontLayout8 : null, binding8 != null ? binding8.fontText8 : null);
                return;
            case R.id.fontLayout9:
                ActivityCreateSignBinding binding9 = this.binding;
                selectFont(binding9 != null ? binding9.fontLayout9 : null, binding9 != null ? binding9.fontText9 : null);
                return;
            case R.id.fontLayout10:
                ActivityCreateSignBinding binding10 = this.binding;
                selectFont(binding10 != null ? binding10.fontLayout10 : null, binding10 != null ? binding10.fontText10 : null);
                return;
            case R.id.fontLayout11:
                ActivityCreateSignBinding binding11 = this.binding;
                selectFont(binding11 != null ? binding11.fontLayout11 : null, binding11 != null ? binding11.fontText11 : null);
                return;
            case R.id.fontLayout12:
                ActivityCreateSignBinding binding12 = this.binding;
                selectFont(binding12 != null ? binding12.fontLayout12 : null, binding12 != null ? binding12.fontText12 : null);
                return;
            case R.id.fontLayout13:
                ActivityCreateSignBinding binding13 = this.binding;
                selectFont(binding13 != null ? binding13.fontLayout13 : null, binding13 != null ? binding13.fontText13 : null);
                return;
            case R.id.fontLayout14:
                ActivityCreateSignBinding binding14 = this.binding;
                selectFont(binding14 != null ? binding14.fontLayout14 : null, binding14 != null ? binding14.fontText14 : null);
                return;
            case R.id.clear_signature:
                SignatureView signatureView6 = this.binding.signatureView;
                signatureView6.clearCanvas();
                return;
            // Ids not listed here are ignored.
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The binding must be assigned before initViews, which dereferences it without a null
        // check in several places.
        ActivityCreateSignBinding inflated = ActivityCreateSignBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        setContentView(inflated.getRoot());
        initViews();
        // Clicking initialTab programmatically runs its click handling once at startup, before the
        // user touches anything.
        View view = this.binding.initialTab;
        view.performClick();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Progress is used directly as the pen size; for example, progress 12 sets pen size 12.
        // Other seek bars routed here are ignored.
        if (seekBar.getId() == R.id.penSizeBar) {
            SignatureView signatureView = this.binding.signatureView;
            signatureView.setPenSize(i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves one signature bitmap off the main thread, shows a blocking progress dialog while it
     * runs, then resets the text tab and closes the screen once the file is written.
     */
    private final class SaveSignTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Remembers the input bitmap so doInBackground can return it. A non-null result tells
         * onPostExecute that the file was written.
         */
        private Bitmap bitmap;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread, so it
         * is non-null by the time it is dismissed.
         */
        private Dialog dialog;

        public SaveSignTask() {
        }

        @Override
        public Bitmap doInBackground(Bitmap... bitmapArr) {
            // An empty argument array skips all work and returns the still-null field, which
            // onPostExecute reports as not saved.
            if (bitmapArr.length > 0) {
                Bitmap bitmap = bitmapArr[0];
                this.bitmap = bitmap;
                if (bitmap != null) {
                    BitmapUtils bitmapUtils = BitmapUtils.INSTANCE;
                    // The bytes are compressed before the directory is checked, so compression
                    // runs even when directory creation then fails.
                    byte[] bytes = bitmapUtils.compressToJpeg(bitmap);
                    File externalFilesDir = ActCreateSign.this.getExternalFilesDir(null);
                    // Files go into a Signature subdirectory under the app's external files
                    // directory.
                    File file = new File(externalFilesDir.getAbsolutePath(), "/Signature");
                    if (!file.exists()) {
                        // If the directory cannot be created, null is returned and the user sees
                        // "Signature not saved".
                        if (!file.mkdirs()) {
                            return null;
                        }
                    }
                    // The file name is the current time in milliseconds plus ".jpg", for example
                    // Signature/123456.jpg under that directory.
                    String str = file.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
                    File file2 = new File(str);
                    // Try-with-resources closes the stream whether the write succeeds or throws.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                        fileOutputStream.write(bytes);
                    } catch (IOException e) {
                        // A failed write returns null, so onPostExecute keeps the screen open and
                        // says the signature was not saved.
                        Log.w("TAG", "Cannot write to " + file2, e);
                        return null;
                    }
                }
            }
            // On success this is the bitmap that was passed in. It is also null when the passed
            // bitmap was null.
            return this.bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and failure.
            super.onPostExecute(bitmap);
            Dialog dialog = this.dialog;
            dialog.dismiss();
            if (bitmap == null) {
                // On failure the screen stays open with its current text, selection and shadow
                // state.
                Toast.makeText(ActCreateSign.this, "Signature not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Text tab state is reset before finish: highlights are cleared, the field is emptied
            // and shadows are restored.
            ActCreateSign.this.clearSelectionBackgrounds();
            EditText editText = ActCreateSign.this.binding.editSignText;
            // Setting empty text fires the text watcher, which puts the placeholder string back
            // into all fourteen previews.
            editText.setText(Editable.Factory.getInstance().newEditable(""));
            ActCreateSign.this.applyTextShadows();
            ActCreateSign.this.finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is showing while the
            // file is written.
            this.dialog = new Dialog(ActCreateSign.this);
            Dialog dialog = this.dialog;
            dialog.setContentView(R.layout.dialog_save_sign);
            Dialog dialog2 = this.dialog;
            dialog2.setCanceledOnTouchOutside(false);
            Dialog dialog3 = this.dialog;
            // With both cancel paths disabled, the user cannot dismiss the dialog; only
            // onPostExecute closes it.
            dialog3.setCancelable(false);
            Dialog dialog4 = this.dialog;
            Window window = dialog4.getWindow();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog spans the full width and
            // is as tall as its content.
            window.setLayout(-1, -2);
            Dialog dialog5 = this.dialog;
            Window window2 = dialog5.getWindow();
            // A ColorDrawable with color 0 is fully transparent, so only the dialog layout's own
            // background shows.
            window2.setBackgroundDrawable(new ColorDrawable(0));
            Dialog dialog6 = this.dialog;
            Window window3 = dialog6.getWindow();
            // Uses the platform's standard dialog animation for showing and hiding the window.
            window3.getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            Dialog dialog7 = this.dialog;
            dialog7.show();
        }
    }
}
