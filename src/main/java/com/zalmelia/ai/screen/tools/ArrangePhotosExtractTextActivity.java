package com.zalmelia.ai.screen.tools;

import adapters.ThumbnailTextAdapter;

import ads.AdController;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmelia.ai.R;
import com.zalmelia.ai.data_models.PdfThumbnail;
import com.zalmelia.ai.screen.ActAllTools;
import com.zalmelia.ai.screen.ActBase;
import com.zalmelia.ai.screen.ActTextExtract;

import databinding.ArrangePhotosExtractTextBinding;

import kotlin.jvm.internal.Intrinsics;

import app.dialogs.DateUtils;

/**
 * Tapping a thumbnail hands its bitmap to ActTextExtract through DateUtils.currentBitmap, after an
 * ad. This screen shares its thumbnail list with ActAllTools.
 */
public final class ArrangePhotosExtractTextActivity extends ActBase {
   private ThumbnailTextAdapter adapter;
   private ArrangePhotosExtractTextBinding binding;

   private static final void onBackClicked(ArrangePhotosExtractTextActivity activity, View it) {
      activity.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ArrangePhotosExtractTextBinding inflated = ArrangePhotosExtractTextBinding.inflate(this.getLayoutInflater());
      this.binding = inflated;
      this.setContentView(inflated.getRoot());
      ArrangePhotosExtractTextBinding backBinding = this.binding;
      if (backBinding != null) {
         View backButton = backBinding.backButton;
         if (backButton != null) {
            backButton.setOnClickListener(view -> onBackClicked(this, view));
         }
      }

      ArrangePhotosExtractTextBinding layoutBinding = this.binding;
      if (layoutBinding != null) {
         RecyclerView recycler = layoutBinding.recyclerView;
         if (recycler != null) {
            // Two columns, vertical, not reversed.
            recycler.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
         }
      }

      this.adapter = new ThumbnailTextAdapter(this, ActAllTools.Companion.getThumbnails(), new ThumbnailTextAdapter.OnItemClickListener() {
         // Finishes this screen after starting the text screen, so Back does not return here. The
         // group name comes from a string resource.
         private void openTextExtract(ArrangePhotosExtractTextActivity activity) {
            Intent intent = new Intent(activity, ActTextExtract.class);
            intent.putExtra("group_name", activity.getString(R.string.txt_extracted_text));
            activity.startActivity(intent);
            activity.finish();
         }

         @Override
         public void onItemClick(int position) {
            // Free the previously chosen bitmap before replacing it
            Bitmap previous = DateUtils.currentBitmap;
            if (previous != null) {
               Boolean recycled;
               if (previous != null) {
                  recycled = previous.isRecycled();
               } else {
                  recycled = null;
               }

               // recycled cannot be null here, because previous was already checked for null.
               Intrinsics.checkNotNull(recycled);
               if (!recycled) {
                  Bitmap toRecycle = DateUtils.currentBitmap;
                  toRecycle.recycle();
                  System.gc();
               }
            }

            // The bitmap is set before the ad, so the text screen reads this tap's image. It is a
            // copy, so recycling it on a later tap leaves the thumbnail drawable. requestCount is
            // raised before showAd, and the text screen opens only from the ad callback.
            Bitmap chosen = ((PdfThumbnail)ActAllTools.Companion.getThumbnails().get(position)).getBitmap();
            DateUtils.currentBitmap = chosen.copy(chosen.getConfig(), true);
            ArrangePhotosExtractTextActivity.this.getStore().clickCount++;
            AdController store = ArrangePhotosExtractTextActivity.this.getStore();
            ArrangePhotosExtractTextActivity activity = ArrangePhotosExtractTextActivity.this;
            store.showAd(true, activity, () -> {openTextExtract(activity);});
         }
      });
      ArrangePhotosExtractTextBinding viewBinding = this.binding;
      RecyclerView adapterTarget;
      if (viewBinding != null) {
         adapterTarget = viewBinding.recyclerView;
      } else {
         adapterTarget = null;
      }

      adapterTarget.setAdapter(this.adapter);
   }
}
