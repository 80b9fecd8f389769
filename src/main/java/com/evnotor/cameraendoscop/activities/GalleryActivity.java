/*
 * Lists the photos or videos returned by MediaStoreHelper in a three-column grid, switching
 * between them with a tab bar whose position drives showVid. Each load() builds a fresh
 * GalleryAdapter over the new URI list, or shows the empty view instead. load() runs on creation,
 * on each tab change and on every onResume, so items added or removed elsewhere appear when the
 * user returns. A tap hands the item to an external viewer, and a long press asks to delete it
 * through the ContentResolver.
 */
package com.evnotor.cameraendoscop.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotor.cameraendoscop.R;
import com.evnotor.cameraendoscop.adapters.GalleryAdapter;
import com.evnotor.cameraendoscop.utils.MediaStoreHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {

    private RecyclerView rv;
    private LinearLayout layoutEmpty;
    private boolean showVid;
    /**
     * Holds the list last shown by load(); confirmDelete removes entries from it by position, so
     * the position it receives must index this list.
     */
    private List<Uri> currentUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        rv = findViewById(R.id.recyclerView);
        layoutEmpty = findViewById(R.id.layoutEmpty);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        rv.setLayoutManager(new GridLayoutManager(this, 3));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.gallery_tab_photos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.gallery_tab_videos));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is photos and tab 1 is videos, matching the order in which the tabs were
                // added above.
                showVid = tab.getPosition() == 1;
                load();
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
        load();
    }

    private void load() {
        currentUris = showVid ? MediaStoreHelper.getSavedVideos(this)
                              : MediaStoreHelper.getSavedImages(this);

        if (currentUris.isEmpty()) {
            rv.setVisibility(View.GONE);
            layoutEmpty.setVisibility(View.VISIBLE);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        layoutEmpty.setVisibility(View.GONE);

        GalleryAdapter adapter = new GalleryAdapter(this, currentUris, showVid);
        adapter.setOnClick((uri, pos) -> openUri(uri));
        adapter.setOnLongClick((uri, pos) -> confirmDelete(uri, pos));
        rv.setAdapter(adapter);
    }

    private void openUri(Uri uri) {
        // The viewer is another app, so read access to this URI is granted with the intent; if
        // starting it throws, for example because no app handles the type, a toast is shown
        // instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type follows the current tab rather than the file itself, so every item in
            // the video tab is sent as video/mp4 and every item in the photo tab as image/jpeg.
            intent.setDataAndType(uri, showVid ? "video/mp4" : "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Cannot open", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmDelete(Uri uri, int pos) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage(showVid ? "Delete this video?" : "Delete this photo?")
                .setPositiveButton("Delete", (d, w) -> {
                    try {
                        // If the delete throws, the list and grid updates below are skipped and
                        // only the error toast appears.
                        getContentResolver().delete(uri, null, null);
                        currentUris.remove(pos);
                        if (rv.getAdapter() != null) {
                            rv.getAdapter().notifyItemRemoved(pos);
                            rv.getAdapter().notifyItemRangeChanged(pos, currentUris.size());
                        }
                        // Deleting the last item switches to the empty view without a full reload.
                        if (currentUris.isEmpty()) {
                            rv.setVisibility(View.GONE);
                            layoutEmpty.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(this, "Cannot delete: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onResume() { super.onResume(); load(); }
}
