package com.zendavel.qvideo.activity.upload;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Upload from the album: lets the user pick videos of the device's media library and opens the
 * upload settings with their paths ("srcUploadPathList"), passing on the launch extras (server,
 * folderPath, collection).
 */
public class VideoGalleryActivity extends AppCompatActivity {
    private static final int REQUEST_PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<String>();
        if (requestCode == REQUEST_PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++)
                    addPath(paths, clip.getItemAt(i).getUri());
            } else {
                addPath(paths, data.getData());
            }
        }
        if (paths.isEmpty()) {
            finish();
            return;
        }
        Intent intent = new Intent(this, VideoUploadSettingActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        intent.putStringArrayListExtra("srcUploadPathList", paths);
        startActivity(intent);
        finish();
    }

    /** The file path of a media library or file: uri. */
    private void addPath(ArrayList<String> paths, Uri uri) {
        if (uri == null)
            return;
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null)
            return;
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                paths.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
    }
}
