/*
 * Pages through the images returned by QrCodeScannerActivity.queryImages, starting at the position
 * passed in item_pos. The scan button returns the content URI of the current page's image to the
 * caller and closes. onDestroy releases the cursor the adapter pages over.
 */
package com.evnoren.syna.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evnoren.syna.R;

import adapter.CursorPagerAdapter;
import app.servers.MediaImageFragment;

/**
 * Pages through the gallery from "item_pos"; the scan button returns the shown image's URI.
 */
public class ImageViewerActivity extends ThemedAdActivity {
    public ViewPager pager;
    public CursorPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        pager = findViewById(R.id.image_pager);
        ViewCompat.setTransitionName(pager, "detail:header:image");
        pagerAdapter = new CursorPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pagerAdapter.cursor = QrCodeScannerActivity.queryImages(this);
        pager.setAdapter(pagerAdapter);
        // Jumps straight to the page without animation; a missing extra opens the first image.
        pager.setCurrentItem(getIntent().getIntExtra("item_pos", 0), false);
        findViewById(R.id.image_scan).setOnClickListener(v -> {
            MediaImageFragment fragment = pagerAdapter.currentFragment;
            // No result is set while no page is current or its fragment's item id is -1.
            if (fragment == null || fragment.itemId == -1) return;
            setResult(RESULT_OK, new Intent().setData(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fragment.itemId)));
            finish();
        });
    }

    @Override
    public void onDestroy() {
        Cursor cursor = pagerAdapter.cursor;
        // The adapter's field is cleared before the cursor is closed, so the adapter never holds a
        // closed cursor.
        pagerAdapter.cursor = null;
        if (cursor != null) cursor.close();
        super.onDestroy();
    }
}
