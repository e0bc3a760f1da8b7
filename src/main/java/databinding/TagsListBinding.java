/*
 * Finds the add and back buttons of the tags_list layout once, when inflate builds it, and keeps
 * them beside the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout tags_list. */
public final class TagsListBinding {
    private final View root;
    public final View addButton;
    public final View backButton;

    private TagsListBinding(View root) {
        this.root = root;
        this.addButton = root.findViewById(R.id.addButton);
        // A missing id leaves the field null.
        this.backButton = root.findViewById(R.id.backButton);
    }

    public static TagsListBinding inflate(LayoutInflater inflater) {
        return new TagsListBinding(inflater.inflate(R.layout.tags_list, null, false));
    }

    public View getRoot() {
        return root;
    }
}

