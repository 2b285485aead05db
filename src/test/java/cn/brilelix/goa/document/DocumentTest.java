package cn.brilelix.goa.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Jobs 9 and 10: the documents to handle, their form and buttons, and handwritten revision. */
public class DocumentTest extends AppTestBase {

    MainActivity main;
    ListView list;

    /** Signs in, opens 公文办理 and waits for the documents waiting for zhangsan. */
    void start(int rows) {
        main = signIn();
        list = ((ListFragment) openSection(main, R.id.nav_document)).getListView();
        await(() -> rows(list) == rows);
    }

    /** Taps a document and waits for its buttons. */
    DocumentDealActivity open(int position) {
        list.performItemClick(row(list, position), position, 0);
        DocumentDealActivity a = next(main, DocumentDealActivity.class);
        await(() -> menu(a).size() > 0);
        return a;
    }

    static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    static List<String> buttons(Activity a) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(a).size(); i++) {
            titles.add(menu(a).getItem(i).getTitle().toString());
        }
        return titles;
    }

    static void tap(Activity a, String button) {
        Menu m = menu(a);
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).getTitle().toString().equals(button)) {
                m.performIdentifierAction(m.getItem(i).getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + button + " in " + buttons(a));
    }

    /** The form row labelled label. */
    static View field(Activity a, String label) {
        ListView form = ((ListFragment) ((DocumentDealActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.document_host)).getListView();
        for (int i = 0; i < rows(form); i++) {
            View row = row(form, i);
            if (text(row, R.id.label).equals(label)) {
                return row;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** The edit control tagged name in a field. */
    static <T extends View> T control(View field, String name) {
        return (T) field.findViewWithTag(name);
    }

    static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list in the dialog shown last, if it has one. */
    static <T extends View> T dialogList() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(R.id.list);
    }

    JsonObject doc(int recordId) {
        return StubServer.find(server.table("documents"), "recordId", String.valueOf(recordId));
    }

    JsonObject task(int recordId, String uid) {
        return StubServer.find(doc(recordId).getAsJsonArray("tasks"), "uid", uid);
    }

    @Test
    public void aDocumentShowsItsFormAndTheServersButtons() throws Exception {
        start(6);
        assertEquals("关于开展年度安全生产检查的通知", text(row(list, 0), android.R.id.text1));
        assertEquals("核稿  办公室  2026-12-01", text(row(list, 0), android.R.id.text2));
        DocumentDealActivity a = open(0);
        assertEquals("关于开展年度安全生产检查的通知", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(List.of("下一步", "退回", "查看正文", "编辑正文", "批注正文", "附件", "流程记录"), buttons(a));
        await(() -> "该文档没有签批数据".equals(lastToast()));
        // opening a document to sign for signs for it and marks its message read
        await(() -> task(1, "u1").get("needSign").getAsInt() == 0 && task(1, "u1").has("messageRead"));

        assertEquals("各科室 各直属单位", text(field(a, "主送"), R.id.element));
        TextView opinions = field(a, "核稿意见").findViewById(R.id.element);
        assertTrue(opinions.getText().toString().startsWith("请核稿。"));
        ImageSpan[] images = ((Spanned) opinions.getText()).getSpans(0, opinions.length(), ImageSpan.class);
        assertTrue(images[0].getSource().endsWith("/files/document/sign_lisi.png"));
        RadioGroup urgency = control(field(a, "紧急程度"), "urgency");
        assertEquals("普通", ((RadioButton) urgency.findViewById(urgency.getCheckedRadioButtonId())).getText());

        // choosing a document word asks for the next number of that word and year
        View number = field(a, "文号");
        choose(control(number, "organGenerationWordId"), 1);
        await(() -> "5".equals(((EditText) control(number, "docNum")).getText().toString()));
        choose(control(number, "organGenerationWordId"), 2);
        await(() -> "10".equals(((EditText) control(number, "docNum")).getText().toString()));

        // the date field opens a date picker
        EditText date = (EditText) ((ViewGroup) field(a, "签发日期").findViewById(R.id.multiedit)).getChildAt(0);
        assertEquals("2026-12-01", date.getText().toString());
        date.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-12-20", date.getText().toString());

        // the text: downloaded to a viewer, or opened in the office engine from the office servlet
        tap(a, "查看正文");
        await(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(a.getApplication()).getNextStartedActivity();
        assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8")
                .startsWith("关于开展年度安全生产检查的通知"));
        for (String button : new String[]{"编辑正文", "批注正文"}) {
            tap(a, button);
            await(() -> shadowOf(a).peekNextStartedActivity() != null);
            String url = shadowOf(a).getNextStartedActivity().getData().toString();
            assertTrue(url, url.startsWith(server.base() + "/desktop/officeserverservlet?moduleCode=govFile&recordId=m1"));
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith("关于开展年度安全生产检查的通知"));
            }
        }

        tap(a, "附件");
        await(() -> dialogList() != null);
        ListView files = dialogList();
        assertEquals("检查表.txt", text(row(files, 0), R.id.name));

        tap(a, "流程记录");
        await(() -> dialogList() != files);
        ListView history = dialogList();
        assertEquals("拟稿  李四", text(row(history, 0), android.R.id.text1));
        assertEquals("2026-12-01 09:30  请核稿。", text(row(history, 0), android.R.id.text2));
    }

    @Test
    public void nextStepGoesToTheHandlerChosenInTheDialog() {
        start(6);
        DocumentDealActivity a = open(0);
        tap(a, "下一步");
        assertEquals("文号不合法", lastToast());
        View number = field(a, "文号");
        choose(control(number, "organGenerationWordId"), 1);
        await(() -> "5".equals(((EditText) control(number, "docNum")).getText().toString()));
        tap(a, "下一步");
        assertEquals("核稿意见不合法", lastToast());
        ((EditText) control(field(a, "核稿意见"), "opinion")).setText("同意印发");
        tap(a, "下一步");

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup steps = dialog.findViewById(R.id.next_steps_radio_group);
        assertEquals("签发", ((RadioButton) steps.getChildAt(0)).getText());
        assertTrue(((RadioButton) steps.getChildAt(0)).isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.group1_approve_options).getVisibility());
        assertTrue(((RadioButton) dialog.findViewById(R.id.single_approve)).isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.group3_limit_date).getVisibility());
        RadioGroup persons = dialog.findViewById(R.id.users_radio_group);
        assertEquals("王五", ((RadioButton) persons.getChildAt(1)).getText());
        ((RadioButton) persons.getChildAt(1)).setChecked(true);
        ((android.widget.CheckBox) dialog.findViewById(R.id.sendSms)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> "办理成功".equals(lastToast()));
        assertTrue(a.isFinishing());
        JsonObject wangwu = task(1, "u3");
        assertEquals("sign", wangwu.get("elementId").getAsString());
        assertTrue(wangwu.get("smsRemind").getAsBoolean());
        assertEquals(null, task(1, "u1"));
        JsonObject fields = doc(1);
        assertEquals("安办发〔2026〕5号", StubServer.find(fields.getAsJsonArray("fields"), "name", "docNumber").get("data").getAsString());
        // the list no longer holds it
        ((cn.brilelix.goa.common.network.RefreshBaseListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        await(() -> rows(list) == 5);
    }

    /** The shown dialog holding a view with this id. */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Whether the "[img src=NAME/]" marker in the text is drawn as an image. */
    static boolean revisionDrawn(TextView view) {
        int at = view.getText().toString().indexOf("[img src=");
        return at >= 0 && ((Spanned) view.getText()).getSpans(at, at + 1, ImageSpan.class).length == 1;
    }

    /** Chooses the document word and writes an opinion, as the next step and complete need. */
    static void fillIn(Activity a, String opinion) {
        View number = field(a, "文号");
        choose(control(number, "organGenerationWordId"), 1);
        await(() -> ((EditText) control(number, "docNum")).length() > 0);
        ((EditText) control(field(a, "核稿意见"), "opinion")).setText(opinion);
    }

    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void claimReloadsTheDocumentThenItGoesToTheDefaultHandler() {
        start(6);
        DocumentDealActivity a = open(1);
        assertEquals(List.of("领取", "查看正文", "附件", "流程记录"), buttons(a));
        tap(a, "查看正文");
        assertEquals("无正文", lastToast());
        tap(a, "附件");
        await(() -> "无附件".equals(lastToast()));
        tap(a, "领取");
        await(() -> buttons(a).contains("下一步"));
        assertEquals(List.of("下一步", "退回", "查看正文", "附件", "流程记录"), buttons(a));
        assertEquals("nobody else is offered it now", null, task(2, "u2"));
        // the receive number is asked for as soon as the form shows its type and year
        await(() -> "12".equals(((EditText) control(field(a, "收文编号"), "docNo")).getText().toString()));
        tap(a, "退回");
        await(() -> "当前活动不允许退回".equals(lastToast()));

        tap(a, "下一步");
        await(() -> "办理成功".equals(lastToast()));
        assertTrue(ShadowToast.showedToast("提交给 王五 进行 领导批示"));
        assertTrue(a.isFinishing());
        assertEquals("lead", task(2, "u3").get("elementId").getAsString());
        assertEquals("2026-12", StubServer.find(doc(2).getAsJsonArray("fields"), "name", "recvNumber").get("data").getAsString());
    }

    @Test
    public void readFinishAndCompleteEndTheirTasks() {
        start(6);
        DocumentDealActivity read = open(2);
        assertEquals(List.of("阅件", "查看正文", "附件", "流程记录"), buttons(read));
        // a cross-unit document (typeId 0) shows the history of every unit, expanded
        tap(read, "流程记录");
        await(() -> dialogList() instanceof android.widget.ExpandableListView);
        android.widget.ExpandableListView units = dialogList();
        assertEquals(3, units.getExpandableListAdapter().getGroupCount());
        assertEquals("省安监厅", text(row(units, 0), android.R.id.text1));
        assertTrue(units.isGroupExpanded(2));
        assertEquals("登记  李四", text(row(units, 6), android.R.id.text1));
        tap(read, "阅件");
        await(() -> "阅件成功".equals(lastToast()));
        assertTrue(read.isFinishing());

        DocumentDealActivity cosign = open(3);
        assertEquals("办毕", buttons(cosign).get(0));
        tap(cosign, "办毕");
        await(() -> "办理完毕".equals(lastToast()));
        assertTrue(cosign.isFinishing());

        DocumentDealActivity archive = open(4);
        tap(archive, "办结");
        await(() -> "办结成功".equals(lastToast()));
        assertTrue(archive.isFinishing());
        assertEquals("completed", doc(5).get("status").getAsString());

        ((cn.brilelix.goa.common.network.RefreshBaseListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).onRefresh();
        await(() -> rows(list) == 3);
        assertEquals("关于调整办公用房的请示", text(row(list, 2), android.R.id.text1));
    }

    @Test
    public void fallBackNeedsAReasonOfOneTo100Characters() {
        start(6);
        DocumentDealActivity a = open(0);
        tap(a, "退回");
        await(() -> dialogWith(R.id.historySteps) != null);
        Dialog d = dialogWith(R.id.historySteps);
        RadioGroup steps = d.findViewById(R.id.historySteps);
        assertEquals("拟稿", ((RadioButton) steps.findViewById(steps.getCheckedRadioButtonId())).getText());
        ok(d);
        assertEquals("退回原因不能为空", lastToast());
        ((EditText) d.findViewById(R.id.reason)).setText(new String(new char[101]).replace('\0', '字'));
        ok(d);
        assertEquals("退回原因不能超过100字", lastToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.reason)).setText("请补充检查范围");
        ok(d);
        await(() -> "办理成功".equals(lastToast()));
        assertTrue(a.isFinishing());
        assertEquals("draft", task(1, "u2").get("elementId").getAsString());
        assertEquals("退回：请补充检查范围", doc(1).getAsJsonArray("history").get(1).getAsJsonObject().get("opinion").getAsString());
    }

    @Test
    public void autoToOwnerAndAnEndStepChosenInTheDialog() {
        start(6);
        DocumentDealActivity review = open(5);
        tap(review, "下一步");
        await(() -> "办理成功".equals(lastToast()));
        assertTrue(review.isFinishing());
        assertEquals("draft", task(6, "u2").get("elementId").getAsString());

        DocumentDealActivity a = open(0);
        fillIn(a, "同意");
        tap(a, "下一步");
        await(() -> dialogWith(R.id.next_steps_radio_group) != null);
        Dialog d = dialogWith(R.id.next_steps_radio_group);
        RadioGroup steps = d.findViewById(R.id.next_steps_radio_group);
        ((RadioButton) steps.getChildAt(2)).setChecked(true);
        assertEquals(View.GONE, d.findViewById(R.id.group2_handle_persons).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.sendSms).getVisibility());
        ok(d);
        await(() -> "办结成功".equals(lastToast()));
        assertEquals("completed", doc(1).get("status").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handwrittenRevisionIsStoredAndDrawnInTheField() {
        start(6);
        DocumentDealActivity a = open(0);
        await(() -> "该文档没有签批数据".equals(lastToast()));
        View opinion = field(a, "核稿意见");
        android.widget.Button sign = (android.widget.Button) ((ViewGroup) opinion.findViewById(R.id.multiedit)).getChildAt(1);
        assertEquals("手写签批", sign.getText());
        sign.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pad = dialogWith(R.id.normal_revision_view);
        View view = pad.findViewById(R.id.normal_revision_view);
        long t = android.os.SystemClock.uptimeMillis();
        float[] xy = {10, 10, 60, 40, 120, 20, 160, 60};
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == xy.length - 2
                    ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        pad.findViewById(R.id.save_btn).performClick();

        // saved on the revision servlet under the signed-in user, then drawn into the field
        TextView element = opinion.findViewById(R.id.element);
        await(() -> element.getVisibility() == View.VISIBLE && revisionDrawn(element));
        String marker = element.getText().toString().replaceAll("(?s).*\\[img src=(\\d+)/\\].*", "$1");
        JsonObject stored = StubServer.find(server.table("revisionSignatures"), "signerName", marker);
        assertEquals("1", stored.get("recordId").getAsString());
        assertEquals("张三", stored.get("user").getAsString());

        // handed on to people chosen in the person picker, with the revision in the opinion
        fillIn(a, "同意");
        tap(a, "下一步");
        await(() -> dialogWith(R.id.next_steps_radio_group) != null);
        Dialog d = dialogWith(R.id.next_steps_radio_group);
        ((RadioButton) ((RadioGroup) d.findViewById(R.id.next_steps_radio_group)).getChildAt(1)).setChecked(true);
        assertEquals(View.GONE, d.findViewById(R.id.users_radio_group).getVisibility());
        d.findViewById(R.id.users_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DocumentDealDetailFragment f = (DocumentDealDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.document_host);
        ListView people = ((ListFragment) ((android.support.v4.app.DialogFragment) f.getChildFragmentManager()
                .findFragmentByTag("selectors")).getChildFragmentManager().findFragmentById(R.id.selector_list)).getListView();
        await(() -> rows(people) > 0);
        for (int i = 0; i < rows(people); i++) {
            if (((TextView) row(people, i)).getText().toString().startsWith("李四")) {
                people.performItemClick(row(people, i), i, i);
            }
        }
        assertEquals("李四, ", ((TextView) d.findViewById(R.id.users_area)).getText().toString());
        ok(d);
        await(() -> "办理成功".equals(lastToast()));
        assertEquals("countersign", task(1, "u2").get("elementId").getAsString());

        // lisi finds it in her list and sees zhangsan's revision in the field
        cn.brilelix.goa.LoginActivity login = typeLogin("lisi", "123456");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = org.robolectric.Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        list = ((ListFragment) openSection(main, R.id.nav_document)).getListView();
        await(() -> rows(list) == 2);
        DocumentDealActivity lisi = open(0);
        TextView seen = field(lisi, "核稿意见").findViewById(R.id.element);
        await(() -> revisionDrawn(seen));
        assertTrue(seen.getText().toString().contains("[img src=" + marker + "/]"));
    }
}
