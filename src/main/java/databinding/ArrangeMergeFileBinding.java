/*
 * Resolves the views of the arrange_merge_file layout once, right after inflate builds it, and
 * keeps them as final fields beside the root that getRoot returns. Callers create it only through
 * inflate, because the constructor is private.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout arrange_merge_file. */
public final class ArrangeMergeFileBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final View mergeButton;
    public final View backButton;
    public final View clearButton;
    public final View confirmButton;
    public final View importButton;
    public final TextView selectionText;
    /**
     * Typed as LinearLayout rather than View, so the selectionBar id must name a LinearLayout (or
     * subclass) in the XML, or the constructor throws ClassCastException.
     */
    public final LinearLayout selectionBar;

    private ArrangeMergeFileBinding(View root) {
        this.root = root;
        this.recyclerView = root.findViewById(R.id.recyclerView);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.mergeButton = root.findViewById(R.id.mergeButton);
        this.backButton = root.findViewById(R.id.backButton);
        this.clearButton = root.findViewById(R.id.clearButton);
        this.confirmButton = root.findViewById(R.id.confirmButton);
        this.importButton = root.findViewById(R.id.importButton);
        this.selectionText = root.findViewById(R.id.selectionText);
        this.selectionBar = root.findViewById(R.id.selectionBar);
    }

    public static ArrangeMergeFileBinding inflate(LayoutInflater inflater) {
        return new ArrangeMergeFileBinding(inflater.inflate(R.layout.arrange_merge_file, null, false));
    }

    public View getRoot() {
        return root;
    }
}

