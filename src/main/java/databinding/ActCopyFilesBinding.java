/*
 * Inflates layout act_copy_files and binds its views once: an item count, back, new-folder,
 * quick-copy and copy-here buttons, an empty view, a folder options layout and a RecyclerView.
 * inflate creates the unattached hierarchy, the private constructor fills the fields, and getRoot
 * returns the root.
 */
package databinding;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_copy_files. */
public final class ActCopyFilesBinding {
    private final View root;
    public final TextView itemCountText;
    public final View backButton;
    public final View newFolderButton;
    public final View quickCopyButton;
    public final View copyHereButton;
    public final View emptyView;
    public final View folderOptionsLayout;
    public final RecyclerView recyclerView;

    /**
     * Fields are looked up only inside this root; a missing id leaves the field null.
     */
    private ActCopyFilesBinding(View root) {
        this.root = root;
        this.itemCountText = root.findViewById(R.id.itemCountText);
        this.backButton = root.findViewById(R.id.backButton);
        this.newFolderButton = root.findViewById(R.id.newFolderButton);
        this.quickCopyButton = root.findViewById(R.id.quickCopyButton);
        this.copyHereButton = root.findViewById(R.id.copyHereButton);
        this.emptyView = root.findViewById(R.id.emptyView);
        this.folderOptionsLayout = root.findViewById(R.id.folderOptionsLayout);
        this.recyclerView = root.findViewById(R.id.recyclerView);
    }

    public static ActCopyFilesBinding inflate(LayoutInflater inflater) {
        // Unattached: the caller adds the root to a window or parent.
        return new ActCopyFilesBinding(inflater.inflate(R.layout.act_copy_files, null, false));
    }

    public View getRoot() {
        return root;
    }
}

