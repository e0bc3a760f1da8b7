/*
 * Gives screen code fixed references to the views of the activity_water_mark layout, so it doesn't
 * need repeated lookups. The static inflate call builds the layout and passes its root to the
 * private constructor, which resolves each id once against that root. getRoot then returns the
 * tree for the caller to put on screen. The fields never change after construction and all come
 * from one inflated copy, so a binding describes exactly one instance of the layout.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;
import com.divyanshu.colorseekbar.ColorSeekBar;

import com.zalmelia.ai.R;

/** View binding of layout activity_water_mark. */
public final class ActivityWaterMarkBinding {
    private final View root;
    public final View llAddText;
    public final View llRemoveWatermark;
    public final View ivBack;
    public final View llAddWatermark;
    public final View llSave;
    public final View llSaveResult;
    public final View btnClose;
    public final View llEditor;
    public final View llTextStylePanel;
    public final View llTextOpacityPanel;
    public final SeekBar seekBarOpacity;
    public final ColorSeekBar colorSeekBar;
    public final EditText etWatermark;
    public final ImageView ivSave;
    public final ImageView ivDone;
    public final ImageView ivFontSize;
    public final ImageView ivTextStyle;
    public final ImageView ivTextOpacity;
    public final TextView tvOpen;
    public final TextView tvFilePath;
    public final TextView tvProgress;
    public final ProgressBar pbSaving;
    public final View llFontSize;
    public final View llTextStyle;
    public final View llTextOpacity;
    public final RecyclerView rvFonts;

    /**
     * Each id is looked up once here. An id absent from the layout leaves its field null. A view
     * whose class doesn't fit a typed field such as SeekBar, EditText or RecyclerView throws
     * ClassCastException at this point, not at first use.
     */
    private ActivityWaterMarkBinding(View root) {
        this.root = root;
        this.llAddText = root.findViewById(R.id.llAddText);
        this.llRemoveWatermark = root.findViewById(R.id.llRemoveWatermark);
        this.ivBack = root.findViewById(R.id.ivBack);
        this.llAddWatermark = root.findViewById(R.id.llAddWatermark);
        this.llSave = root.findViewById(R.id.llSave);
        this.llSaveResult = root.findViewById(R.id.llSaveResult);
        this.btnClose = root.findViewById(R.id.btnClose);
        this.llEditor = root.findViewById(R.id.llEditor);
        this.llTextStylePanel = root.findViewById(R.id.llTextStylePanel);
        this.llTextOpacityPanel = root.findViewById(R.id.llTextOpacityPanel);
        // Some ids are snake_case while the fields are camelCase, so renaming an id in the XML
        // means editing the matching lookup here by hand.
        this.seekBarOpacity = root.findViewById(R.id.seek_bar_opacity);
        this.colorSeekBar = root.findViewById(R.id.colorSeekBar);
        this.etWatermark = root.findViewById(R.id.etWatermark);
        this.ivSave = root.findViewById(R.id.ivSave);
        this.ivDone = root.findViewById(R.id.ivDone);
        this.ivFontSize = root.findViewById(R.id.ivFontSize);
        this.ivTextStyle = root.findViewById(R.id.ivTextStyle);
        this.ivTextOpacity = root.findViewById(R.id.ivTextOpacity);
        this.tvOpen = root.findViewById(R.id.tvOpen);
        this.tvFilePath = root.findViewById(R.id.tvFilePath);
        this.tvProgress = root.findViewById(R.id.tvProgress);
        this.pbSaving = root.findViewById(R.id.pbSaving);
        this.llFontSize = root.findViewById(R.id.ll_font_size);
        this.llTextStyle = root.findViewById(R.id.ll_text_style);
        this.llTextOpacity = root.findViewById(R.id.ll_text_opacity);
        this.rvFonts = root.findViewById(R.id.rvFonts);
    }

    /**
     * Inflates with no parent and without attaching, so the root's XML layout params are only
     * applied once the caller adds the root to a container, for example through setContentView.
     */
    public static ActivityWaterMarkBinding inflate(LayoutInflater inflater) {
        return new ActivityWaterMarkBinding(inflater.inflate(R.layout.activity_water_mark, null, false));
    }

    public View getRoot() {
        return root;
    }
}

