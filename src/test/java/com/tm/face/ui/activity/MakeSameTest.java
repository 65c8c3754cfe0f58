/*
 * Tests the path from a template to a finished face-swap video. faceSelect walks from home through
 * the preview to the face select screen, and addPhoto fakes the photo picker's result with a temp
 * file. The preview field keeps the preview screen, so tests can check it and later send it a
 * result. The flow branches on AppConfig.userInfo: tests that clear it reach upload and polling,
 * while the known non-VIP user from home() is sent to the pay screen.
 */
package com.tm.face.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.tm.face.AppTest;
import com.tm.face.R;
import com.tm.face.root.AppConfig;
import com.tm.face.utils.Save;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MakeSameTest extends AppTest {
    /**
     * Set by faceSelect and stays null in tests that open FaceSelectActivity directly.
     */
    private PreviewVideoActivity preview;
    /**
     * addPhoto writes these bytes into each picked photo, and aFailedJobClosesTheDialogAndSaysSo
     * swaps in other bytes so the stub's job fails.
     */
    private byte[] photoBytes = {(byte) 0xFF, (byte) 0xD8, 3};

    /** Home, a tap on the tab's template at position, its preview, then "做同款". */
    private FaceSelectActivity faceSelect(int position) {
        MainActivity main = home();
        RecyclerView list = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.source_list);
        // The test waits for items, then idles so view holders exist before one is tapped.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        idle();
        click(list.findViewHolderForAdapterPosition(position).itemView);
        preview = next(main, PreviewVideoActivity.class);
        click(preview.findViewById(R.id.make_btn));
        // Robolectric only records the started intent, so the face select screen is built from it
        // by hand.
        ShadowActivity.IntentForResult started = started(preview);
        return open(FaceSelectActivity.class, started.intent);
    }

    /** The add tile, the dialog's choice, and the photo the picker hands back. */
    private void addPhoto(FaceSelectActivity face, String choice) throws Exception {
        Thread.sleep(800); // PictureSelector opens once in 800 ms (real time)
        File photo = File.createTempFile("face", ".jpg");
        Files.write(photo.toPath(), photoBytes);
        // Position 0 is the add tile, and choose() picks the given option in the dialog it opens.
        click(((RecyclerView) face.findViewById(R.id.select_photo_list)).findViewHolderForAdapterPosition(0).itemView);
        choose(choice);
        ShadowActivity.IntentForResult picker = started(face);
        // The picker must be started for result with request code 188, and the faked result is
        // sent back under that intent.
        assertEquals(188, picker.requestCode);
        LocalMedia media = new LocalMedia();
        // The result carries one LocalMedia whose cut path is the temp file, delivered as
        // RESULT_OK under the picker's selection extra.
        media.setCutPath(photo.getPath());
        media.setMimeType("image/jpeg");
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        shadowOf(face).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
    }

    @Test
    public void aPickedPhotoBecomesAFaceSwapVideo() throws Exception {
        FaceSelectActivity face = faceSelect(1);
        assertEquals("热门", ((TextView) preview.findViewById(R.id.title)).getText());
        assertEquals("阿杰", ((TextView) preview.findViewById(R.id.user_name)).getText());
        // Clearing userInfo sends the photo to upload instead of the pay gate that a known non-VIP
        // user hits.
        AppConfig.userInfo = null;
        addPhoto(face, "select");
        // One photo is saved, and the list shows the add tile plus that photo, 2 items in all.
        assertEquals(1, Save.instance.getSet("select_face_img", null).size());
        assertEquals(2, ((RecyclerView) face.findViewById(R.id.select_photo_list)).getAdapter().getItemCount());
        // The loading dialog stays up through upload and polling and closes when the result screen
        // is started for result.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(face).peekNextStartedActivityForResult() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowActivity.IntentForResult done = started(face);
        assertTrue(done.intent.getStringExtra("video_url").endsWith("files/video_102.mp4"));
        // An id starting with "job" shows the result screen got the stub's job id, not the
        // template id.
        assertTrue(done.intent.getStringExtra("id").startsWith("job"));

        // Two copies of the result screen are opened. Return gives RESULT_CANCELED, and confirm's
        // result code, fed back to face select, makes it finish with 100, which in turn finishes
        // the preview.
        PreviewVideoResultActivity back = open(PreviewVideoResultActivity.class, done.intent);
        click(back.findViewById(R.id.return_btn));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        PreviewVideoResultActivity result = open(PreviewVideoResultActivity.class, done.intent);
        // For this non-VIP user the watermark is shown.
        assertEquals(View.VISIBLE, result.findViewById(R.id.watermark).getVisibility());
        click(result.findViewById(R.id.confirm_btn));
        shadowOf(face).receiveResult(done.intent, shadowOf(result).getResultCode(), null);
        assertTrue(face.isFinishing());
        assertEquals(100, shadowOf(face).getResultCode());
        shadowOf(preview).receiveResult(new Intent(preview, FaceSelectActivity.class), 100, null);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aKnownNonVipUserIsSentToPay() throws Exception {
        FaceSelectActivity face = faceSelect(0);
        addPhoto(face, "camera");
        waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
        assertEquals(PayCardActivity.class.getName(), started(face).intent.getComponent().getClassName());
        // On the pay path the saved photo set is emptied.
        assertTrue(Save.instance.getSet("select_face_img", null).isEmpty());
    }

    @Test
    public void aLongPressRemovesAPhotoButNotTheAddTile() {
        // Two photos are seeded before the screen opens, so the list is the add tile plus 2.
        Save.instance.put("select_face_img", Set.of("/a.jpg", "/b.jpg"));
        FaceSelectActivity face = faceSelect(0);
        RecyclerView list = face.findViewById(R.id.select_photo_list);
        // A long press on the add tile is not handled, so it returns false. A long press on a
        // photo returns true and, after "remove", leaves one saved photo and 2 list items.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        choose("remove");
        assertEquals(1, Save.instance.getSet("select_face_img", null).size());
        assertEquals(2, list.getAdapter().getItemCount());
        click(face.findViewById(R.id.return_btn));
        // Return finishes face select with result code 0.
        assertEquals(0, shadowOf(face).getResultCode());
        click(preview.findViewById(R.id.return_btn));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void cancellingTheDialogStopsThePolling() throws Exception {
        FaceSelectActivity face = faceSelect(0);
        AppConfig.userInfo = null;
        addPhoto(face, "select");
        // After the dialog is cancelled, 100 rounds of waitFor give any polling time to run, yet
        // no result screen may start.
        ShadowDialog.getLatestDialog().cancel();
        for (int i = 0; i < 100; i++) waitFor(() -> true);
        assertNull(started(face));
    }

    @Test
    public void aFailedJobClosesTheDialogAndSaysSo() throws Exception {
        FaceSelectActivity face = faceSelect(0);
        AppConfig.userInfo = null;
        // These bytes make the stub's job fail, so polling ends with the failure toast and a
        // closed dialog.
        photoBytes = new byte[]{1, 2, 3};
        addPhoto(face, "select");
        waitFor(() -> "视频合成失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(face));
    }

    @Test
    public void aServerErrorClosesTheDialogWithItsMessage() throws Exception {
        MainActivity main = home();
        AppConfig.userInfo = null;
        // The template id 999 is unknown to the stub, so the server's error message is shown as
        // the toast.
        FaceSelectActivity face = open(FaceSelectActivity.class, new Intent(main, FaceSelectActivity.class).putExtra("id", "999"));
        addPhoto(face, "select");
        waitFor(() -> "模板不存在".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
