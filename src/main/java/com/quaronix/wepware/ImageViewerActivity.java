/*
 * Shows one image, from the IMAGE_PATH extra, in an ImageGallery fed by an ImageViewerAdapter,
 * with a close button that finishes the screen. The same mHandler goes to both the adapter and the
 * gallery, so either of them can post the show and hide messages that toggle the menu bar.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.quaronix.wepware.adapter.ImageViewerAdapter;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.ImageGallery;

/**
 * Shows the image at IMAGE_PATH full screen in a zoomable gallery. A single tap on the image hides
 * or shows the menu bar.
 */
public class ImageViewerActivity extends AppCompatActivity {
    private final String TAG = "ImageViewerActivity";
    private ImageGallery imageGallery;
    private ImageViewerAdapter imageAdapter;
    private ViewGroup mediaMenu;
    private MaterialButton closeButton;

    /**
     * Only the close button uses this listener; any other view is ignored.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == closeButton) {
                finish();
            }
        }
    };

    /**
     * The gallery sends 12 when its controls should show and 13 when they should hide.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AppConfig.HANDLER_SHOW_MEDIA_MENU:
                        mediaMenu.setVisibility(View.VISIBLE);
                        break;
                    case AppConfig.HANDLER_HIDE_MEDIA_MENU:
                        // INVISIBLE rather than GONE keeps the bar's layout space while it is
                        // hidden.
                        mediaMenu.setVisibility(View.INVISIBLE);
                        break;
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_image_viewer);

            imageGallery = findViewById(R.id.image_gallery);
            mediaMenu = findViewById(R.id.layout_media_menu);
            closeButton = findViewById(R.id.btn_close);
            closeButton.setOnClickListener(buttonClickListener);

            imageAdapter = new ImageViewerAdapter(this, mHandler);
            // The handler is set on the gallery before the adapter is attached and the image
            // loaded.
            imageGallery.mHandler = mHandler;
            imageGallery.setAdapter(imageAdapter);
            // The image is placed at position 0, the gallery's only item.
            imageAdapter.loadImage(0, getIntent().getStringExtra("IMAGE_PATH"));
        } catch (Exception e) {
        }
    }
}
