/*
 * Brings files into the app, either from the system pickers or from an existing document group,
 * and hands their pages to another screen. Picked PDFs become PdfFile objects whose page bitmaps
 * are copied into DateUtils.multipleBitmaps. A picked image becomes DateUtils.currentBitmap and
 * the only entry of that list. Both paths then name a new "Doc" group and open ActFilters from the
 * store's showAd callback. A chosen group is unlocked through the PIN dialog and routed by the
 * intent's "ACTION" extra to the merge, arrange, watermark, text-extraction or album flow; each of
 * these fills the static lists in ActAllTools.Companion before starting its tool screen. onCreate
 * must run first, because it creates the repository and reads the active group that refreshList
 * uses on every onResume.
 */
package com.zalmelia.ai.screen;

import kotlin.jvm.internal.Intrinsics;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ImportGroupAdapter;
import app.dialogs.ActivityHelper;
import app.dialogs.PinSetupDialog;
import app.dialogs.DateUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.zalmelia.ai.data_models.DBModel;
import com.zalmelia.ai.data_models.PdfFile;
import com.zalmelia.ai.data_models.PdfThumbnail;
import com.zalmelia.ai.screen.tools.ArrangeMergeFileActivity;
import com.zalmelia.ai.screen.tools.ArrangePhotosActivity;
import com.zalmelia.ai.screen.tools.ArrangePhotosExtractTextActivity;

import java.util.ArrayList;

import databinding.ActImportFilesBinding;
import s6.SubscriptionPrefs;
import ads.AppState;

public final class ActImportFiles extends ActBase {
    private ActImportFilesBinding binding;
    private DBModel activeModel;
    private ActivityHelper repository;
    /**
     * Filtered DBModel rows shown in the list; replaced on each refreshList call.
     */
    private ArrayList groups = new ArrayList();

    private ImportGroupAdapter adapter;
    private GridLayoutManager layoutManager;
    // Request codes of the "PDF or image" picker and the "PDF only" picker.
    private final int pickAnyRequestCode;
    private final int pickPdfRequestCode;

    /**
     * The two codes differ from each other and from the 100 used by openImagePicker, so
     * onActivityResult can tell all three pickers apart.
     */
    public ActImportFiles() {
        pickAnyRequestCode = 1100;
        pickPdfRequestCode = 2200;
    }

