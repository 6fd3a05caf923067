/*
 * Shows a title-less confirmation popup for stopping an upload. On confirm, if MainActivity is
 * running, it receives a STOP_UPLOADING extra with the value VIDEO. If it is not running, the
 * upload service is stopped directly. Either button then closes the popup.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quaronix.wepware.util.CommonUtil;

public class StopUploadActivity extends AppCompatActivity {

    private final String tag = StopUploadActivity.class.getSimpleName();
    private Context context;
    private Handler handler;

    private Button confirmButton;
    private Button cancelButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v == confirmButton) {
                    // isClassRunning is given the suffix .MainActivity. When that check fails, the
                    // service is stopped from here instead of through the main screen.
                    if (CommonUtil.isClassRunning(context, ".MainActivity")) {
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP delivers the intent to the existing
                        // MainActivity and closes any activities above it, rather than creating a
                        // new instance.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("STOP_UPLOADING", "VIDEO");
                        startActivity(intent);
                    } else {
                        AppNavigator.stopUploadService(context);
                    }
                } else if (v == cancelButton) {
                    // Cancel only closes the popup.
                }
                // Runs after either button, so the popup closes unless an exception is thrown
                // first.
                finish();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to be called before setContentView, because the platform
            // throws if it runs after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_stop_upload);
            context = this;
            // The handler is created on the main thread during onCreate.
            handler = new Handler();

            confirmButton = findViewById(R.id.btn_popup_stop_upload_confirm);
            cancelButton = findViewById(R.id.btn_popup_stop_upload_cancel);
            confirmButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        } catch (Exception e) {
        }
    }
}
