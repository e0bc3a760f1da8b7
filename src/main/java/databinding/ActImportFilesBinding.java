/*
 * Inflates layout act_import_files and binds its views once: an empty view, a RecyclerView, a back
 * button and three pick buttons. inflate builds the unattached hierarchy, the constructor fills
 * the fields, and getRoot returns it.
 */
package databinding;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_import_files. */
public final class ActImportFilesBinding {
    private final View root;
    public final View emptyView;
    public final RecyclerView recyclerView;
    public final View backButton;
    public final View pdfPickButton;
    public final View anyFilePickButton;
    public final View imagePickButton;

    /**
     * Fields come only from this root; a missing id gives null.
     */
    private ActImportFilesBinding(View root) {
        this.root = root;
        this.emptyView = root.findViewById(R.id.emptyView);
        this.recyclerView = root.findViewById(R.id.recyclerView);
        this.backButton = root.findViewById(R.id.backButton);
        this.pdfPickButton = root.findViewById(R.id.pdfPickButton);
        this.anyFilePickButton = root.findViewById(R.id.anyFilePickButton);
        this.imagePickButton = root.findViewById(R.id.imagePickButton);
    }

    public static ActImportFilesBinding inflate(LayoutInflater inflater) {
        // Not attached to any parent; the caller adds the root.
        return new ActImportFilesBinding(inflater.inflate(R.layout.act_import_files, null, false));
    }

    public View getRoot() {
        return root;
    }
}

