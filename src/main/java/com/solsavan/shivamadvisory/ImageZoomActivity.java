/*
 * Loads the image at the URL that the starting intent carries into the screen's single image view,
 * using Picasso.
 */
package com.solsavan.shivamadvisory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image of an image notification on its own screen. The image URL arrives in the
 * "image_url" extra.
 */
public class ImageZoomActivity extends AppCompatActivity {

    //region Variables
    ImageView mImageView;
    //endregion

    //region Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        mImageView = findViewById(R.id.imgZoom);
        // Picasso fetches the image off the main thread and sets it into the view once it has
        // loaded, so the drawable is not there right after onCreate.
        Picasso.with(this).load(getIntent().getStringExtra("image_url")).into(mImageView);
    }
    //endregion
}
