/*
 * Popup opened from a push notification that shows the title and message passed in the "GCM_TITLE"
 * and "GCM_MESSAGE" extras. Confirm forwards every extra of the launching intent to the main
 * screen if that screen is running, or to the splash screen if it is not. Close, confirm and the
 * back key each end the popup.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.util.CommonUtil;

public class GCMActivity extends AppCompatActivity {

    private final String TAG = "GCMActivity";
    private Context context;
    private Intent launchIntent;

    private CustomTextView titleText;
    private CustomTextView messageText;
    private Button confirmButton;
    private Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Must come before setContentView, because Android rejects window features requested
            // after the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_gcm);
            this.context = this;

            titleText = findViewById(R.id.popup_gcm_title);
            messageText = findViewById(R.id.popup_gcm_message);
            confirmButton = findViewById(R.id.btn_popup_gcm_confirm);
            closeButton = findViewById(R.id.btn_popup_gcm_close);
            confirmButton.setOnClickListener(clickListener);
            closeButton.setOnClickListener(clickListener);

            launchIntent = getIntent();
            String title = launchIntent.getStringExtra("GCM_TITLE");
            String message = launchIntent.getStringExtra("GCM_MESSAGE");
            titleText.setText(title);
            messageText.setText(message);
        }catch(Exception e){
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup and consumes the key, so the default back handling is skipped.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            try{
                finish();
                return true;
            } catch (Exception e) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Initialised with the instance, before onCreate runs, so it is non-null when onCreate
     * attaches it to both buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v == confirmButton) {
                    // MainActivity가 실행 중이면 MainActivity로, 아니면 스플래시 화면으로 전환
                    Intent intent;
                    if (CommonUtil.isClassRunning(context, ".MainActivity")) {
                        intent = new Intent(context, MainActivity.class);
                    } else {
                        intent = new Intent(context, SplashActivity.class);
                    }
                    // CLEAR_TOP combined with SINGLE_TOP brings an existing instance forward and
                    // clears the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Copies the launch extras, so the target receives the push fields along with
                    // GCM_TITLE and GCM_MESSAGE.
                    intent.putExtras(launchIntent);
                    startActivity(intent);

                } else if (v == closeButton) {

                }
                // Runs for both buttons, so close only dismisses the popup.
                finish();
            }catch(Exception e){
            }
        }
    };
}
