package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.quaronix.wepware.model.Folder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.Grab;

public class NewGrabTest extends CreateTestCase {

    private static Activity main() throws Exception {
        return AppDriver.launch(new Intent(context(), MainActivity.class));
    }

    /** Taps Upload on the main screen and the item of the menu it shows. */
    private static void upload(Activity main, int item) {
        main.findViewById(R.id.btn_upload).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, item);
        AppDriver.idle();
    }

    /** Picks the folder of this name on the edit screen, once its folders are loaded. */
    private static void pickFolder(Activity edit, String name) {
        Spinner spinner = edit.findViewById(R.id.folder_spinner);
        assertTrue(AppDriver.waitUntil(() -> spinner.getCount() > 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Folder) spinner.getItemAtPosition(i)).mName.equals(name)) spinner.setSelection(i);
        }
        AppDriver.idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedIntoTheFolderPicked() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(capture, camera);

        Activity main = main();
        upload(main, 0);
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo to the file the content Uri names.
        assertEquals("content://com.quaronix.wepware.fileprovider/pictures/" + output.getLastPathSegment(), output.toString());
        photo(new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), 64, 48);
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);

        Activity edit = AppDriver.follow();
        assertTrue(AppDriver.texts(edit).contains(edit.getString(R.string.label_grab_edit_new_title)));
        pickFolder(edit, "Work");
        type(edit, R.id.memo_item_title, "Beach");
        type(edit, R.id.memo_item_description, "Sunset at the beach");
        edit.findViewById(R.id.radio_privacy_public).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        assertTrue(runNextService() != null);
        assertTrue(AppDriver.waitUntil(() -> !server.store().grabs.isEmpty() && notified.contains(context().getString(R.string.msg_info_upload_succeess))));
        Grab grab = server.store().grabs.get(0);
        assertEquals(work, grab.folder);
        assertEquals("Beach", grab.title);
        assertEquals("Sunset at the beach", grab.description);
        assertEquals(1, grab.isOpen);
        assertEquals(64, grab.x2);
        assertEquals(48, grab.y2);
        assertTrue(grab.imgRaw.startsWith(server.url() + "/files/"));
        assertEquals(context().getString(R.string.msg_info_upload_in_progress), notified.get(0));
    }
}
