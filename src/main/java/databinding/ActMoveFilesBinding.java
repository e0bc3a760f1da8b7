/*
 * Inflates layout act_move_files and binds its views once: back, create-folder, new-document and
 * move buttons, an options layout, an empty view and a RecyclerView. inflate builds the unattached
 * hierarchy, the private constructor fills the fields, and getRoot returns the root.
 */
package databinding;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_move_files. */
public final class ActMoveFilesBinding {
    private final View root;
    public final View backButton;
    public final View createFolderButton;
    public final View newDocumentButton;
    public final View moveButton;
    public final View optionsLayout;
    public final View emptyView;
    public final RecyclerView recyclerView;

    /**
     * Each field is looked up inside root; a missing id leaves it null.
     */
    private ActMoveFilesBinding(View root) {
        this.root = root;
        this.backButton = root.findViewById(R.id.backButton);
        this.createFolderButton = root.findViewById(R.id.createFolderButton);
        this.newDocumentButton = root.findViewById(R.id.newDocumentButton);
        this.moveButton = root.findViewById(R.id.moveButton);
        this.optionsLayout = root.findViewById(R.id.optionsLayout);
        this.emptyView = root.findViewById(R.id.emptyView);
        this.recyclerView = root.findViewById(R.id.recyclerView);
    }

    public static ActMoveFilesBinding inflate(LayoutInflater inflater) {
        // Null parent and no attaching; the caller must add the root itself.
        return new ActMoveFilesBinding(inflater.inflate(R.layout.act_move_files, null, false));
    }

    public View getRoot() {
        return root;
    }
}

