/*
 * Lets the user choose and order PDF files for merging from the shared list
 * ActAllTools.Companion.getSelectedPdfs(), shown in a two-column grid through PdfFileAdapter. Taps
 * go through the adapter's listener, which flips each PdfFile's selected flag, keeps selectedFiles
 * in tap order and refreshes the bottom selection bar. The merge or confirm button copies the
 * selected files' thumbnails into DateUtils.multipleBitmaps. createDocument then shows an ad whose
 * callback opens ActFilters and finishes this screen. An import comes back as an activity result
 * that redraws the grid from the shared list. onCreate must inflate the binding before bindViews
 * and the listeners read it.
 */
package com.zalmelia.ai.screen.tools;

import adapters.PdfFileAdapter;

import ads.AdController;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmelia.ai.R;
import com.zalmelia.ai.data_models.PdfFile;
import com.zalmelia.ai.screen.ActAllTools;
import com.zalmelia.ai.screen.ActBase;
import com.zalmelia.ai.screen.ActFilters;
import com.zalmelia.ai.screen.ActImportFiles;
import com.zalmelia.ai.screen.ActViewDocumentAlbum;

import databinding.ArrangeMergeFileBinding;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

import app.dialogs.DateUtils;

public final class ArrangeMergeFileActivity extends ActBase {
   private ProgressBar progressBar;
   private RecyclerView recyclerView;
   private PdfFileAdapter adapter;
   /**
    * Holds the same PdfFile objects as the shared list, in the order they were tapped. Removal
    * goes by object, so a stored entry does not depend on grid positions.
    */
   private final ArrayList selectedFiles = new ArrayList<>();
   private ArrangeMergeFileBinding binding;

   /**
    * Copies the grid and progress views out of the binding. It reads this.binding, so it only
    * works after onCreate has assigned the inflated layout.
    */
   private final void bindViews() {
      ArrangeMergeFileBinding viewBinding = this.binding;
      this.recyclerView = viewBinding.recyclerView;
      viewBinding = this.binding;
      this.progressBar = viewBinding.progressBar;
   }

   /**
    * Merging needs at least two selected files. Every thumbnail of each file is appended to
    * DateUtils.multipleBitmaps, following tap order rather than grid order. Files of 3 and 2 pages
    * tapped in that order give 5 entries, the first file's pages first.
    */
   private static final void onMergeClicked(ArrangeMergeFileActivity activity, View it) {
      // Counts tapped files, not files in the grid: with four files shown and one tapped, the
      // toast still appears.
      if (activity.selectedFiles.size() >= 2) {
         int fileCount = activity.selectedFiles.size();

         for(int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
            ArrayList thumbnails = ((PdfFile)activity.selectedFiles.get(fileIndex)).getThumbnail();
            int pageCount = thumbnails.size();

            for(int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
               // Read again on each page because it is a shared static. When it is null the pages
               // are skipped, but createDocument still runs.
               ArrayList pendingItems = DateUtils.multipleBitmaps;
               if (pendingItems != null) {
                  pendingItems.add(thumbnails.get(pageIndex));
               }
            }
         }

         activity.createDocument();
      } else {
         Context context = activity;
         String message = activity.getString(R.string.select_at_least_two);
         Toast.makeText(context, message, Toast.LENGTH_LONG).show();
      }

   }

   private static final void onBackClicked(ArrangeMergeFileActivity activity, View it) {
      activity.onBackPressed();
   }

   /**
    * The selection is reset in two places because the adapter draws each cell from the PdfFile
    * flag, while selectedFiles drives the bar and the merge. With the count now 0, the bar slides
    * down if it was showing.
    */
   private static final void onClearClicked(ArrangeMergeFileActivity activity, View view) {
      activity.selectedFiles.clear();
      activity.updateSelectionBar();
      int fileCount = ActAllTools.Companion.getSelectedPdfs().size();

      for(int index = 0; index < fileCount; ++index) {
         ((PdfFile)ActAllTools.Companion.getSelectedPdfs().get(index)).setSelected(false);
      }

      RecyclerView.Adapter currentAdapter = activity.adapter;
      if (currentAdapter != null) {
         // A full redraw, because any number of cells may have lost their selected state.
         currentAdapter.notifyDataSetChanged();
      }

   }

