// Stands in for the PDF SDK's com.soldebex.pdf.controls.DocumentActivity: the document viewer.
// Without the SDK's native PDF library it renders no page; it shows which document it was given
// (its file name and Uri).
package com.soldebex.pdf.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.pdf.config.ViewerConfig;

public class DocumentActivity extends AppCompatActivity {

    /**
     * config is ignored; the SDK's viewer applies it.
     */
    public static void openDocument(Context context, Uri fileUri, ViewerConfig config) {
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.setData(fileUri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        TextView view = new TextView(this);
        view.setText(uri.getLastPathSegment() + "\n" + uri);
        setContentView(view);
    }
}
