/*
 * Lets the user build one document from images in the shared list
 * ActAllTools.Companion.getThumbnails(), shown in a two-column grid through ThumbnailAdapter. The
 * SELECTION extra fixes the mode: SINGLE_PDF adds pages by importing through ActImportFiles, and
 * MULTIPLE_PHOTO picks images through the system chooser. Both results arrive in onActivityResult,
 * which refreshes the grid. Taps flip each PdfThumbnail's selected flag and keep selectedPhotos in
 * tap order, and the bottom bar follows the count. Merge or confirm copies the selected bitmaps
 * into DateUtils.multipleBitmaps. createDocument then shows an ad whose callback opens ActFilters
 * and finishes this screen.
 */
package com.zalmelia.ai.screen.tools;

import adapters.ThumbnailAdapter;

import ads.AdController;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmelia.ai.R;
import com.zalmelia.ai.data_models.PdfThumbnail;
import com.zalmelia.ai.screen.ActAllTools;
import com.zalmelia.ai.screen.ActBase;
import com.zalmelia.ai.screen.ActFilters;
import com.zalmelia.ai.screen.ActImportFiles;
import com.zalmelia.ai.screen.ActViewDocumentAlbum;

import databinding.ArrangePhotosBinding;

import java.io.IOException;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import utils.BitmapUtils;
import app.dialogs.DateUtils;

public final class ArrangePhotosActivity extends ActBase {
   /**
    * Set from the SELECTION extra in onCreate. Only SINGLE_PDF and MULTIPLE_PHOTO give the pick
    * button an effect.
    */
   private String selectionMode = "";
   /**
    * Thumbnails from the shared list in the order they were tapped; this order becomes the page
    * order of the document.
    */
   private ArrayList selectedPhotos = new ArrayList();
   private ThumbnailAdapter adapter;
   private ArrangePhotosBinding binding;

   /**
    * Same rule as the merge screen: the bar slides only when its visibility has to change.
    */
   private final void updateSelectionBar() {
      ArrangePhotosBinding viewBinding = this.binding;
      TextView selectionText;
      if (viewBinding != null) {
         selectionText = viewBinding.selectionText;
         if (selectionText != null) {
            selectionText.setText(this.selectedPhotos.size() + " selected");
         }
      }

      View selectionBar;
      if (this.selectedPhotos.size() > 0) {
         viewBinding = this.binding;
         if (viewBinding != null) {
            selectionBar = viewBinding.selectionBar;
            if (selectionBar != null && selectionBar.getVisibility() == View.VISIBLE) {
               return;
            }
         }

         viewBinding = this.binding;
         LinearLayout barToShow;
         if (viewBinding != null) {
            barToShow = viewBinding.selectionBar;
         } else {
            barToShow = null;
         }

         this.slideUpAnimation(barToShow);
      } else {
         viewBinding = this.binding;
         if (viewBinding != null) {
            selectionBar = viewBinding.selectionBar;
            if (selectionBar != null && selectionBar.getVisibility() == View.VISIBLE) {
               viewBinding = this.binding;
               LinearLayout barToHide;
               if (viewBinding != null) {
                  barToHide = viewBinding.selectionBar;
               } else {
                  barToHide = null;
               }

               this.slideDownAnimation(barToHide);
            }
         }
      }

   }

   /**
    * In SINGLE_PDF mode ActImportFiles is started with the multi-import action under request code
    * 1234, which onActivityResult matches. In MULTIPLE_PHOTO mode a GET_CONTENT chooser for any
    * image type allows several picks and returns under the pick-pictures request code. Any other
    * mode makes the click do nothing.
    */
   private static final void onPickClicked(ArrangePhotosActivity activity, View it) {
      if (activity.selectionMode.equals("SINGLE_PDF")) {
         Intent intent = new Intent(activity, ActImportFiles.class);
         intent.putExtra("ACTION", ActAllTools.Companion.getImportMultiAction());
         intent.putExtra("FINISH", "YES");
         activity.startActivityForResult(intent, 1234);
      } else if (activity.selectionMode.equals("MULTIPLE_PHOTO")) {
         Intent pickIntent = new Intent("android.intent.action.GET_CONTENT");
         pickIntent.setType("image/*");
         pickIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
         ActAllTools.Companion companion = ActAllTools.Companion;
         activity.startActivityForResult(Intent.createChooser(pickIntent, "Select Pictures"), companion.getPickPicturesRequest());
      }

   }

   private static final void onBackClicked(ArrangePhotosActivity activity, View it) {
      activity.onBackPressed();
   }