    /**
     * Shows the empty view when no group passes the filter and hides it otherwise, then builds a
     * new adapter and layout manager.
     */
    private final void refreshList() {
        ActivityHelper helper = this.repository;
        this.groups = this.filterOtherGroups(helper.getAllGroups());
        if (this.groups.size() == 0) {
            ActImportFilesBinding currentBinding = this.binding;
            if (currentBinding != null) {
                View emptyView = currentBinding.emptyView;
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ActImportFilesBinding currentBinding = this.binding;
            if (currentBinding != null) {
                View emptyView = currentBinding.emptyView;
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }

        this.adapter = new ImportGroupAdapter(this, this.groups);
        // The orientation value 1 is RecyclerView.VERTICAL, so with a span of 1 the list is a
        // single vertical column.
        this.layoutManager = new GridLayoutManager(this, 1, 1, false);
        ActImportFilesBinding listBinding = this.binding;
        RecyclerView recyclerView;
        if (listBinding != null) {
            recyclerView = listBinding.recyclerView;
            if (recyclerView != null) {
                recyclerView.setLayoutManager(this.layoutManager);
            }
        }

        listBinding = this.binding;
        if (listBinding != null) {
            recyclerView = listBinding.recyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(this.adapter);
            }
        }

    }

    // Keeps groups that are not excluded by name and are not the currently open group.
    private final ArrayList filterOtherGroups(ArrayList list) {
        ArrayList filtered = new ArrayList();
        int index = 0;

        for (int size = list.size(); index < size; ++index) {
            Boolean excluded;
            DBModel model = (DBModel) list.get(index);
            String name = model != null ? model.getGroup_name() : null;
            if (name != null) {
                excluded = name.contains(ActivityHelper.Companion.getExcludedGroupName());
            } else {
                excluded = null;
            }

            // As in the name check below, a null model or name leaves excluded null, so
            // checkNotNull throws instead of skipping the row.
            Intrinsics.checkNotNull(excluded);
            if (!excluded) {
                Boolean isActiveGroup = null;
                if (name != null) {
                    DBModel active = this.activeModel;
                    String activeName = active != null ? active.getGroup_name() : null;
                    // With no active group, activeName is null and equals returns false, so every
                    // non-excluded group is kept.
                    isActiveGroup = name.equals(activeName);
                }

                Intrinsics.checkNotNull(isActiveGroup);
                if (!isActiveGroup) {
                    filtered.add(list.get(index));
                }
            }
        }

        return filtered;
    }

    /**
     * The click is counted, and the rest runs in the showAd callback: the whole model is stored as
     * Gson JSON in SubscriptionPrefs, while the album screen receives only the group name as an
     * extra.
     */
    private final void openAlbum(final DBModel model, final String groupName) {
        this.getStore().clickCount += 1;
        this.getStore().showAd(true, this, () -> {
            String json = new Gson().toJson(model);
            Intrinsics.checkNotNull(json);
            SubscriptionPrefs.saveGroupJson(json);
            Intent intent = new Intent(ActImportFiles.this, ActViewDocumentAlbum.class);
            intent.putExtra("current_group", groupName);
            ActImportFiles.this.startActivity(intent);
        });
    }

    /**
     * Builds one PdfFile from the group's documents, looked up by the name with spaces removed.
     * When the intent has the FINISH extra, the earlier selection is kept and this group is
     * appended, so a caller can collect several groups. Without it, the selection is reset to this
     * group alone. A group with no pages shows the no-pages notice and stays on this screen.
     */
    private final void openMergeFlow(DBModel model, String groupName) {
        String compactName = groupName.replace(" ", "");
        ActivityHelper helper = this.repository;
        ArrayList docs = helper.getGroupDocs(compactName);
        if (!this.getIntent().hasExtra("FINISH")) {
            ActAllTools.Companion.getSelectedPdfs().clear();
        }

        PdfFile pdfFile = this.createPdfFromGroup(model, docs);
        if (pdfFile.getThumbnail().size() > 0) {
            ActAllTools.Companion.getSelectedPdfs().add(pdfFile);
            if (!this.getIntent().hasExtra("FINISH")) {
                this.startActivity(new Intent(this, ArrangeMergeFileActivity.class));
                this.finish();
            } else {
                // RESULT_OK goes back to the caller that sent FINISH instead of opening the merge
                // screen.
                this.setResult(RESULT_OK);
                this.finish();
            }
        } else {
            this.notifySomeNoPages(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.isActive = true;
        // AppState.isActive is set and the list is rebuilt on every resume, so it reflects groups
        // changed elsewhere.
        this.refreshList();
    }

    private static final void onBackClick(ActImportFiles activity, View view) {
        activity.onBackPressed();
    }

    private static final void onPdfPickClick(ActImportFiles activity, View view) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("application/pdf");
        // The system chooser wraps the PDF picker; the result comes back under pickPdfRequestCode.
        activity.startActivityForResult(Intent.createChooser(intent, "Select PDF"), activity.pickPdfRequestCode);
    }

    private static final void onAnyFilePickClick(ActImportFiles activity, View view) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/pdf", "image/*"});
        activity.startActivityForResult(intent, activity.pickAnyRequestCode);

    }

    private static final void onImagePickClick(ActImportFiles activity, View view) {
        activity.openImagePicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActImportFilesBinding currentBinding;
        currentBinding = ActImportFilesBinding.inflate(this.getLayoutInflater());
        this.binding = currentBinding;
        this.setContentView(currentBinding.getRoot());
        // The active group is read here; filterOtherGroups leaves it out of the list.
        this.activeModel = ActMain.Companion.getSelectedGroup();
        this.repository = new ActivityHelper(this);
        currentBinding = this.binding;
        if (currentBinding != null && currentBinding.backButton != null) {
            currentBinding.backButton.setOnClickListener(view -> onBackClick(this, view));
        }

        currentBinding = this.binding;
        if (currentBinding != null && currentBinding.pdfPickButton != null) {
            currentBinding.pdfPickButton.setOnClickListener(view -> onPdfPickClick(this, view));
        }

        currentBinding = this.binding;
        if (currentBinding != null && currentBinding.anyFilePickButton != null) {
            currentBinding.anyFilePickButton.setOnClickListener(view -> onAnyFilePickClick(this, view));
        }

        currentBinding = this.binding;
        if (currentBinding != null && currentBinding.imagePickButton != null) {
            currentBinding.imagePickButton.setOnClickListener(view -> onImagePickClick(this, view));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the single URI from getData is used. The content resolver's MIME type chooses
        // the PDF or image path; a null or other type is ignored.
        if (requestCode == this.pickAnyRequestCode && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String type = this.getContentResolver().getType(uri);
                if (type != null) {
                    if ("application/pdf".equals(type)) {
                        this.handlePickedFiles(data);
                    } else if (type.startsWith("image/")) {
                        this.loadImageFromIntent(data);
                    }
                }
            }
        }

        // Request code 100 is the image picker opened by openImagePicker.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            this.loadImageFromIntent(data);
        }

        // This branch does not check data for null. handlePickedFiles then runs neither of its
        // branches, leaves the selection empty and still calls createDocumentGroup.
        if (requestCode == this.pickPdfRequestCode && resultCode == RESULT_OK) {
            this.handlePickedFiles(data);
        }

    }

    /**
     * Clears the shared PDF selection and page list first, so nothing from an earlier pick
     * remains. ClipData from a multi-select takes precedence over the single getData URI. In the
     * multi-select case, a PDF without pages triggers notifySomeNoPages and the remaining PDFs are
     * still added. A single PDF without pages triggers notifyNoPages instead.
     */
    private final void handlePickedFiles(Intent data) {
        ActAllTools.Companion.getSelectedPdfs().clear();
        ArrayList pages = DateUtils.multipleBitmaps;
        if (pages != null) {
            pages.clear();
        }
        if ((data != null ? data.getClipData() : null) != null) {
            ClipData clipData = data.getClipData();
            int itemCount = clipData.getItemCount();

            for (int index = 0; index < itemCount; ++index) {
                ClipData items = data.getClipData();
                Uri pdfUri = items.getItemAt(index).getUri();
                PdfFile pdfFile = this.buildPdfFile(pdfUri);
                if (pdfFile.getThumbnail().size() > 0) {
                    ActAllTools.Companion.getSelectedPdfs().add(pdfFile);
                } else {
                    this.notifySomeNoPages(this);
                }
            }
        } else if ((data != null ? data.getData() : null) != null) {
            Uri uri = data.getData();
            PdfFile pdfFile = this.buildPdfFile(uri);
            if (pdfFile.getThumbnail().size() > 0) {
                ActAllTools.Companion.getSelectedPdfs().add(pdfFile);
            } else {
                this.notifyNoPages(this);
            }
        }

        Log.e("dsada", "" + ActAllTools.Companion.getSelectedPdfs().size());

        // Flattens every page of every selected PDF, in order, into DateUtils.multipleBitmaps; e.g.
        // PDFs of 3 and 2 pages give 5 bitmaps.
        int pdfCount = ActAllTools.Companion.getSelectedPdfs().size();
        for (int i = 0; i < pdfCount; i++) {
            PdfFile pdfItem = (PdfFile) ActAllTools.Companion.getSelectedPdfs().get(i);

            ArrayList<Bitmap> thumbNails = pdfItem.getThumbnail();
            int thumbnailCount = thumbNails.size();

            for (int j = 0; j < thumbnailCount; j++) {
                Bitmap bitmap = thumbNails.get(j);
                // Each page is wrapped in a PdfThumbnail only to take its bitmap back out; the
                // wrapper itself is not kept.
                PdfThumbnail thumbnail = new PdfThumbnail(bitmap, false);

                ArrayList pageBitmaps = DateUtils.multipleBitmaps;
                if (pageBitmaps != null) {
                    pageBitmaps.add(thumbnail.getBitmap());
                }

            }
        }

        // This runs even when no PDF produced any pages, which leaves the shared list empty.
        createDocumentGroup();
    }

    /**
     * The group name is "Doc" followed by DateUtils.format with the pattern "_ddMMHHmmss": two
     * digits each for day, month, hour, minute and second. The name is fixed before showAd, and
     * the filters screen is opened only from its callback.
     */
    public final void createDocumentGroup() {
        final String groupName = "Doc" + DateUtils.format("_ddMMHHmmss");
        this.getStore().clickCount += 1;
        this.getStore().showAd(true, this, () -> openFilters(ActImportFiles.this, groupName));

    }

    /**
     * Glide loads the picked URI as a bitmap asynchronously. The target callback then makes that
     * bitmap the single shared page and starts the new group.
     */
    private final void loadImageFromIntent(Intent intent) {
        Uri data = intent.getData();

        Glide.with(this.getApplicationContext())
                .asBitmap()
                .load(data).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // The previous shared bitmap is recycled before being replaced, so no
                        // other holder may still draw it. Glide may hand back that same bitmap,
                        // which is kept.
                        if (DateUtils.currentBitmap != null && DateUtils.currentBitmap != bitmap) {
                            Bitmap previous = DateUtils.currentBitmap;
                            previous.recycle();
                            System.gc();
                        }

                        // Document scan mode is set before the filters screen opens.
                        DateUtils.scanMode = "Document";
                        DateUtils.currentBitmap = bitmap;
                        ArrayList pageBitmaps = DateUtils.multipleBitmaps;
                        if (pageBitmaps != null) {
                            // The list is cleared and then holds only this image, so a
                            // single-image import gives exactly one page.
                            pageBitmaps.clear();
                        }

                        pageBitmaps = DateUtils.multipleBitmaps;
                        if (pageBitmaps != null) {
                            Bitmap current = DateUtils.currentBitmap;
                            Intrinsics.checkNotNull(current);
                            pageBitmaps.add(current);
                        }
                        ActImportFiles.this.createDocumentGroup();
                    }
                });
    }

    /**
     * The extras tell ActFilters which group to create, in insert mode with multiple pages.
     * pendingAction is cleared after the activity is started.
     */
    private static final void openFilters(ActImportFiles activity, String groupName) {
        DateUtils.openMode = "Group";
        Intent intent = new Intent(activity, ActFilters.class);
        intent.putExtra("current_group", groupName);
        intent.putExtra("INSERT", "INSERT");
        intent.putExtra("SCANER_MODE", "MULTIPLE");
        activity.startActivity(intent);
        DateUtils.pendingAction = "";
    }

    /**
     * Uses GET_CONTENT for images under request code 100, which onActivityResult sends to
     * loadImageFromIntent.
     */
    private final void openImagePicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
    }

    // After the group is unlocked, routes to the tool chosen through the "ACTION" extra.
    public final void verifyAndRoute(final DBModel dbModel, final String groupName) {
        PinSetupDialog.PinDialogHelper authHelper = PinSetupDialog.PinDialogHelper;
        PinSetupDialog.SuccessListener callback = new PinSetupDialog.SuccessListener() {
            @Override
            public void onSuccess() {

                // A missing ACTION extra, or a value that matches none of the four actions, falls
                // back to the album. The default of 0 is used only when the extra is absent, and
                // that case is already sent to the album.
                if (getIntent().hasExtra("ACTION")) {
                    int action = getIntent().getIntExtra("ACTION", 0);
                    if (Integer.valueOf(action).equals(ActAllTools.Companion.getImportFilesAction())) {
                        ActImportFiles.onMergePicked(ActImportFiles.this, dbModel, groupName);
                    } else if (Integer.valueOf(action).equals(ActAllTools.Companion.getImportMultiAction())) {
                        ActImportFiles.onArrangePicked(ActImportFiles.this, dbModel, groupName);
                    } else if (Integer.valueOf(action).equals(ActAllTools.Companion.getImportScanAction())) {
                        ActImportFiles.onWatermarkPicked(ActImportFiles.this, dbModel, groupName);
                    } else if (Integer.valueOf(action).equals(ActAllTools.Companion.getImportPhotosAction())) {
                        ActImportFiles.onExtractTextPicked(ActImportFiles.this, dbModel, groupName);
                    } else {
                        ActImportFiles.onAlbumPicked(ActImportFiles.this, dbModel, groupName);
                    }

                } else {
                    ActImportFiles.onAlbumPicked(ActImportFiles.this, dbModel, groupName);
                }

            }
        };
        // The group's PIN and biometric setting must both be non-null, or checkNotNull throws
        // before the dialog shows.
        String pin = dbModel.getGroup_pin();
        Intrinsics.checkNotNull(pin);
        String biometric = dbModel.getBiometric();
        Intrinsics.checkNotNull(biometric);
        authHelper.showVerifyPinDialog(this, pin, biometric, callback);

    }

    /**
     * Works like openMergeFlow for the FINISH extra, then rebuilds ActAllTools' thumbnail list
     * from every selected PDF, including PDFs kept from earlier calls. For example, with FINISH, a
     * kept PDF of 2 pages plus this group's 3 pages gives 5 thumbnails.
     */
    private final void openArrangePhotos(DBModel model, String groupName) {
        String compactName = groupName.replace(" ", "");
        ActivityHelper helper = this.repository;
        ArrayList docs = helper.getGroupDocs(compactName);
        if (!this.getIntent().hasExtra("FINISH")) {
            ActAllTools.Companion.getSelectedPdfs().clear();
        }

        // Thumbnails are always cleared, even when the selection is kept, so the list is rebuilt
        // to match the whole selection.
        ActAllTools.Companion.getThumbnails().clear();
        PdfFile pdfFile = this.createPdfFromGroup(model, docs);
        if (pdfFile.getThumbnail().size() > 0) {
            ActAllTools.Companion.getSelectedPdfs().add(pdfFile);
            int pdfCount = ActAllTools.Companion.getSelectedPdfs().size();

            for (int i = 0; i < pdfCount; i++) {
                ArrayList<Bitmap> thumbNails = ((PdfFile) ActAllTools.Companion.getSelectedPdfs().get(i)).getThumbnail();
                int thumbnailCount = thumbNails.size();

                for (int j = 0; j < thumbnailCount; j++) {
                    Bitmap bitmap = thumbNails.get(j);
                    PdfThumbnail thumbnail = new PdfThumbnail(bitmap, false);
                    ActAllTools.Companion.getThumbnails().add(thumbnail);
                }
            }

            if (!this.getIntent().hasExtra("FINISH")) {
                Intent intent = new Intent(this, ArrangePhotosActivity.class);
                // "SINGLE_PDF" tells ArrangePhotosActivity which kind of selection it received.
                intent.putExtra("SELECTION", "SINGLE_PDF");
                this.startActivity(intent);
                this.finish();
            } else {
                this.setResult(RESULT_OK);
                this.finish();
            }
        } else {
            this.notifySomeNoPages(this);
        }

    }

    /**
     * Unlike the merge and arrange flows, this always resets both shared lists and ignores FINISH,
     * so the watermark screen gets only this group's pages.
     */
    private final void openWatermark(DBModel model, String groupName) {
        String compactName = groupName.replace(" ", "");
        ActivityHelper helper = this.repository;
        ArrayList docs = helper.getGroupDocs(compactName);
        ActAllTools.Companion.getSelectedPdfs().clear();
        ActAllTools.Companion.getThumbnails().clear();
        PdfFile pdfFile = this.createPdfFromGroup(model, docs);
        if (pdfFile.getThumbnail().size() > 0) {
            ActAllTools.Companion.getSelectedPdfs().add(pdfFile);
            int pdfCount = ActAllTools.Companion.getSelectedPdfs().size();

            for (int i = 0; i < pdfCount; i++) {
                ArrayList<Bitmap> thumbNails = ((PdfFile) ActAllTools.Companion.getSelectedPdfs().get(i)).getThumbnail();
                int thumbnailCount = thumbNails.size();

                for (int j = 0; j < thumbnailCount; j++) {
                    Bitmap bitmap = thumbNails.get(j);
                    PdfThumbnail thumbnail = new PdfThumbnail(bitmap, false);
                    ActAllTools.Companion.getThumbnails().add(thumbnail);
                }
            }

            this.startActivity(new Intent(this, ActWaterMarkList.class));
            this.finish();
        } else {
            this.notifySomeNoPages(this);
        }

    }

    /**
     * Fills the shared lists the same way as openWatermark, then starts the text-extraction
     * arrange screen and closes this one.
     */
    private final void openExtractText(DBModel model, String groupName) {
        String compactName = groupName.replace(" ", "");
        ActivityHelper helper = this.repository;
        ArrayList docs = helper.getGroupDocs(compactName);
        ActAllTools.Companion.getSelectedPdfs().clear();
        ActAllTools.Companion.getThumbnails().clear();
        PdfFile pdfFile = this.createPdfFromGroup(model, docs);
        if (pdfFile.getThumbnail().size() > 0) {
            ActAllTools.Companion.getSelectedPdfs().add(pdfFile);
            int pdfCount = ActAllTools.Companion.getSelectedPdfs().size();

            for (int i = 0; i < pdfCount; i++) {
                ArrayList<Bitmap> thumbNails = ((PdfFile) ActAllTools.Companion.getSelectedPdfs().get(i)).getThumbnail();
                int thumbnailCount = thumbNails.size();

                for (int j = 0; j < thumbnailCount; j++) {
                    Bitmap bitmap = thumbNails.get(j);
                    PdfThumbnail thumbnail = new PdfThumbnail(bitmap, false);
                    ActAllTools.Companion.getThumbnails().add(thumbnail);
                }
            }

            this.startActivity(new Intent(this, ArrangePhotosExtractTextActivity.class));
            this.finish();
        } else {
            this.notifySomeNoPages(this);
        }

    }

    /**
     * Static entry points used by the PIN success callback in verifyAndRoute; each forwards to the
     * matching private flow.
     */
    public static final void onAlbumPicked(ActImportFiles activity, DBModel model, String groupName) {
        activity.openAlbum(model, groupName);
    }

    public static final void onMergePicked(ActImportFiles activity, DBModel model, String groupName) {
        activity.openMergeFlow(model, groupName);
    }

    public static final void onArrangePicked(ActImportFiles activity, DBModel model, String groupName) {
        activity.openArrangePhotos(model, groupName);
    }

    public static final void onWatermarkPicked(ActImportFiles activity, DBModel model, String groupName) {
        activity.openWatermark(model, groupName);
    }

    public static final void onExtractTextPicked(ActImportFiles activity, DBModel model, String groupName) {
        activity.openExtractText(model, groupName);
    }
}
