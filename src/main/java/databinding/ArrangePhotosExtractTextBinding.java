/*
 * Finds the back button and list of the arrange_photos_extract_text layout once, when inflate
 * builds the tree, and keeps them next to its root.
 */
package databinding;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout arrange_photos_extract_text. */
public final class ArrangePhotosExtractTextBinding {
    private final View root;
    public final View backButton;
    public final RecyclerView recyclerView;

    private ArrangePhotosExtractTextBinding(View root) {
        this.root = root;
        this.backButton = root.findViewById(R.id.backButton);
        // Null if the layout has no view with this id.
        this.recyclerView = root.findViewById(R.id.recyclerView);
    }

    public static ArrangePhotosExtractTextBinding inflate(LayoutInflater inflater) {
        return new ArrangePhotosExtractTextBinding(inflater.inflate(R.layout.arrange_photos_extract_text, null, false));
    }

    public View getRoot() {
        return root;
    }
}

