/*
 * Gives the settings screen fixed references to the rows, buttons and two switches of the setting
 * layout, each looked up once when inflate builds the tree. The row fields are plain View, so any
 * clickable container works, while the switches must be CompoundButton subclasses. getRoot returns
 * the tree for the caller to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout setting. */
public final class SettingBinding {
    private final View root;
    public final View premiumButton;
    public final View optionRow;
    public final View tagsRow;
    public final View trashRow;
    public final View notificationRow;
    public final View allToolsRow;
    public final View darkModeRow;
    public final View externalRow;
    public final View policyRow;
    public final View websiteRow;
    public final View feedbackRow;
    public final View websiteAltRow;
    public final View backButton;
    /**
     * Both switches must be CompoundButton subclasses, such as Switch or CheckBox, in the XML, or
     * the constructor throws ClassCastException.
     */
    public final CompoundButton optionSwitch;
    public final CompoundButton darkModeSwitch;

    private SettingBinding(View root) {
        this.root = root;
        this.premiumButton = root.findViewById(R.id.premiumButton);
        this.optionRow = root.findViewById(R.id.optionRow);
        this.tagsRow = root.findViewById(R.id.tagsRow);
        this.trashRow = root.findViewById(R.id.trashRow);
        this.notificationRow = root.findViewById(R.id.notificationRow);
        this.allToolsRow = root.findViewById(R.id.allToolsRow);
        this.darkModeRow = root.findViewById(R.id.darkModeRow);
        this.externalRow = root.findViewById(R.id.externalRow);
        this.policyRow = root.findViewById(R.id.policyRow);
        this.websiteRow = root.findViewById(R.id.websiteRow);
        this.feedbackRow = root.findViewById(R.id.feedbackRow);
        this.websiteAltRow = root.findViewById(R.id.websiteAltRow);
        this.backButton = root.findViewById(R.id.backButton);
        this.optionSwitch = root.findViewById(R.id.optionSwitch);
        this.darkModeSwitch = root.findViewById(R.id.darkModeSwitch);
    }

    /**
     * The root is not attached to any parent here, so the caller must add it, usually through
     * setContentView.
     */
    public static SettingBinding inflate(LayoutInflater inflater) {
        return new SettingBinding(inflater.inflate(R.layout.setting, null, false));
    }

    public View getRoot() {
        return root;
    }
}

