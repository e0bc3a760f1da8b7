/*
 * Inflates layout act_crop_document and binds its views once: six filter thumbnails, six filter
 * rows, and a bottom area with save text, status text, progress bar, loading icon and progress
 * text. inflate creates the unattached hierarchy, the private constructor fills every field by id,
 * and getRoot returns the root for display.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_crop_document. */
public final class ActCropDocumentBinding {
    private final View root;
    /**
     * The six thumbnails pair by name with the six lin* rows below, originalThumb with
     * linOriginalFilter and so on.
     */
    public final ImageView originalThumb;
    public final ImageView textCarbonThumb;
    public final ImageView ocvBlackThumb;
    public final ImageView sharpPopThumb;
    public final ImageView aiColorThumb;
    public final ImageView magicVibrantThumb;
    public final LinearLayout linOriginalFilter;
    public final LinearLayout linTextCarbon;
    public final LinearLayout linOCVBlack;
    public final LinearLayout linSharpPop;
    public final LinearLayout linAIColor;
    public final LinearLayout linMagicVibrant;
    public final View bottomPanel;
    public final TextView saveText;
    public final View saveLayout;
    public final TextView statusText;
    public final ProgressBar progressBar;
    public final ImageView loadingIcon;
    public final TextView progressText;

    /**
     * Each field is whatever findViewById found under root; a missing id gives null, and a view of
     * another type throws ClassCastException here.
     */
    private ActCropDocumentBinding(View root) {
        this.root = root;
        this.originalThumb = root.findViewById(R.id.originalThumb);
        this.textCarbonThumb = root.findViewById(R.id.textCarbonThumb);
        this.ocvBlackThumb = root.findViewById(R.id.ocvBlackThumb);
        this.sharpPopThumb = root.findViewById(R.id.sharpPopThumb);
        this.aiColorThumb = root.findViewById(R.id.aiColorThumb);
        this.magicVibrantThumb = root.findViewById(R.id.magicVibrantThumb);
        this.linOriginalFilter = root.findViewById(R.id.linOriginalFilter);
        this.linTextCarbon = root.findViewById(R.id.linTextCarbon);
        this.linOCVBlack = root.findViewById(R.id.linOCVBlack);
        this.linSharpPop = root.findViewById(R.id.linSharpPop);
        this.linAIColor = root.findViewById(R.id.linAIColor);
        this.linMagicVibrant = root.findViewById(R.id.linMagicVibrant);
        this.bottomPanel = root.findViewById(R.id.bottomPanel);
        this.saveText = root.findViewById(R.id.saveText);
        this.saveLayout = root.findViewById(R.id.saveLayout);
        this.statusText = root.findViewById(R.id.statusText);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.loadingIcon = root.findViewById(R.id.loadingIcon);
        this.progressText = root.findViewById(R.id.progressText);
    }

    public static ActCropDocumentBinding inflate(LayoutInflater inflater) {
        // Null parent, not attached; the caller places the returned root.
        return new ActCropDocumentBinding(inflater.inflate(R.layout.act_crop_document, null, false));
    }

    /**
     * The hierarchy the fields point into.
     */
    public View getRoot() {
        return root;
    }
}

