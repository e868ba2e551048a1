/*
 * Asks for the image read permission that fits the Android version, then lists image files from
 * MediaStore in a grid of thumbnails. Tapping a cell returns that file's path and closes the
 * screen. loadImages fills paths and the adapter together, so grid positions map straight to
 * paths.
 */
package com.renvatro.android.smartpanicsNG.features.common.gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks an image of the device, newest first; returns RESULT_OK with extra PATH, the image's
 * absolute path.
 */
public class GalleryActivity extends RenvaTroActivity {

    public static final String PATH = "PATH";
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static final int PERMISSION_REQUEST = 1;

    private final List<String> paths = new ArrayList<>();
    private GridView gridView;
    private TextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findAndInitViews();
        // From Android 13 (API 33), READ_MEDIA_IMAGES takes the place of READ_EXTERNAL_STORAGE for
        // images.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
        }
    }

    @Override
    protected void findAndInitViews() {
        textEmpty = findViewById(R.id.text_empty);
        gridView = findViewById(R.id.grid_images);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes paths directly, because the adapter is backed by that same
                // list.
                data.putExtra(PATH, paths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            loadImages();
        }
    }

    private void loadImages() {
        paths.clear();
        // Only the DATA column (the file path) is read, newest DATE_ADDED first. No selection is
        // given, so every image MediaStore lists is considered.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or whose file is gone are left out, so each listed path
                // existed when the list was built.
                if (path != null && new File(path).exists()) paths.add(path);
            }
            cursor.close();
        }
        // Shown only when no image passed the filter.
        textEmpty.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        // ArrayAdapter never inflates resource 0 here, because getView is overridden; the backing
        // list is paths itself.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused; otherwise item_gallery_image, whose root must be an
                // ImageView, is inflated.
                ImageView image = convertView != null ? (ImageView) convertView
                        : (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
                // Decodes each image to 240×240 and crops the centre, so large photos are not
                // loaded at full size into each cell.
                Picasso.with(GalleryActivity.this).load(new File(getItem(position))).resize(240, 240).centerCrop().into(image);
                return image;
            }
        });
    }
}
