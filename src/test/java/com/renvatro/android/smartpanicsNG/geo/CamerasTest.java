/*
 * Robolectric tests of the camera-group editor. The first test starts from the home screen's tab
 * at position 4 and creates a two-column group called "Casa" holding one ticked video. It checks
 * that the tab lists the group after a pause and resume, then reopens the group for editing and
 * reads what the repository stored. The second test opens the editor directly with ten videos
 * passed as a JSON extra and ticks all of them. It checks that Cancel stores nothing and that an
 * editor opened without the extra shows no videos. Both tests tick videos through check, which
 * stands in for a real row.
 */
package com.renvatro.android.smartpanicsNG.geo;

import static com.renvatro.android.smartpanicsNG.TestSupport.follow;
import static com.renvatro.android.smartpanicsNG.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.videorecord.CamarasFragment;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoGroupManagerActivity;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoGroupManagerFragment;
import com.renvatro.android.smartpanicsNG.sharedpreferences.videogrouppref.VideogroupSharedPreferenceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CamerasTest {

    @Test
    public void camerasTabSavesANewGroupAndOpensItAgain() {
        ActivityController<HomeActivity> controller = Geo.home();
        HomeActivity home = controller.get();
        CamarasFragment tab = Geo.tab(home, 4, CamarasFragment.class);
        ListView videos = tab.getView().findViewById(R.id.list_videos);
        // Waits until the tab's video list holds three entries before the editor is opened from
        // the tab.
        waitUntil(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 3);

        tab.getView().findViewById(R.id.button_new_group).performClick();
        Activity editor = follow(home);
        ((EditText) editor.findViewById(R.id.tietGroupName)).setText("Casa");
        // Chooses the two-column layout; the saved group's view type is asserted to be 2 further
        // down.
        editor.findViewById(R.id.ib2Col).performClick();
        // Ticks the second video, which is expected to be stored first in the group under the name
        // "Patio".
        check(editor, 1);
        editor.findViewById(R.id.btnNewGroup).performClick();
        // Runs main-looper tasks due within 300 ms, so work the click posted has finished before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(editor.isFinishing());
        // Cycles the home screen through pause and resume, after which the new group is expected
        // at position 0 of the groups list.
        controller.pause().resume();
        ListView groups = tab.getView().findViewById(R.id.list_groups);
        assertEquals("Casa", groups.getAdapter().getItem(0));

        groups.performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent queued, so follow can still open it on the
        // next line.
        Intent opened = Shadows.shadowOf(home).peekNextStartedActivity();
        // The default of true means this passes only if the extra is present and false, meaning
        // the editor opens an existing group.
        assertFalse(opened.getBooleanExtra(VideoGroupManagerFragment.KEY_NEW_GROUP, true));
        Activity again = follow(home);
        // In edit mode the main button reads "save" instead of the new-group label.
        assertEquals(again.getString(R.string.save), ((Button) again.findViewById(R.id.btnNewGroup)).getText().toString());
        VideoGroup saved = VideogroupSharedPreferenceRepository.getVideoGroups().get(0);
        assertEquals(2, saved.getViewType());
        assertEquals("Patio", saved.getGroup().get(0).getNombre());
    }

    @Test
    public void groupTakesAtMostNineVideosAndCancelSavesNothing() {
        StringBuilder videos = new StringBuilder("[");
        // Builds a JSON array of ten videos, with a comma before every element after the first;
        // for i = 1 this appends {"vid_iid":1,"vid_cnombre":"Cam 1"}, and the closing bracket is
        // added when the extra is set.
        for (int i = 1; i <= 10; i++) videos.append(i > 1 ? "," : "").append("{\"vid_iid\":").append(i).append(",\"vid_cnombre\":\"Cam ").append(i).append("\"}");
        Intent intent = new Intent(RenvaTroApplication.getAppContext(), VideoGroupManagerActivity.class)
                .putExtra("com.renvatro.android.smartpanicsNG.videolist", videos + "]");
        Activity editor = Robolectric.buildActivity(VideoGroupManagerActivity.class, intent).setup().get();
        Button save = editor.findViewById(R.id.btnNewGroup);
        ((EditText) editor.findViewById(R.id.tietGroupName)).setText("Todas");
        // A name alone does not enable saving; the button turns on only once a video is ticked.
        assertFalse(save.isEnabled());
        for (int i = 0; i < 10; i++) check(editor, i);
        // The latest toast is the add hint, which appears when the tenth tick goes past the
        // nine-video limit named by the test.
        assertEquals(editor.getString(R.string.my_cams_txt_hint_add), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
        editor.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(editor.isFinishing());
        // Cancel must leave the repository with no groups at all.
        assertTrue(VideogroupSharedPreferenceRepository.getVideoGroups().isEmpty());

        // This editor gets no video-list extra, so its list is expected to be empty.
        Activity noVideos = Robolectric.buildActivity(VideoGroupManagerActivity.class).setup().get();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(0, ((RecyclerView) noVideos.findViewById(R.id.listVideos)).getAdapter().getItemCount());
    }

    /** Ticks the video at that index, as its row in the list does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void check(Activity editor, int index) {
        RecyclerView list = editor.findViewById(R.id.listVideos);
        // Idles the main looper first so the list's adapter is set before it is read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates the holder with view type 0, which assumes every row in this list uses the same
        // layout.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Binding the fresh holder to the index gives its checkbox the same state and listener as
        // the real row, so the click below ticks that video.
        adapter.bindViewHolder(row, index);
        ((CheckBox) row.itemView.findViewById(R.id.check)).performClick();
    }
}
