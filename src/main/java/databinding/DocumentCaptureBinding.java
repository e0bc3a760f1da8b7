/*
 * Collects the views of the document_capture layout once, when inflate creates it: three option
 * views plus four text, icon and label views for each of four page entries. Screen code reaches
 * them through the final fields, and getRoot returns the tree to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout document_capture. */
public final class DocumentCaptureBinding {
    private final View root;
    public final View optionDoc;
    public final View optionBook;
    public final View optionCard;
    public final TextView originalText;
    public final TextView photoPageText;
    public final TextView ocrPageText;
    public final TextView cameraPageText;
    public final ImageView originalIcon;
    public final ImageView photoPageIcon;
    public final ImageView ocrPageIcon;
    public final ImageView cameraPageIcon;
    public final TextView originalLabel;
    public final TextView photoPageLabel;
    public final TextView ocrPageLabel;
    public final TextView cameraPageLabel;

    /**
     * The ids are snake_case and map to camelCase fields, so a renamed id has to be changed here
     * too. A missing id leaves its field null.
     */
    private DocumentCaptureBinding(View root) {
        this.root = root;
        this.optionDoc = root.findViewById(R.id.option_doc);
        this.optionBook = root.findViewById(R.id.option_book);
        this.optionCard = root.findViewById(R.id.option_card);
        // Each page entry has a text view, an icon and a label found under separate ids, and the
        // four entries follow the same pattern in the same order.
        this.originalText = root.findViewById(R.id.original_text);
        this.photoPageText = root.findViewById(R.id.photo_page_text);
        this.ocrPageText = root.findViewById(R.id.ocr_page_text);
        this.cameraPageText = root.findViewById(R.id.camera_page_text);
        this.originalIcon = root.findViewById(R.id.original_icon);
        this.photoPageIcon = root.findViewById(R.id.photo_page_icon);
        this.ocrPageIcon = root.findViewById(R.id.ocr_page_icon);
        this.cameraPageIcon = root.findViewById(R.id.camera_page_icon);
        this.originalLabel = root.findViewById(R.id.original_label);
        this.photoPageLabel = root.findViewById(R.id.photo_page_label);
        this.ocrPageLabel = root.findViewById(R.id.ocr_page_label);
        this.cameraPageLabel = root.findViewById(R.id.camera_page_label);
    }

    public static DocumentCaptureBinding inflate(LayoutInflater inflater) {
        return new DocumentCaptureBinding(inflater.inflate(R.layout.document_capture, null, false));
    }

    public View getRoot() {
        return root;
    }
}

