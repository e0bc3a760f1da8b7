/*
 * Shows the document groups in a one-column list, and once a group's PIN check passes, loads that
 * group's documents on a background task and opens the first one in ActViewDocument with the
 * "CS_SIGN" extra. The list is rebuilt from the repository on every onResume, keeping only groups
 * that are not excluded by name and have a non-empty first image. The sign button counts a click
 * on the shared store and starts the import screen from the callback it hands to showAd. onCreate
 * must run before onResume, because it creates the repository that setupRecycler reads. State
 * moves between steps through fields: authenticateAndOpen stores the chosen group name, which the
 * task reads on its worker thread, and the decoded bitmap and open mode go through static
 * DateUtils fields.
 */
package com.zalmelia.ai.screen;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SignGroupAdapter;
import app.dialogs.ActivityHelper;
import app.dialogs.PinSetupDialog;
import app.dialogs.DateUtils;

import com.zalmelia.ai.data_models.DBModel;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import databinding.ActCsSignBinding;
import ads.AppState;

public final class ActCsSign extends ActBase {
    private ActCsSignBinding binding;
    private DBModel activeModel;
    private ActivityHelper repository;
    /**
     * Raw list of DBModel rows; replaced with a freshly filtered list on each setupRecycler call.
     */
    private ArrayList groups = new ArrayList();
    private SignGroupAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Set by the PIN success callback before LoadGroupDocTask starts; the task uses it both as the
     * lookup key and as an intent extra.
     */
    private String groupName = "";

    /**
     * Builds a new adapter and layout manager on every call, with a span count of 1, which gives a
     * single column. It needs the repository that onCreate creates.
     */
    private final void setupRecycler() {
        ActivityHelper helper = this.repository;
        this.groups = this.filterGroups(helper.getAllGroups());
        this.adapter = new SignGroupAdapter(this, this.groups);
        this.layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        ActCsSignBinding currentBinding = this.binding;
        RecyclerView recyclerView;
        if (currentBinding != null) {
            recyclerView = currentBinding.recyclerView;
            if (recyclerView != null) {
                recyclerView.setLayoutManager(this.layoutManager);
            }
        }

        currentBinding = this.binding;
        if (currentBinding != null) {
            recyclerView = currentBinding.recyclerView;
            if (recyclerView != null) {
                recyclerView.setAdapter(this.adapter);
            }
        }

    }

    // Keeps groups that are not excluded by name and that have a first image.
    private final ArrayList filterGroups(ArrayList list) {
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

            // excluded stays null only when the model or its name is null, so such a row makes
            // checkNotNull throw instead of being skipped. The exclusion test is a substring match
            // on the name.
            Intrinsics.checkNotNull(excluded);
            if (!excluded && model.getGroup_first_img() != null) {
                CharSequence firstImage = model.getGroup_first_img();
                // An empty first-image string is dropped just like a null one.
                if (!(firstImage.length() == 0)) {
                    filtered.add(list.get(index));
                }
            }
        }

