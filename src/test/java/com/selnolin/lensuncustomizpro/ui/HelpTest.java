/*
 * Drives the help screens under Robolectric: the how-to video list with its expandable groups and
 * search, and feedback threads with pictures, replies and paged lists, checked against what the
 * backend stored. Most tests log in as the seed shop and reach a screen from a row of the Me tab
 * via openFromMe; the others build the screen directly after Host.freshProcess() and set USER_ID
 * themselves when they need an account. The static helpers read RecyclerView rows, drive the
 * feedback dialog and the image picker, and pull the SmartRefresh layout until it settles. The
 * backend.feedbackInterval system property is 0 for each test unless the test raises it, and is
 * cleared afterwards.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.FeedBackListBean;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.message.VideoPlayActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.FeedBackActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.FeedBackListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.FeedbackDetailsActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.VideoListActivity;
import com.selnolin.lensuncustomizpro.ui.fragment.PersonFragment;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33–J35: how-to videos and feedback (shared/jobs.md). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class HelpTest {

    /**
     * The seed shop account; the backend's feedback() list for it is what the posting tests
     * compare with.
     */
    private static final String SHOP = "shop@mail.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPostingIntervalUnlessATestSetsOne() {
        // The backend takes this property as the least gap between two posts; 0 lets a test post
        // several times in a row, while the picture test raises it to 60 to get a refusal.
        System.setProperty("backend.feedbackInterval", "0");
    }

    @After
    public void defaultPostingInterval() {
        // Cleared rather than set, so the 60 of one test never carries into the next.
        System.clearProperty("backend.feedbackInterval");
    }

    /** Logs in as the seed shop through LoginActivity, then taps a row of the Me tab. */
    private Activity openFromMe(int rowId, Class<? extends Activity> screen) {
        // The backend must be up before the login below reaches it.
        Host.backend();
        // MyApp keeps its first instance, one per process on a device but one per test here.
        Host.freshProcess();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(SHOP);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Shop#2024");
        login.findViewById(R.id.tv_login).performClick();
        // A successful login finishes its screen; the intent it started is then built into the
        // main screen.
        assertTrue(Host.waitUntil(login::isFinishing));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // ll_four is the Me tab, which hosts PersonFragment; the row is clicked only on that
        // fragment's view.
        main.findViewById(R.id.ll_four).performClick();
        Host.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PersonFragment));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment) f.getView().findViewById(rowId).performClick();
        }
        // The intent the row started is built into a live screen so the test can drive it.
        return Robolectric.buildActivity(screen, next(main, screen)).setup().get();
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Takes the next started intent off the queue and fails unless it targets the expected
        // screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View row(View screen, int listId, int position) {
        // Only a row that is laid out has a view holder; the tall window from @Config lets the
        // rows these tests read be laid out.
        return ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(Activity a, int listId, int position) {
        // The View form of row also lets a test look inside a row, as the video test does with a
        // group's nested list.
        return row(a.getWindow().getDecorView(), listId, position);
    }

    private static String texts(Activity a, int id) {
        // Texts are joined line by line, each followed by a newline, as the video test's expected
        // strings show.
        return Host.texts(a.findViewById(id));
    }

    private static boolean toasted(Activity a, int string) {
        // Compares with the latest toast only, so an identical earlier toast with nothing shown
        // since also matches.
        return a.getString(string).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Types into the feedback dialog behind rl_input and taps its submit button. */
    private static void send(Activity a, String text) {
        // rl_input opens the dialog, and the latest dialog is taken to be that one.
        a.findViewById(R.id.rl_input).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    /**
     * Loops over the adapter's count and returns the first row whose texts contain the text; an
     * AssertionError is thrown when no row does.
     */
    private static int rowWith(Activity a, String text) {
        RecyclerView list = a.findViewById(R.id.rv_info);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Host.texts(row(a, R.id.rv_info, i)).contains(text)) return i;
        }
        throw new AssertionError("no row with " + text);
    }

    private static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Taps the add tile (the last item) of FeedBackActivity and picks this file in the picker. */
    private void pick(Activity a, String name) throws Exception {
        // An empty file is enough, since only the number of pictures is checked.
        File picture = new File(app.getCacheDir(), name);
        picture.createNewFile();
        // The add tile is the last item, after the pictures picked so far.
        image(a, count(a, R.id.rcl_images) - 1).findViewById(R.id.imageviewadd).performClick();
        // The picker's intent is answered with RESULT_OK and the file's Uri.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** FeedBackActivity's picture at this position, scrolled to, since each picture is as wide as the list. */
    private static View image(Activity a, int position) {
        return Host.item(a.findViewById(R.id.rcl_images), position);
    }

    /** Pulls the screen's list down (refresh) or up (load more) and waits until the pull has ended. */
    private static void pull(Activity a, boolean up) {
        View layout = a.findViewById(R.id.refreshLayout);
        // The pull must report that it started; then the header (refresh) or footer (load more)
        // disappearing from the layout marks its end.
        assertTrue(up ? ((RefreshLayout) layout).autoLoadMore() : ((RefreshLayout) layout).autoRefresh());
        Class<? extends View> bar = up ? ClassicsFooter.class : MaterialHeader.class;
        assertTrue(Host.waitUntil(() -> Host.find(layout, bar, null) == null));
    }

    /** A refresh the server refuses leaves no stale row, and a refused page comes with the next pull up. */
    private static void pullsAfterRefusals(Activity a, String endpoint) {
        // The first page holds ten rows.
        assertTrue(Host.waitUntil(() -> count(a, R.id.rv_info) == 10));
        Host.backend().refuseNext(endpoint);
        pull(a, false);
        // A refused refresh leaves the list empty instead of keeping the old rows; the next
        // refresh brings the ten back.
        assertTrue(Host.waitUntil(() -> texts(a, R.id.rv_info).isEmpty()));
        pull(a, false);
        assertTrue(Host.waitUntil(() -> count(a, R.id.rv_info) == 10));
        Host.backend().refuseNext(endpoint);
        // The refused load-more adds nothing; the second pull up asks for the page again and
        // brings the eleventh row.
        pull(a, true);
        pull(a, true);
        assertTrue(Host.waitUntil(() -> count(a, R.id.rv_info) == 11));
    }

    private static void opensCustomerService(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // Customer service opens as a VIEW intent for the whatsapp_kefu_url string resource.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(a.getString(R.string.whatsapp_kefu_url), open.getDataString());
    }

    private static void post(String endpoint, String form) throws Exception {
        // Posts a form straight to the backend, without the app, and fails unless it answers 200;
        // used to seed feedback and replies.
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend().apiBase() + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void videoGroupsExpandAndAVideoPlaysAfterTheMobileDataQuestion() {
        Activity videos = openFromMe(R.id.ll_model_video_use, VideoListActivity.class);
        // The first group starts expanded with its two videos; the second, Maintenance, starts
        // collapsed.
        assertTrue(Host.waitUntil(() -> texts(videos, R.id.rcl_view).equals(
                "Getting started\nConnect the cutter over Bluetooth\nCut a screen protector\nMaintenance\n")));

        // Tapping the Maintenance group expands it to show its one video.
        row(videos, R.id.rcl_view, 1).performClick();
        assertTrue(Host.waitUntil(() -> texts(videos, R.id.rcl_view).endsWith("Maintenance\nReplace the blade\n")));
        // That video has no file, so tapping it only toasts video_empty.
        row(row(videos, R.id.rcl_view, 1), R.id.rcl_view, 0).performClick();
        assertTrue(toasted(videos, R.string.video_empty));

        // The first group's second video opens the player with its file's URL, which is the API
        // base with /api/mobile/ replaced by the file path.
        row(row(videos, R.id.rcl_view, 0), R.id.rcl_view, 1).performClick();
        Intent play = next(videos, VideoPlayActivity.class);
        String url = Host.backend().apiBase().replace("/api/mobile/", "/files/video/cut_protector.mp4");
        assertEquals(url, play.getStringExtra("videoUrl"));

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        JzvdStd video = player.findViewById(R.id.videoplayer);
        // The player stays in STATE_NORMAL until its dialog is confirmed with the sure button, and
        // only then starts preparing the URL.
        assertEquals(Jzvd.STATE_NORMAL, video.state);
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), player.getString(R.string.sure));
        assertEquals(Jzvd.STATE_PREPARING, video.state);
        assertEquals(url, video.jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void videoSearchListsHitsAndReportsEmptyKeywordsAndNoHits() {
        Activity videos = openFromMe(R.id.ll_model_video_use, VideoListActivity.class);
        EditText keyword = videos.findViewById(R.id.et_search_content);
        View search = videos.findViewById(R.id.iv_search);
        // An empty keyword is refused with a toast and no search.
        search.performClick();
        assertTrue(toasted(videos, R.string.input_hide));

        keyword.setText("protector");
        search.performClick();
        // Only the one title containing the keyword is listed.
        assertTrue(Host.waitUntil(() -> texts(videos, R.id.rv_info_search).equals("Cut a screen protector\n")));
        row(videos, R.id.rv_info_search, 0).performClick();
        assertTrue(next(videos, VideoPlayActivity.class).getStringExtra("videoUrl").endsWith("/files/video/cut_protector.mp4"));

        // A refused refresh of the search leaves its list empty.
        Host.backend().refuseNext("index/serach_video");
        pull(videos, false);
        assertTrue(Host.waitUntil(() -> texts(videos, R.id.rv_info_search).isEmpty()));

        // A keyword with no hits shows ll_no_search and an empty list.
        keyword.setText("firmware");
        search.performClick();
        assertTrue(Host.waitUntil(() -> videos.findViewById(R.id.ll_no_search).getVisibility() == View.VISIBLE));
        assertEquals("", texts(videos, R.id.rv_info_search));
    }

    @Test
    public void feedbackWithAPictureShowsAtTheTopAndTheBackendKeepsThePicture() throws Exception {
        Activity list = openFromMe(R.id.ll_feedback, FeedBackListActivity.class);
        assertTrue(Host.waitUntil(() -> texts(list, R.id.rv_info).contains("How do I update the firmware?")));

        // iv_add opens a GET_CONTENT picker; the chosen file is a copy of a real PNG so the stored
        // picture has content to serve.
        list.findViewById(R.id.iv_add).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(app.getCacheDir(), "blade.png");
        Files.copy(new File("stubs/backend/files/img/design_front.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // An empty text is refused with a toast before anything is posted.
        send(list, "");
        assertTrue(toasted(list, R.string.please_enter_feedback_content));
        send(list, "The blade holder is loose.");
        // New feedback shows as the top row, with one picture in its grid.
        assertTrue(Host.waitUntil(() -> Host.texts(row(list, R.id.rv_info, 0)).contains("The blade holder is loose.")));
        assertTrue(toasted(list, R.string.success));
        assertEquals(1, ((ViewGroup) row(list, R.id.rv_info, 0).findViewById(R.id.nineGrid)).getChildCount());

        // The backend's newest entry for the shop comes first, with the text and one picture URL,
        // which must answer 200 with a non-empty body.
        Map<?, ?> sent = (Map<?, ?>) Host.backend().feedback(SHOP).get(0);
        assertEquals("The blade holder is loose.", sent.get("content"));
        List<?> pictures = (List<?>) sent.get("feed_pic");
        assertEquals(1, pictures.size());
        HttpURLConnection stored = (HttpURLConnection) new URL((String) pictures.get(0)).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertTrue(stored.getContentLength() > 0);

        // With a 60 interval a second post right after the first is refused with time_limit, and
        // the backend keeps as many entries as the list had rows before the send.
        System.setProperty("backend.feedbackInterval", "60");
        int rows = ((RecyclerView) list.findViewById(R.id.rv_info)).getAdapter().getItemCount();
        send(list, "Still loose.");
        assertTrue(Host.waitUntil(() -> toasted(list, R.string.time_limit)));
        assertEquals(rows, Host.backend().feedback(SHOP).size());
    }

    @Test
    public void picturesPickedAgainAreNotAddedTwiceAndCustomerServiceOpens() throws Exception {
        Host.freshProcess();
        // Built directly, without a login, since picking pictures needs no account.
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        pick(feedback, "a.png");
        pick(feedback, "b.png");
        assertEquals(3, count(feedback, R.id.rcl_images)); // two pictures and the add tile
        image(feedback, 0).findViewById(R.id.iv_delete).performClick();
        pick(feedback, "c.png");
        // After deleting the first picture and picking another, there are again two pictures plus
        // the tile.
        assertEquals(3, count(feedback, R.id.rcl_images));
        opensCustomerService(feedback, R.id.tv_kefu);
    }

    @Test
    public void feedbackPagesComeAgainAfterARefusedPullAndCustomerServiceOpens() throws Exception {
        // Eleven entries for the seed admin (uid 100), whose feedback no other test reads: two pages.
        for (int i = 10; i <= 20; i++) post("user/feedback", "uid=100&content=Note+" + i);
        Host.freshProcess();
        // USER_ID 100 is set in place of a login, so the list loads the admin's eleven entries:
        // ten on the first page and one on the second.
        PreferencesUtils.putString(app, SpParam.USER_ID, "100");
        Activity list = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        pullsAfterRefusals(list, "user/feedback_list");
        opensCustomerService(list, R.id.iv_kefu);

        row(list, R.id.rv_info, 0).performClick();
        Intent open = next(list, FeedbackDetailsActivity.class);
        // The first row's id, taken from the bean the row hands to the details screen, is used as
        // fid to post eleven replies to that thread.
        String id = ((FeedBackListBean.DataBean.ListBean) open.getSerializableExtra("feedBackListBean")).getId();
        for (int i = 10; i <= 20; i++) post("user/feedback", "uid=100&fid=" + id + "&content=Reply+" + i);
        Activity details = Robolectric.buildActivity(FeedbackDetailsActivity.class, open).setup().get();
        // Replies page like the list: ten first, and the eleventh after a refused load-more.
        pullsAfterRefusals(details, "user/reply_list");
        opensCustomerService(details, R.id.iv_kefu);
    }

    @Test
    public void aReplyShowsAtTheTopOfTheThreadAndOnItsRowInTheList() {
        Activity list = openFromMe(R.id.ll_feedback, FeedBackListActivity.class);
        String thread = "The cutter stops halfway through thick film.";
        assertTrue(Host.waitUntil(() -> texts(list, R.id.rv_info).contains(thread)));
        int position = rowWith(list, thread);
        // view_circle marks a thread with a reply not yet seen.
        assertEquals(View.VISIBLE, row(list, R.id.rv_info, position).findViewById(R.id.view_circle).getVisibility());

        row(list, R.id.rv_info, position).performClick();
        Activity details = Robolectric.buildActivity(FeedbackDetailsActivity.class, next(list, FeedbackDetailsActivity.class)).setup().get();
        assertTrue(Host.waitUntil(() -> texts(details, R.id.rv_info).contains("Please lower the blade pressure to 400 and try again.")));
        assertEquals(thread, ((TextView) details.findViewById(R.id.tv_content)).getText().toString());
        // Opening the thread hides the mark on the list's row, while the list screen stays alive
        // behind the details.
        assertTrue(Host.waitUntil(() -> row(list, R.id.rv_info, position).findViewById(R.id.view_circle).getVisibility() == View.GONE));

        // The reply goes to the top of the thread, also shows in the list row's ll_reply, and
        // makes tv_reply_more visible there.
        send(details, "Lowered it to 400; it cuts through now.");
        assertTrue(Host.waitUntil(() -> Host.texts(row(details, R.id.rv_info, 0)).contains("Lowered it to 400; it cuts through now.")));
        assertTrue(toasted(details, R.string.success));
        assertTrue(Host.waitUntil(() -> Host.texts(row(list, R.id.rv_info, position).findViewById(R.id.ll_reply))
                .contains("Lowered it to 400; it cuts through now.")));
        assertEquals(View.VISIBLE, row(list, R.id.rv_info, position).findViewById(R.id.tv_reply_more).getVisibility());
        // The backend's entries are in the list's order, so the same position finds this thread;
        // its count of 2 covers the earlier reply and the new one.
        Map<?, ?> stored = (Map<?, ?>) Host.backend().feedback(SHOP).get(position);
        assertEquals(thread, stored.get("content"));
        assertEquals(2, ((Number) stored.get("count")).intValue());
    }
}