   /**
    * Going through performClick gives confirm exactly the merge button's two-file check and flow,
    * instead of a second copy of it.
    */
   private static final void onConfirmClicked(ArrangeMergeFileActivity activity, View view) {
      ArrangeMergeFileBinding viewBinding = activity.binding;
      if (viewBinding != null) {
         View mergeButton = viewBinding.mergeButton;
         if (mergeButton != null) {
            mergeButton.performClick();
         }
      }

   }

   private static final void onImportClicked(ArrangeMergeFileActivity activity, View it) {
      Intent intent = new Intent(activity, ActImportFiles.class);
      ActAllTools.Companion companion = ActAllTools.Companion;
      // The import action value doubles as the request code, which onActivityResult compares
      // against when the import screen returns.
      intent.putExtra("ACTION", companion.getImportFilesAction());
      intent.putExtra("FINISH", "YES");
      activity.startActivityForResult(intent, companion.getImportFilesAction());
   }

   /**
    * Reached from the ad callback. It passes the document name as current_group with fixed insert,
    * multiple-scan and download flags. It then finishes this screen so back does not return here,
    * and sets DateUtils.pendingAction to an empty string.
    */
   private final void openFilters(Ref.ObjectRef<String> groupName) {
      Intent intent = new Intent(this, ActFilters.class);
      intent.putExtra("current_group", (String)groupName.element);
      intent.putExtra("INSERT", "INSERT");
      intent.putExtra("SCANER_MODE", "MULTIPLE");
      intent.putExtra("SHOW_DOWNLOAD_PDF", "SHOW_DOWNLOAD_PDF");
      this.startActivity(intent);
      this.finish();
      DateUtils.pendingAction = "";
   }

