/*
 * Inflates layout act_filters and binds its views once: six filter rows plus apply-all, done and
 * back buttons. inflate creates the unattached hierarchy, the private constructor looks each view
 * up by id, and getRoot returns the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout act_filters. */
public final class ActFiltersBinding {
    private final View root;
    /**
     * The six filter rows use the same id names as in act_crop_document, but are looked up only
     * inside this layout's root.
     */
    public final LinearLayout linOriginalFilter;
    public final LinearLayout linTextCarbon;
    public final LinearLayout linOCVBlack;
    public final LinearLayout linSharpPop;
    public final LinearLayout linAIColor;
    public final LinearLayout linMagicVibrant;
    public final View btnApplyAll;
    public final View btnDone;
    public final View btnBack;

    /**
     * A missing id leaves its field null.
     */
    private ActFiltersBinding(View root) {
        this.root = root;
        this.linOriginalFilter = root.findViewById(R.id.linOriginalFilter);
        this.linTextCarbon = root.findViewById(R.id.linTextCarbon);
        this.linOCVBlack = root.findViewById(R.id.linOCVBlack);
        this.linSharpPop = root.findViewById(R.id.linSharpPop);
        this.linAIColor = root.findViewById(R.id.linAIColor);
        this.linMagicVibrant = root.findViewById(R.id.linMagicVibrant);
        this.btnApplyAll = root.findViewById(R.id.btnApplyAll);
        this.btnDone = root.findViewById(R.id.btnDone);
        this.btnBack = root.findViewById(R.id.btnBack);
    }

    public static ActFiltersBinding inflate(LayoutInflater inflater) {
        // Unattached; the caller places the root.
        return new ActFiltersBinding(inflater.inflate(R.layout.act_filters, null, false));
    }

    public View getRoot() {
        return root;
    }
}

