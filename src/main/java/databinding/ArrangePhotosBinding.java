/*
 * Holds the views of the arrange_photos layout, each found by id once when inflate creates the
 * tree. The fields and the root returned by getRoot all belong to that one inflated instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout arrange_photos. */
public final class ArrangePhotosBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final TextView selectionText;
    public final LinearLayout selectionBar;
    public final View mergeButton;
    public final View clearButton;
    public final View confirmButton;
    public final View pickButton;
    public final View backButton;

    private ArrangePhotosBinding(View root) {
        this.root = root;
        this.recyclerView = root.findViewById(R.id.recyclerView);
        this.selectionText = root.findViewById(R.id.selectionText);
        this.selectionBar = root.findViewById(R.id.selectionBar);
        this.mergeButton = root.findViewById(R.id.mergeButton);
        this.clearButton = root.findViewById(R.id.clearButton);
        this.confirmButton = root.findViewById(R.id.confirmButton);
        this.pickButton = root.findViewById(R.id.pickButton);
        this.backButton = root.findViewById(R.id.backButton);
    }

    /**
     * The root is inflated detached from any parent, so nothing shows until the caller attaches
     * what getRoot returns.
     */
    public static ArrangePhotosBinding inflate(LayoutInflater inflater) {
        return new ArrangePhotosBinding(inflater.inflate(R.layout.arrange_photos, null, false));
    }

    public View getRoot() {
        return root;
    }
}

