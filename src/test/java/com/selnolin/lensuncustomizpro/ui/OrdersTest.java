/*
 * Drives the store's order and customer-chat screens under Robolectric against the in-process
 * backend, checking both what the screens show and what the backend then holds. Each test logs in
 * as the seeded store and walks from the Me tab to the order list or the inbox. Robolectric does
 * not follow activity starts, so a monitor copies every started Intent into a queue. Helpers poll
 * that queue for the expected screen class and build that activity by hand from the copy. Orders
 * are found by their number, never by list position, because the backend decides the row order.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.google.zxing.Result;
import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.InfoBean;
import com.selnolin.lensuncustomizpro.bean.MessageReplyBean;
import com.selnolin.lensuncustomizpro.bean.OrderListBean;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.dialog.FeedbackAddDialog;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelCutActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelPrintActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MessageListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MessageReplyDetailsActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.OrderDetailsActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.OrderListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.scan.ScanActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.MessageReplyListAdapter;
import com.selnolin.lensuncustomizpro.ui.adapter.OrderListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37–J41 and the start of J23: the store's customer orders, their stickers and the customer chat. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The seeded store's login name, used both to log in and to read its account, prints and
     * messages from the backend.
     */
    private static final String SHOP = "shop@mail.example";
    /**
     * The store's three seeded orders; orders() waits for exactly this many rows. The tests expect
     * index 0 to start unseen, index 1 to be in production and index 2 to be finished.
     */
    private static final String[] ORDERS = {"SO202405010001", "SO202405020002", "SO202404280003"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The backend the app's requests reach; tests read and change its state directly to check what
     * the screens caused.
     */
    private final BackendServer backend = Host.backend();

    /** As a device does, each start's Intent is parcelled when it is sent; the screens get those copies. */
    private final Deque<Intent> sent = new ConcurrentLinkedDeque<>();

    /** MyApp.getInstance() keeps the first test's application; point it at this test's one. */
    @Before
    public void currentApp() throws Exception {
        Host.freshProcess();
        // A new monitor is added before every test; returning null from onStartActivity does not
        // intercept the start, it only queues a copy.
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // Round-trips the Intent through a Parcel, so the queued copy carries only extras
                // that survive parcelling and later changes to the app's own Intent do not reach
                // it.
                Parcel p = Parcel.obtain();
                intent.writeToParcel(p, 0);
                // Rewinds to the start before reading; without this createFromParcel would read
                // from the end of the written data.
                p.setDataPosition(0);
                sent.add(Intent.CREATOR.createFromParcel(p));
                p.recycle();
                return null;
            }
        });
    }

    /**
     * setup() runs the activity through create, start and resume; the given Intent is what the
     * screen's getIntent() returns.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Waits for the app to start a screen of this class, skipping other starts. */
    private Intent started(Class<?> c) {
        // A lambda cannot assign a local variable, so this one-slot array carries the match out of
        // the wait.
        Intent[] found = new Intent[1];
        assertTrue("no start of " + c.getSimpleName(), Host.waitUntil(() -> {
            // poll() removes each Intent, so starts of other classes queued before the wanted one
            // are dropped for good, and a later started() cannot find them.
            for (Intent i; (i = sent.poll()) != null; ) {
                // The assignment stores the match and always yields true here, because i is
                // non-null inside the loop.
                if (c.getName().equals(i.getComponent().getClassName())) return (found[0] = i) != null;
            }
            return false;
        }));
        return found[0];
    }

    /**
     * Clicks the view with this id, waits for the app to start the target class, and builds that
     * screen from the copied Intent. The source screen stays open behind it.
     */
    private <T extends Activity> T click(Activity from, int id, Class<T> to) {
        from.findViewById(id).performClick();
        return open(to, started(to));
    }

    /** Logs in as the seeded store and shows the Me tab. */
    private MainActivity me() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((TextView) login.findViewById(R.id.et_phone)).setText(SHOP);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("Shop#2024");
        // The login click must lead to a MainActivity start, which is then built from its copied
        // Intent.
        login.findViewById(R.id.tv_login).performClick();
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        main.findViewById(R.id.ll_four).performClick();
        // findViewById returns null until the Me tab's layout is in place, so the wait ends once
        // the orders row exists.
        assertTrue(Host.waitUntil(() -> main.findViewById(R.id.ll_orders) != null));
        return main;
    }

    private static List<OrderListBean.DataDTO.ListDTO> rows(Activity list) {
        // Reads the adapter's entity list afresh on every call, so waits that call it repeatedly
        // see whatever the adapter holds at that moment.
        return ((OrderListAdapter) ((RecyclerView) list.findViewById(R.id.rv_info)).getAdapter()).mEntityList;
    }

    private OrderListActivity orders() {
        OrderListActivity list = click(me(), R.id.ll_orders, OrderListActivity.class);
        // Returns only once the list holds one row per seeded order.
        assertTrue(Host.waitUntil(() -> rows(list).size() == ORDERS.length));
        return list;
    }

    private static View card(Activity a, int position) {
        return Host.item(a.findViewById(R.id.rv_info), position);
    }

    private static int position(Activity list, String orderNo) {
        // Searches linearly by order number. A missing order throws AssertionError rather than
        // returning -1, so the test fails at the lookup.
        for (int i = 0; i < rows(list).size(); i++) if (rows(list).get(i).order_no.equals(orderNo)) return i;
        throw new AssertionError("no card " + orderNo);
    }

    private OrderDetailsActivity details(OrderListActivity list, String orderNo) {
        card(list, position(list, orderNo)).performClick();
        return open(OrderDetailsActivity.class, started(OrderDetailsActivity.class));
    }

    private int businessStatus(String orderNo) {
        // Casts through Number so that any boxed numeric type in the backend's map gives an int.
        return ((Number) backend.order(orderNo).get("order_business_status")).intValue();
    }

    @Test
    public void ordersAreListedByStatusTabAndFilteredByAScannedOrderCode() {
        OrderListActivity list = orders();
        // Both arrays are indexed by status: 0 is the All tab, and 1 to 3 are the business status
        // values.
        int[] tabs = {R.id.ll_order_all, R.id.ll_order_pick_up, R.id.ll_order_leave_comment, R.id.ll_order_complete};
        int[] badges = {R.id.tv_order_all_num, R.id.tv_order_pick_up_num, R.id.tv_order_leave_comment_num, R.id.tv_order_complete_num};
        // Counting down from 3 to 0 ends on the All tab, so the full list is showing before the
        // scan part begins.
        for (int status = 3; status >= 0; status--) {
            int expected = 0;
            // The expected count comes from the backend, and status 0 counts every order. For
            // example, orders with statuses 1, 2 and 3 give 1 for each of tabs 1 to 3 and 3 for
            // All.
            for (String no : ORDERS) if (status == 0 || businessStatus(no) == status) expected++;
            // Effectively final copies, because the lambda and assertions below cannot use the
            // loop variables.
            int n = expected, s = status;
            list.findViewById(tabs[status]).performClick();
            assertTrue(Host.waitUntil(() -> rows(list).size() == n));
            for (OrderListBean.DataDTO.ListDTO o : rows(list)) assertTrue(s == 0 || o.order_business_status == s);
            // The tab's badge must show the same count as text.
            assertEquals(String.valueOf(n), Host.text(list, badges[status]));
        }

        // the title's scan icon: an order's QR code narrows the list to that order
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = click(list, R.id.iv_title_right, ScanActivity.class);
        // Calls the decode callback directly with a QR result whose text is JSON naming an order
        // number, so no camera frame is needed; the other arguments are null.
        scan.onDecodeSuccess(new Result("{\"order_no\":\"" + ORDERS[1] + "\"}", null, null, BarcodeFormat.QR_CODE), null, null);
        // After a decode the scan screen finishes itself and hands the number back to the list.
        assertTrue(scan.isFinishing());
        assertTrue(Host.waitUntil(() -> rows(list).size() == 1 && rows(list).get(0).order_no.equals(ORDERS[1])));

        // an order code of no order of this store leaves the list empty
        scan = click(list, R.id.iv_title_right, ScanActivity.class);
        // An order number that none of the store's orders has.
        scan.onDecodeSuccess(new Result("{\"order_no\":\"SO000000000000\"}", null, null, BarcodeFormat.QR_CODE), null, null);
        // The empty-state view appears instead of rows.
        assertTrue(Host.waitUntil(() -> list.findViewById(R.id.ll_no).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void aCardOpensTheOrderDetailsAndANewOrderIsMarkedSeen() {
        OrderListActivity list = orders();
        // The first order starts as unseen (status 0) on the backend.
        assertEquals(0, ((Number) backend.order(ORDERS[0]).get("status")).intValue());
        OrderDetailsActivity d = details(list, ORDERS[0]);
        String screen = Host.screen(d);
        // Order number, customer, phone, model, design and appointment time from the seed must all
        // appear somewhere in the screen's text.
        for (String shown : new String[]{ORDERS[0], "Ana Ruiz", "+34 600 111 222", "iPhone 15", "Clear-Front", "2024-05-03 15:00"}) {
            assertTrue(shown, screen.contains(shown));
        }
        // Opening the details marks the order seen (status 1) on the backend. The request runs in
        // the background, hence the wait.
        assertTrue(Host.waitUntil(() -> ((Number) backend.order(ORDERS[0]).get("status")).intValue() == 1));

        // an order in production offers the cut; a finished one shows when it was finished
        d = details(list, ORDERS[1]);
        // An order in production shows the cut status text and the cut button, and hides the
        // finished-time row.
        assertEquals(d.getString(R.string.b_orders_cut), Host.text(d, R.id.tv_order_status));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_cut).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_finished_time).getVisibility());
        d = details(list, ORDERS[2]);
        assertEquals(d.getString(R.string.b_orders_completed), Host.text(d, R.id.tv_order_status));
        assertEquals(View.GONE, d.findViewById(R.id.tv_cut).getVisibility());
        assertEquals("2024-04-29 17:20:00", Host.text(d, R.id.tv_order_finish));
        // isShown also requires every parent to be visible, so the finished-time row itself is
        // displayed.
        assertTrue(d.findViewById(R.id.tv_order_finish).isShown());
    }

    @Test
    public void aStickerIsPrintedOnTheCloudPrinterForOneCredit() {
        // One more print credit, so the print below has at least one to spend.
        backend.addPrints(SHOP, 1);
        // The credit count is read back rather than assumed, because the seed may already give the
        // store some.
        int prints = (Integer) backend.account(SHOP).get("prints");
        // The existing job count; the new job is expected at exactly this index.
        int jobs = backend.printJobs().size();
        OrderDetailsActivity d = details(orders(), ORDERS[1]);
        ModelPrintActivity print = click(d, R.id.tv_print, ModelPrintActivity.class);
        assertTrue(Host.waitUntil(() -> String.valueOf(prints).equals(Host.text(print, R.id.tv_count))));
        File dir = print.getExternalFilesDir("print");
        // The print screen writes its preview image under the app's external "print" folder, and
        // exactly one file must appear there.
        assertTrue("preview", Host.waitUntil(() -> dir.list() != null && dir.list().length == 1));

        // an install with the wrong print secret is refused by the print cloud
        String secret = Consts.PRINT_APPSECRET;
        // PRINT_APPSECRET is a static field, so the finally block restores it even if the toast
        // check fails; otherwise later tests would send the wrong secret.
        Consts.PRINT_APPSECRET = "wrong";
        try {
            print.findViewById(R.id.tv_sure).performClick();
            Host.toast("sign error");
        } finally {
            Consts.PRINT_APPSECRET = secret;
        }
        // The refused send must record no job on the print cloud.
        assertEquals(jobs, backend.printJobs().size());

        print.findViewById(R.id.tv_sure).performClick();
        assertTrue(Host.waitUntil(() -> backend.printJobs().size() == jobs + 1));
        Map<String, Object> job = backend.printJobs().get(jobs);
        // The job carries this fixed terminal code.
        assertEquals("3tU2oVl0", job.get("terminal_code"));
        String url = (String) ((List<Map<String, Object>>) job.get("print_order_detail_list")).get(0).get("print_file_url");
        // The sticker's file was uploaded first: its URL is the API base with /api/mobile/
        // replaced by /files/upload/.
        assertTrue(url, url.startsWith(backend.apiBase().replace("/api/mobile/", "/files/upload/")));
        // The print screen's own dialog must show the expected confirmation text.
        assertTrue(Host.waitUntil(() -> Host.texts(print.dialog.getWindow().getDecorView()).contains("发送成功")));
        assertTrue(Host.waitUntil(() -> String.valueOf(prints - 1).equals(Host.text(print, R.id.tv_count))));
        // The spent credit is gone both on screen and on the backend.
        assertEquals(prints - 1, backend.account(SHOP).get("prints"));
    }

    @Test
    public void finishingAnOrderClosesItAndAFinishedOneIsRefused() {
        OrderListActivity list = orders();
        OrderDetailsActivity d = details(list, ORDERS[0]);
        d.findViewById(R.id.tv_completed).performClick();
        Host.toast(d.getString(R.string.success));
        // A successful finish sets business status 3 on the backend and hides the finish button.
        assertEquals(3, businessStatus(ORDERS[0]));
        assertEquals(View.GONE, d.findViewById(R.id.tv_completed).getVisibility());
        // Event 40 reloads the list behind
        assertTrue(Host.waitUntil(() -> rows(list).size() == ORDERS.length
                && rows(list).get(position(list, ORDERS[0])).order_business_status == 3));

        // The third order is already finished, so a second finish must be refused with the fail
        // toast.
        d = details(list, ORDERS[2]);
        d.findViewById(R.id.tv_completed).performClick();
        Host.toast(d.getString(R.string.fail));
    }

    @Test
    public void theCutButtonOpensTheCutScreenWithTheOrdersDesign() {
        OrderListActivity list = orders();
        // The position is found once and reused, because both taps target the same card.
        int p = position(list, ORDERS[1]);
        card(list, p).findViewById(R.id.tv_cut).performClick();
        // With no BluetoothService in the running-services list, the cut button only shows the
        // not-connected toast.
        Host.toast(list.getString(R.string.bluetooth_no_connected));

        // Fakes a running BluetoothService through the ActivityManager shadow, so the app finds it
        // among the running services.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BluetoothService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        card(list, p).findViewById(R.id.tv_cut).performClick();
        // With the service present, the tap starts the cut screen with the order's model id and
        // name, its number and its design.
        Intent cut = started(ModelCutActivity.class);
        assertEquals("21", cut.getStringExtra("id"));
        assertEquals("Galaxy S24", cut.getStringExtra("name"));
        assertEquals(ORDERS[1], cut.getStringExtra("order_no"));
        assertEquals("Privacy-Front", ((InfoBean) cut.getSerializableExtra("infoBean")).getFilm_name());
    }

    @Test
    public void aCustomerChatIsReadAndRepliedToWithinTheRateLimit() {
        MessageListActivity inbox = click(me(), R.id.ll_inbox, MessageListActivity.class);
        // The inbox shows the store's two customer conversations.
        assertTrue(Host.waitUntil(() -> ((RecyclerView) inbox.findViewById(R.id.rv_info)).getAdapter().getItemCount() == 2));
        card(inbox, 0).performClick();
        Intent thread = started(MessageReplyDetailsActivity.class);
        // The first conversation belongs to customer 502, which the thread screen receives as cid.
        assertEquals("502", thread.getStringExtra("cid"));
        MessageReplyDetailsActivity chat = open(MessageReplyDetailsActivity.class, thread);
        List<MessageReplyBean.DataDTO.ListDTO> shown =
                ((MessageReplyListAdapter) ((RecyclerView) chat.findViewById(R.id.rv_info)).getAdapter()).mEntityList;
        assertTrue(Host.waitUntil(() -> shown.size() == 2));
        assertEquals("Yes, until we start cutting.", shown.get(1).content);

        // An empty reply is stopped by the app with a prompt to enter content.
        reply(chat, "");
        Host.toast(chat.getString(R.string.please_enter_feedback_content));
        reply(chat, "Cutting starts today at 5.");
        Host.toast(chat.getString(R.string.success));
        // The accepted reply is appended after the two existing messages, and type 1 marks it as
        // the store's own.
        assertEquals("Cutting starts today at 5.", shown.get(2).content);
        assertEquals(1, shown.get(2).type);
        // the reply rebinds every row; each picture grid keeps one spacing
        RecyclerView rows = chat.findViewById(R.id.rv_info);
        assertTrue(Host.waitUntil(() -> rows.getChildCount() == 3));
        for (int i = 0; i < 3; i++) {
            // Store rows (type 1) keep their pictures in the right-hand grid, customer rows in the
            // left-hand one.
            View grid = rows.getChildAt(i).findViewById(shown.get(i).type == 1 ? R.id.rcl_pic_right : R.id.rcl_pic_left);
            // Exactly one decoration per grid, so rebinding a row does not add a second spacing.
            assertEquals(1, ((RecyclerView) grid).getItemDecorationCount());
        }
        List<Map<String, Object>> stored = backend.messages(SHOP);
        assertEquals("Cutting starts today at 5.", stored.get(stored.size() - 1).get("content"));
        // On the backend the latest message of the store holds the reply text and is addressed to
        // customer 502.
        assertEquals(502, stored.get(stored.size() - 1).get("customer_uid"));

        // A second reply inside the backend's rate-limit interval gets the time-limit toast, and
        // neither the screen nor the backend gains a message.
        reply(chat, "And one more thing.");
        Host.toast(chat.getString(R.string.time_limit));
        assertEquals(3, shown.size());
        assertEquals(stored.size(), backend.messages(SHOP).size());

        // a refresh of the inbox that the server refuses leaves no old rows to tap
        backend.refuseNext("index/leave_message_list");
        ((SmartRefreshLayout) inbox.findViewById(R.id.refreshLayout)).autoRefresh();
        // The wait ends when the list has no child views left.
        assertTrue(Host.waitUntil(() -> ((RecyclerView) inbox.findViewById(R.id.rv_info)).getChildCount() == 0));
    }

    /** The input bar opens the reply dialog; its send button hands the text on. */
    private static void reply(Activity chat, String text) {
        // Assumes the dialog opened by this click is the latest one Robolectric has seen.
        chat.findViewById(R.id.rl_input).performClick();
        FeedbackAddDialog dialog = (FeedbackAddDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tv_submit).performClick();
    }
}
