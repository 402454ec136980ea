/*
 * Shows one picture full screen from the "savePath" extra, loaded by Glide, over white when the
 * "key_style_type" extra is "WHITE" and over black otherwise; a tap on the picture closes the
 * screen.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.editor.R;

/**
 * Shows a saved picture on the whole screen; a tap goes back.
 */
public class ZoomImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        ImageView imageView = findViewById(R.id.zoom_image);
        // The constant comes first in the equals, so a missing style extra (null) does not throw;
        // it falls through to black.
        imageView.setBackgroundColor("WHITE".equals(getIntent().getStringExtra("key_style_type")) ? Color.WHITE : Color.BLACK);
        String savePath = getIntent().getStringExtra("savePath");
        // Without a path nothing is loaded, and the view shows only its background colour.
        if (savePath != null) {
            Glide.with(this).load(Uri.parse(savePath)).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
