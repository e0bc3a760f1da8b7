/*
 * Inflates layout act_all_tools and looks up its views once, so a screen reaches them through
 * typed public fields instead of repeated findViewById calls. inflate builds the hierarchy
 * unattached, the private constructor fills every field from that root, and getRoot hands the root
 * back for the caller to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_all_tools. */
public final class ActAllToolsBinding {
    /**
     * The inflated hierarchy; every field below is a view found inside it by id.
     */
    private final View root;
    public final View slideUpPanel;
    public final TextView saveButton;
    public final View closeButton;
    public final TextView fileNameText;
    public final ProgressBar progressBar;
    public final ImageView doneIcon;
    public final TextView percentText;
    public final View backButton;
    public final View importFilesButton;
    public final View importImagesButton;
    public final View importScanButton;
    public final View pickPicturesButton;
    public final View pickPdfButton;
    public final View cameraButton;
    public final View importPhotosButton;
    public final View importPlainButton;
    public final View signatureButton;
    public final View noOpButton;
    public final View qrGenerateButton;
    public final View qrReadButton;

    /**
     * Each field holds what findViewById returned for its id; a layout without that id leaves the
     * field null, and being final it stays null. A view of another type at that id fails here with
     * ClassCastException.
     */
    private ActAllToolsBinding(View root) {
        this.root = root;
        this.slideUpPanel = root.findViewById(R.id.slideUpPanel);
        this.saveButton = root.findViewById(R.id.saveButton);
        this.closeButton = root.findViewById(R.id.closeButton);
        this.fileNameText = root.findViewById(R.id.fileNameText);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.doneIcon = root.findViewById(R.id.doneIcon);
        this.percentText = root.findViewById(R.id.percentText);
        this.backButton = root.findViewById(R.id.backButton);
        this.importFilesButton = root.findViewById(R.id.importFilesButton);
        this.importImagesButton = root.findViewById(R.id.importImagesButton);
        this.importScanButton = root.findViewById(R.id.importScanButton);
        this.pickPicturesButton = root.findViewById(R.id.pickPicturesButton);
        this.pickPdfButton = root.findViewById(R.id.pickPdfButton);
        this.cameraButton = root.findViewById(R.id.cameraButton);
        this.importPhotosButton = root.findViewById(R.id.importPhotosButton);
        this.importPlainButton = root.findViewById(R.id.importPlainButton);
        this.signatureButton = root.findViewById(R.id.signatureButton);
        this.noOpButton = root.findViewById(R.id.noOpButton);
        this.qrGenerateButton = root.findViewById(R.id.qrGenerateButton);
        this.qrReadButton = root.findViewById(R.id.qrReadButton);
    }

    public static ActAllToolsBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root is attached to nothing and its own
        // layout attributes get no parent LayoutParams, so the caller must add it to a window or
        // parent.
        return new ActAllToolsBinding(inflater.inflate(R.layout.act_all_tools, null, false));
    }

    /**
     * The same view inflate produced, not a copy.
     */
    public View getRoot() {
        return root;
    }
}