        return filtered;
    }

    /**
     * Shows the verify dialog with the group's PIN and biometric setting, both of which must be
     * non-null. Only a successful check stores the name and starts the document load.
     */
    public final void authenticateAndOpen(DBModel dbModel, String name) {
        PinSetupDialog.PinDialogHelper authHelper = PinSetupDialog.PinDialogHelper;
        PinSetupDialog.SuccessListener callback = new PinSetupDialog.SuccessListener() {
            @Override
            public void onSuccess() {
                String selectedName = name;
                Intrinsics.checkNotNull(selectedName);
                ActCsSign.this.setGroupName(selectedName);
                (new ActCsSign.LoadGroupDocTask()).execute(new String[0]);
            }
        };
        String pin = dbModel.getGroup_pin();
        Intrinsics.checkNotNull(pin);
        String biometric = dbModel.getBiometric();
        Intrinsics.checkNotNull(biometric);
        authHelper.showVerifyPinDialog(this, pin, biometric, callback);
    }

    public final ActivityHelper getRepository() {
        return this.repository;
    }

    public final String getGroupName() {
        return this.groupName;
    }

    public final void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActCsSignBinding currentBinding;
        currentBinding = ActCsSignBinding.inflate(this.getLayoutInflater());
        this.binding = currentBinding;
        this.setContentView(currentBinding.getRoot());
        // The selected group is read from ActMain's static companion, not from the intent.
        this.activeModel = ActMain.Companion.getSelectedGroup();
        // The repository is created here; setupRecycler in onResume depends on it being set.
        this.repository = new ActivityHelper(this);
        currentBinding = this.binding;
        if (currentBinding != null && currentBinding.backButton != null) {
            currentBinding.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ActCsSign.this.onBackPressed();
                }
            });
        }

        currentBinding = this.binding;
        if (currentBinding != null && currentBinding.signButton != null) {
            currentBinding.signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The click is counted before showAd is called, and the import screen is
                    // started only from the callback handed to showAd.
                    ActCsSign.this.getStore().clickCount += 1;
                    ActCsSign.this.getStore().showAd(true, ActCsSign.this,
                            () -> startImportFiles(ActCsSign.this));
                }
            });
        }
    }

    private static final void startImportFiles(ActCsSign activity) {
        Intent intent = new Intent(activity, ActImportFiles.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.isActive = true;
        // Rebuilding on every resume makes groups added or changed on other screens appear when
        // the user returns.
        this.setupRecycler();
    }

    // Loads the documents of the chosen group and opens the first one.
    public final class LoadGroupDocTask extends AsyncTask {
        /**
         * Reused across runs and cleared at the start of each load.
         */
        private ArrayList results = new ArrayList();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread through doInBackground. All spaces are stripped from the group
         * name to form the lookup key, e.g. "My Group" becomes "MyGroup". It always returns null;
         * the documents are passed on through the results field.
         */
        protected String loadMatchingDocs(String... strArr) {
            this.results.clear();
            ArrayList found = this.results;
            ActivityHelper helper = ActCsSign.this.getRepository();
            Intrinsics.checkNotNull(helper);
            String compactName = ActCsSign.this.getGroupName().replace(" ", "");
            found.addAll(helper.getGroupDocs(compactName));
            return null;
        }

        public final ArrayList getResults() {
            return this.results;
        }

        /**
         * Called from onPostExecute on the main thread. If the group has no documents, nothing
         * opens.
         */
        public void onResultReady(String result) {
            super.onPostExecute(result);
            if (this.results.size() > 0) {
                final ActCsSign activity = ActCsSign.this;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decodes the first document's image file as ARGB_8888 into the shared
                        // DateUtils.currentBitmap. If the file cannot be read, the IOException is
                        // printed and the viewer still opens, with whatever currentBitmap already
                        // held.
                        try (FileInputStream stream = new FileInputStream(((DBModel) ActCsSign.LoadGroupDocTask.this.getResults()
                                .get(0)).getGroup_doc_img())) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            DateUtils.currentBitmap = BitmapFactory.decodeStream(stream, null, options);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Set before the activity starts so that the viewer can read it.
                        DateUtils.openMode = "GroupItem";
                        Intent intent = new Intent(activity, ActViewDocument.class);
                        intent.putExtra("edit_doc_group_name", activity.getGroupName());
                        intent.putExtra("current_doc_name", ((DBModel) ActCsSign.LoadGroupDocTask.this.getResults()
                                .get(0)).getGroup_doc_name());
                        // Position 0 matches the document whose image was just decoded.
                        intent.putExtra("position", 0);
                        intent.putExtra("CS_SIGN", "CS_SIGN");
                        activity.startActivity(intent);
                    }
                });
            }

        }

        @Override
        public Object doInBackground(Object[] params) {
            return loadMatchingDocs((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onResultReady((String) result);
        }
    }
}
