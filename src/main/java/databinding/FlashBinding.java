/*
 * Keeps the start button and loading view of the flash layout, found once when inflate builds it,
 * beside the root that getRoot returns.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout flash. */
public final class FlashBinding {
    private final View root;
    public final View startButton;
    public final View loadingView;

    private FlashBinding(View root) {
        this.root = root;
        this.startButton = root.findViewById(R.id.startButton);
        // Stays null if the layout has no loadingView id.
        this.loadingView = root.findViewById(R.id.loadingView);
    }

    public static FlashBinding inflate(LayoutInflater inflater) {
        return new FlashBinding(inflater.inflate(R.layout.flash, null, false));
    }

    public View getRoot() {
        return root;
    }
}