   /**
    * One selected photo is enough here, unlike the two files the merge screen requires.
    */
   private static final void onMergeClicked(ArrangePhotosActivity activity, View it) {
      if (activity.selectedPhotos.size() >= 1) {
         // Cleared first so the list holds only this press's bitmaps, even after an earlier press.
         // Tapping photo 3 and then photo 1 yields photo 3 followed by photo 1.
         ArrayList pendingItems = DateUtils.multipleBitmaps;
         if (pendingItems != null) {
            pendingItems.clear();
         }

         int photoCount = activity.selectedPhotos.size();

         for(int index = 0; index < photoCount; ++index) {
            ArrayList items = DateUtils.multipleBitmaps;
            // When the shared list is null nothing is added, but createDocument still runs.
            if (items != null) {
               items.add(((PdfThumbnail)activity.selectedPhotos.get(index)).getBitmap());
            }
         }

         activity.createDocument();
      } else {
         Context context = activity;
         String message = activity.getString(R.string.keep_at_least_one);
         Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Drops the selection and the selected flag of every thumbnail. The view argument is never
    * read, which lets onActivityResult pass null.
    */
   private static final void onClearClicked(ArrangePhotosActivity activity, View view) {
      activity.selectedPhotos.clear();
      activity.updateSelectionBar();
      int photoCount = ActAllTools.Companion.getThumbnails().size();

      for(int index = 0; index < photoCount; ++index) {
         ((PdfThumbnail)ActAllTools.Companion.getThumbnails().get(index)).setSelected(false);
      }

      RecyclerView.Adapter currentAdapter = activity.adapter;
      if (currentAdapter != null) {
         currentAdapter.notifyDataSetChanged();
      }

   }

   /**
    * performClick reuses the merge button's one-photo check and flow.
    */
   private static final void onConfirmClicked(ArrangePhotosActivity activity, View view) {
      ArrangePhotosBinding viewBinding = activity.binding;
      if (viewBinding != null) {
         View mergeButton = viewBinding.mergeButton;
         if (mergeButton != null) {
            mergeButton.performClick();
         }
      }

   }

   /**
    * Reached from the ad callback. It passes the document name as current_group with fixed insert,
    * multiple-scan and download flags, finishes this screen, and sets DateUtils.pendingAction to
    * an empty string.
    */
   private final void openFilters(Ref.ObjectRef groupName) {
      Intent intent = new Intent(this, ActFilters.class);
      intent.putExtra("current_group", (String)groupName.element);
      intent.putExtra("INSERT", "INSERT");
      intent.putExtra("SCANER_MODE", "MULTIPLE");
      intent.putExtra("SHOW_DOWNLOAD_PDF", "SHOW_DOWNLOAD_PDF");
      this.startActivity(intent);
      this.finish();
      DateUtils.pendingAction = "";
   }

   public final ThumbnailAdapter getAdapter() {
      return this.adapter;
   }

   public final ArrayList getSelectedPhotos() {
      return this.selectedPhotos;
   }

   /**
    * In Group mode the name is Doc plus DateUtils.format of the pattern; otherwise it is the group
    * open in ActViewDocumentAlbum. The click count is raised before showAd is called, and
    * ActFilters opens only if the controller invokes the callback.
    */
   public final void createDocument() {
      Ref.ObjectRef name = new Ref.ObjectRef();
      if ("Group".equals(DateUtils.openMode)) {
         name.element = "Doc" + DateUtils.format("_ddMMHHmmss");
      } else {
         name.element = ActViewDocumentAlbum.getCurrentGroup();
      }

      AdController store = this.getStore();
      store.clickCount = store.clickCount + 1;
      this.getStore().showAd(true, this, () -> {openFilters(name);});
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Result of ActImportFiles started in SINGLE_PDF mode
      if (requestCode == 1234 && resultCode == RESULT_OK) {
         // The old selection, the thumbnails' flags and the bar's count are dropped, and the whole
         // grid redrawn after an import.
         onClearClicked(this, null);
         RecyclerView.Adapter currentAdapter = this.adapter;
         if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
         }
      }

      ActAllTools.Companion companion = ActAllTools.Companion;
      // Checked separately from the import result. The picker result also needs data, because the
      // chosen URIs come from it.
      if (requestCode == companion.getPickPicturesRequest() && resultCode == RESULT_OK && data != null) {
         Uri uri;
         // Several picks arrive as ClipData, and a single pick may arrive only through getData, so
         // ClipData is tried first.
         if (data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            int itemCount = clipData.getItemCount();

            for(int index = 0; index < itemCount; ++index) {
               ClipData items = data.getClipData();
               uri = items.getItemAt(index).getUri();

               try {
                  // Each image is decoded through the content resolver, turned upright by
                  // BitmapUtils.fixOrientation, and appended unselected, so selectedPhotos and the
                  // bar stay as they were. With 3 picks and 5 thumbnails already present, the grid
                  // ends with 8 cells, the new ones last.
                  Bitmap bitmap = BitmapUtils.fixOrientation(this, MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri), uri);
                  Intrinsics.checkNotNull(bitmap);
                  PdfThumbnail thumbnail = new PdfThumbnail(bitmap, false);
                  ActAllTools.Companion.getThumbnails().add(thumbnail);
               } catch (IOException e) {
                  e.printStackTrace();
                  Unit unit = Unit.INSTANCE;
               }
            }

            // Logs the thumbnail count after the picks are added, at error level.
            Log.e("dssds", "" + ActAllTools.Companion.getThumbnails().size());
         } else if (data.getData() != null) {
            // Single-pick path: the same decode, orientation fix and unselected append as above.
            uri = data.getData();

            try {
               Bitmap bitmap = BitmapUtils.fixOrientation(this, MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri), uri);
               Intrinsics.checkNotNull(bitmap);
               PdfThumbnail thumbnail = new PdfThumbnail(bitmap, false);
               companion.getThumbnails().add(thumbnail);
            } catch (IOException e) {
               e.printStackTrace();
               Unit unit = Unit.INSTANCE;
            }
         }

         // One full redraw covers all the appended cells.
         RecyclerView.Adapter currentAdapter = this.adapter;
         if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ArrangePhotosBinding inflated = ArrangePhotosBinding.inflate(this.getLayoutInflater());
      this.binding = inflated;
      this.setContentView(inflated.getRoot());
      // The SELECTION extra is required: checkNotNull throws if the starting intent lacks it.
      String selection = this.getIntent().getStringExtra("SELECTION");
      Intrinsics.checkNotNull(selection);
      this.selectionMode = selection;
      ArrangePhotosBinding layoutBinding = this.binding;
      if (layoutBinding != null) {
         RecyclerView recycler = layoutBinding.recyclerView;
         if (recycler != null) {
            // Two columns, vertical, not reversed.
            recycler.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
         }
      }

      // The adapter is given the shared list itself, so both picks and removals show up after a
      // notify call.
      this.adapter = new ThumbnailAdapter(this, ActAllTools.Companion.getThumbnails(), new ThumbnailAdapter.OnItemActionListener() {
         @Override
         public void onToggle(int position) {
            // The PdfThumbnail flag decides the direction. A selected photo is unmarked and
            // dropped from selectedPhotos; otherwise it is marked and appended at the end, fixing
            // its page position.
            if (((PdfThumbnail)ActAllTools.Companion.getThumbnails().get(position)).isSelected()) {
               ((PdfThumbnail)ActAllTools.Companion.getThumbnails().get(position)).setSelected(false);
               ArrangePhotosActivity.this.getSelectedPhotos().remove(ActAllTools.Companion.getThumbnails().get(position));
            } else {
               ((PdfThumbnail)ActAllTools.Companion.getThumbnails().get(position)).setSelected(true);
               ArrangePhotosActivity.this.getSelectedPhotos().add(ActAllTools.Companion.getThumbnails().get(position));
            }

            ArrangePhotosActivity.this.updateSelectionBar();
            RecyclerView.Adapter currentAdapter = ArrangePhotosActivity.this.getAdapter();
            if (currentAdapter != null) {
               // Only the tapped cell changed, so only it is redrawn.
               currentAdapter.notifyItemChanged(position);
            }

         }

         @Override
         public void onRemove(int position) {
            Context context;
            // The last remaining photo cannot be removed
            if (ActAllTools.Companion.getThumbnails().size() > 1) {
               // Dropped from selectedPhotos first, while position still points at it. With 2
               // photos one can be removed; with 1 left the toast shows.
               ArrangePhotosActivity.this.getSelectedPhotos().remove(ActAllTools.Companion.getThumbnails().get(position));
               ActAllTools.Companion.getThumbnails().remove(position);
               RecyclerView.Adapter currentAdapter = ArrangePhotosActivity.this.getAdapter();
               if (currentAdapter != null) {
                  // Cells after the removed one move up a position, so the whole grid is redrawn,
                  // and the bar is then refreshed in case the photo was selected.
                  currentAdapter.notifyDataSetChanged();
               }

               ArrangePhotosActivity.this.updateSelectionBar();
            } else {
               context = ArrangePhotosActivity.this;
               Toast.makeText(context, context.getString(R.string.keep_at_least_one), Toast.LENGTH_SHORT).show();
            }

         }
      });
      ArrangePhotosBinding viewBinding = this.binding;
      RecyclerView adapterTarget;
      if (viewBinding != null) {
         adapterTarget = viewBinding.recyclerView;
      } else {
         adapterTarget = null;
      }

      adapterTarget.setAdapter(this.adapter);
      viewBinding = this.binding;
      View button;
      if (viewBinding != null) {
         // Pick and back are wired only when the binding holds them; merge, clear and confirm are
         // wired without that check.
         button = viewBinding.pickButton;
         if (button != null) {
            button.setOnClickListener(view -> onPickClicked(this, view));
         }
      }

      viewBinding = this.binding;
      if (viewBinding != null) {
         button = viewBinding.backButton;
         if (button != null) {
            button.setOnClickListener(view -> onBackClicked(this, view));
         }
      }

      viewBinding = this.binding;
      if (viewBinding != null) {
         button = viewBinding.mergeButton;
      } else {
         button = null;
      }

      button.setOnClickListener(view -> onMergeClicked(this, view));
      viewBinding = this.binding;
      if (viewBinding != null) {
         button = viewBinding.clearButton;
      } else {
         button = null;
      }

      button.setOnClickListener(view -> onClearClicked(this, view));
      viewBinding = this.binding;
      if (viewBinding != null) {
         button = viewBinding.confirmButton;
      } else {
         button = null;
      }

      button.setOnClickListener(view -> onConfirmClicked(this, view));
   }

   public interface PostAction {
      void perform();
   }
}
