/*
 * Inflates layout act_cs_sign and binds its list, back button and sign button once; inflate builds
 * the unattached hierarchy, the constructor fills the fields, and getRoot returns the root.
 */
package databinding;

import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_cs_sign. */
public final class ActCsSignBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final View backButton;
    public final View signButton;

    private ActCsSignBinding(View root) {
        this.root = root;
        this.recyclerView = root.findViewById(R.id.recyclerView);
        this.backButton = root.findViewById(R.id.backButton);
        this.signButton = root.findViewById(R.id.signButton);
    }

    public static ActCsSignBinding inflate(LayoutInflater inflater) {
        // Unattached; the caller adds the root itself.
        return new ActCsSignBinding(inflater.inflate(R.layout.act_cs_sign, null, false));
    }

    public View getRoot() {
        return root;
    }
}

