/*
 * Holds the share and download views of the qr_generate layout, resolved once after inflate
 * creates the tree, beside its root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.zalmelia.ai.R;

/** View binding of layout qr_generate. */
public final class QrGenerateBinding {
    private final View root;
    public final View imgShare;
    public final View imgDownload;

    private QrGenerateBinding(View root) {
        this.root = root;
        this.imgShare = root.findViewById(R.id.imgShare);
        // Typed as plain View, so any view class under this id is accepted.
        this.imgDownload = root.findViewById(R.id.imgDownload);
    }

    public static QrGenerateBinding inflate(LayoutInflater inflater) {
        return new QrGenerateBinding(inflater.inflate(R.layout.qr_generate, null, false));
    }

    public View getRoot() {
        return root;
    }
}

