/*
 * Inflates layout activity_create_sign and binds its views once: fourteen font rows with their
 * texts, a SignatureView with a SeekBar and two ColorSeekBars, tab views with their icons, tool
 * and action layouts, the text input and a text preview layout. inflate creates the hierarchy
 * unattached, the private constructor looks up every field by id from that root, and getRoot
 * returns it for display. The fields are final, so each keeps the view found at construction for
 * the binding's whole life.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.kyanogen.signatureview.SignatureView;

import com.zalmelia.ai.R;

/** View binding of layout activity_create_sign. */
public final class ActivityCreateSignBinding {
    private final View root;
    /**
     * Fourteen font rows; fontLayoutN and fontTextN with the same N come from matching ids,
     * fontLayout1 with fontText1 through fontLayout14 with fontText14.
     */
    public final RelativeLayout fontLayout1;
    public final RelativeLayout fontLayout2;
    public final RelativeLayout fontLayout3;
    public final RelativeLayout fontLayout4;
    public final RelativeLayout fontLayout5;
    public final RelativeLayout fontLayout6;
    public final RelativeLayout fontLayout7;
    public final RelativeLayout fontLayout8;
    public final RelativeLayout fontLayout9;
    public final RelativeLayout fontLayout10;
    public final RelativeLayout fontLayout11;
    public final RelativeLayout fontLayout12;
    public final RelativeLayout fontLayout13;
    public final RelativeLayout fontLayout14;
    public final TextView fontText1;
    public final TextView fontText2;
    public final TextView fontText3;
    public final TextView fontText4;
    public final TextView fontText5;
    public final TextView fontText6;
    public final TextView fontText7;
    public final TextView fontText8;
    public final TextView fontText9;
    public final TextView fontText10;
    public final TextView fontText11;
    public final TextView fontText12;
    public final TextView fontText13;
    public final TextView fontText14;
    /**
     * SignatureView and ColorSeekBar come from libraries; findViewById casts to each field's type,
     * so a view of another type at that id throws ClassCastException in the constructor.
     */
    public final SignatureView signatureView;
    public final SeekBar penSizeBar;
    public final ColorSeekBar penColorBar;
    public final ColorSeekBar textColorBar;
    public final View backButton;
    public final View drawTab;
    public final View textTab;
    public final View drawToolsLayout;
    public final View drawActionsLayout;
    public final View textToolsLayout;
    /**
     * Holds the same view as drawTab: both are looked up with R.id.drawTab.
     */
    public final View initialTab;
    public final EditText editSignText;
    public final ImageView drawTabIcon;
    public final ImageView textTabIcon;
    public final RelativeLayout textPreviewLayout;

    /**
     * Each field holds what findViewById returned for its id under root; a layout lacking an id
     * leaves that field null. Lookups run in declaration order and are done once, so later changes
     * to the hierarchy do not update these fields.
     */
    private ActivityCreateSignBinding(View root) {
        this.root = root;
        this.fontLayout1 = root.findViewById(R.id.fontLayout1);
        this.fontLayout2 = root.findViewById(R.id.fontLayout2);
        this.fontLayout3 = root.findViewById(R.id.fontLayout3);
        this.fontLayout4 = root.findViewById(R.id.fontLayout4);
        this.fontLayout5 = root.findViewById(R.id.fontLayout5);
        this.fontLayout6 = root.findViewById(R.id.fontLayout6);
        this.fontLayout7 = root.findViewById(R.id.fontLayout7);
        this.fontLayout8 = root.findViewById(R.id.fontLayout8);
        this.fontLayout9 = root.findViewById(R.id.fontLayout9);
        this.fontLayout10 = root.findViewById(R.id.fontLayout10);
        this.fontLayout11 = root.findViewById(R.id.fontLayout11);
        this.fontLayout12 = root.findViewById(R.id.fontLayout12);
        this.fontLayout13 = root.findViewById(R.id.fontLayout13);
        this.fontLayout14 = root.findViewById(R.id.fontLayout14);
        this.fontText1 = root.findViewById(R.id.fontText1);
        this.fontText2 = root.findViewById(R.id.fontText2);
        this.fontText3 = root.findViewById(R.id.fontText3);
        this.fontText4 = root.findViewById(R.id.fontText4);
        this.fontText5 = root.findViewById(R.id.fontText5);
        this.fontText6 = root.findViewById(R.id.fontText6);
        this.fontText7 = root.findViewById(R.id.fontText7);
        this.fontText8 = root.findViewById(R.id.fontText8);
        this.fontText9 = root.findViewById(R.id.fontText9);
        this.fontText10 = root.findViewById(R.id.fontText10);
        this.fontText11 = root.findViewById(R.id.fontText11);
        this.fontText12 = root.findViewById(R.id.fontText12);
        this.fontText13 = root.findViewById(R.id.fontText13);
        this.fontText14 = root.findViewById(R.id.fontText14);
        this.signatureView = root.findViewById(R.id.signatureView);
        this.penSizeBar = root.findViewById(R.id.penSizeBar);
        this.penColorBar = root.findViewById(R.id.penColorBar);
        this.textColorBar = root.findViewById(R.id.textColorBar);
        this.backButton = root.findViewById(R.id.backButton);
        this.drawTab = root.findViewById(R.id.drawTab);
        this.textTab = root.findViewById(R.id.textTab);
        this.drawToolsLayout = root.findViewById(R.id.drawToolsLayout);
        this.drawActionsLayout = root.findViewById(R.id.drawActionsLayout);
        this.textToolsLayout = root.findViewById(R.id.textToolsLayout);
        // R.id.drawTab again, so initialTab and drawTab are one view and a listener set through
        // either replaces the other's.
        this.initialTab = root.findViewById(R.id.drawTab);
        this.editSignText = root.findViewById(R.id.editSignText);
        this.drawTabIcon = root.findViewById(R.id.drawTabIcon);
        this.textTabIcon = root.findViewById(R.id.textTabIcon);
        this.textPreviewLayout = root.findViewById(R.id.textPreviewLayout);
    }

    public static ActivityCreateSignBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false the hierarchy is attached to nothing and the
        // root's own layout attributes get no parent LayoutParams; the caller must add the root,
        // for example as the activity's content.
        return new ActivityCreateSignBinding(inflater.inflate(R.layout.activity_create_sign, null, false));
    }

    /**
     * The view inflate produced; every field is a descendant of it.
     */
    public View getRoot() {
        return root;
    }
}