   private final void updateSelectionBar() {
      ArrangeMergeFileBinding viewBinding = this.binding;
      TextView selectionText;
      if (viewBinding != null) {
         selectionText = viewBinding.selectionText;
         if (selectionText != null) {
            // The count text is set on every call, even when the bar's visibility stays the same.
            selectionText.setText(this.selectedFiles.size() + " selected");
         }
      }

      View selectionBar;
      if (this.selectedFiles.size() > 0) {
         viewBinding = this.binding;
         if (viewBinding != null) {
            selectionBar = viewBinding.selectionBar;
            // Returning early keeps the slide-up from replaying on every further selection.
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
         // With nothing selected, the bar slides down only if it is showing, so clearing an
         // already empty selection does not animate.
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
    * Picks the document name, counts the click for the ad controller, and defers opening
    * ActFilters to the ad callback.
    */
   public final void createDocument() {
      Ref.ObjectRef name = new Ref.ObjectRef();
      // In Group mode a new name is built from Doc plus DateUtils.format of the given pattern.
      // Otherwise the pages go into the group currently open in ActViewDocumentAlbum.
      if ("Group".equals(DateUtils.openMode)) {
         name.element = "Doc" + DateUtils.format("_ddMMHHmmss");
      } else {
         name.element = ActViewDocumentAlbum.getCurrentGroup();
      }

      AdController store = this.getStore();
      // Raised before showAd is called, so that call already sees this click in the count.
      store.clickCount = store.clickCount + 1;
      // The name sits in a Ref that the lambda reads when it runs. openFilters is reached only if
      // AdController invokes this callback.
      this.getStore().showAd(true, this, () -> {openFilters(name);});
   }

   public final PdfFileAdapter getAdapter() {
      return this.adapter;
   }

   public final ArrayList getSelectedFiles() {
      return this.selectedFiles;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // The adapter reads the shared list directly, so after an import the whole grid is
      // redrawn.
      if (requestCode == ActAllTools.Companion.getImportFilesAction() && resultCode == RESULT_OK) {
         RecyclerView.Adapter currentAdapter = this.adapter;
         if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ArrangeMergeFileBinding inflated = ArrangeMergeFileBinding.inflate(this.getLayoutInflater());
      this.binding = inflated;
      this.setContentView(inflated.getRoot());
      this.bindViews();
      // Emptied on each launch so a merge starts from no pages, since onMergeClicked only appends.
      ArrayList pendingItems = DateUtils.multipleBitmaps;
      if (pendingItems != null) {
         pendingItems.clear();
      }

      // The adapter is given the shared list itself, so removals here and additions from an import
      // show up after a notify call.
      this.adapter = new PdfFileAdapter(this, ActAllTools.Companion.getSelectedPdfs(), new PdfFileAdapter.OnItemActionListener() {
         @Override
         public void onToggle(int position) {
            // The PdfFile flag decides the direction. A selected file is unmarked and dropped from
            // selectedFiles; otherwise it is marked and appended at the end, which fixes its place
            // in the merge.
            if (((PdfFile)ActAllTools.Companion.getSelectedPdfs().get(position)).isSelected()) {
               ((PdfFile)ActAllTools.Companion.getSelectedPdfs().get(position)).setSelected(false);
               ArrangeMergeFileActivity.this.getSelectedFiles().remove(ActAllTools.Companion.getSelectedPdfs().get(position));
            } else {
               ((PdfFile)ActAllTools.Companion.getSelectedPdfs().get(position)).setSelected(true);
               ArrangeMergeFileActivity.this.getSelectedFiles().add(ActAllTools.Companion.getSelectedPdfs().get(position));
            }

            ArrangeMergeFileActivity.this.updateSelectionBar();
            RecyclerView.Adapter currentAdapter = ArrangeMergeFileActivity.this.getAdapter();
            if (currentAdapter != null) {
               // Only the tapped cell changed, so only it is redrawn.
               currentAdapter.notifyItemChanged(position);
            }

         }

         @Override
         public void onRemove(int position) {
            Context context;
            // A merge needs at least two files, so the last two cannot be removed
            if (ActAllTools.Companion.getSelectedPdfs().size() > 2) {
               // Dropped from selectedFiles first, while position still points at it. With 3
               // files, removing position 0 leaves 2, and any further removal shows the toast.
               ArrangeMergeFileActivity.this.getSelectedFiles().remove(ActAllTools.Companion.getSelectedPdfs().get(position));
               ActAllTools.Companion.getSelectedPdfs().remove(position);
               RecyclerView.Adapter currentAdapter = ArrangeMergeFileActivity.this.getAdapter();
               if (currentAdapter != null) {
                  // Every cell after the removed one moves up a position, so the whole grid is
                  // redrawn.
                  currentAdapter.notifyDataSetChanged();
               }

               // The removed file may have been selected, so the count and the bar are refreshed.
               ArrangeMergeFileActivity.this.updateSelectionBar();
            } else {
               context = ArrangeMergeFileActivity.this;
               Toast.makeText(context, context.getString(R.string.keep_at_least_two), Toast.LENGTH_SHORT).show();
            }

         }
      });
      RecyclerView recycler = this.recyclerView;
      // Two columns, vertical, not reversed.
      recycler.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
      ProgressBar progress = this.progressBar;
      // Hidden at once; no other code in this screen shows it.
      progress.setVisibility(View.GONE);
      RecyclerView adapterTarget = this.recyclerView;
      adapterTarget.setAdapter(this.adapter);
      ArrangeMergeFileBinding viewBinding = this.binding;
      View button;
      if (viewBinding != null) {
         button = viewBinding.mergeButton;
      } else {
         button = null;
      }

      // Each lambda captures this activity and passes it to a static handler as the first
      // argument.
      button.setOnClickListener(view -> onMergeClicked(this, view));
      viewBinding = this.binding;
      if (viewBinding != null) {
         button = viewBinding.backButton;
      } else {
         button = null;
      }

      button.setOnClickListener(view -> onBackClicked(this, view));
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
      viewBinding = this.binding;
      if (viewBinding != null) {
         button = viewBinding.importButton;
      } else {
         button = null;
      }

      button.setOnClickListener(view -> onImportClicked(this, view));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Adds the merge menu's items; the base call's result decides whether the menu is shown.
      this.getMenuInflater().inflate(R.menu.menu_merge, menu);
      return super.onCreateOptionsMenu(menu);
   }
}
