/*
 * Exercises document handling end to end against the StubServer. Each test signs in, opens the
 * document section and waits for an exact row count, then taps a row to build DocumentDealActivity
 * and drives its toolbar buttons, form fields and dialogs. Results are checked on screen (toasts,
 * buttons, field text) and in the server's tables through doc, task and field, which find entries
 * by recordId, uid or field name. start sets main and list, so open, refreshList and every step
 * after them need start to have run; starting again as another user replaces both. tap and ok idle
 * the looper once, so synchronous results such as validation toasts can be asserted without await.
 */
package cn.brilelix.goa.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;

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

/** The documents to handle, their form and buttons, and handwritten revision. */
public class DocumentTest extends AppTestBase {

    /**
     * Main screen of the current sign-in, replaced by each call to start.
     */
    MainActivity main;
    ListView list;

    /** Opens 公文办理 as the signed-in user and waits for the documents. */
    void start(MainActivity signedIn, int rows) {
        main = signedIn;
        list = ((ListFragment) openSection(main, R.id.nav_document)).getListView();
        // Waits for exactly this count, so more or fewer documents within the timeout fail the
        // test.
        await(() -> rows(list) == rows);
    }

    /** Taps a document and waits for its buttons. */
    DocumentDealActivity open(int position) {
        list.performItemClick(row(list, position), position, 0);
        // next consumes the started intent and asserts its class is DocumentDealActivity.
        DocumentDealActivity a = next(main, DocumentDealActivity.class);
        // Returns only once the toolbar menu holds at least one button.
        await(() -> menu(a).size() > 0);
        return a;
    }

    /**
     * Reloads through the section fragment's onRefresh and waits for the new count, e.g. 6 rows
     * becoming 5 once a handled document leaves the list.
     */
    void refreshList(int rows) {
        ((RefreshBaseListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        await(() -> rows(list) == rows);
    }

    static Menu menu(Activity a) {
        // The document's buttons live in the toolbar's menu.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Titles in menu order, so tests compare whole ordered button lists.
     */
    static List<String> buttons(Activity a) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu(a).size(); i++) {
            titles.add(menu(a).getItem(i).getTitle().toString());
        }
        return titles;
    }

    static void tap(Activity a, String button) {
        // A title not in the menu gives index -1, and getItem then throws, failing the test.
        menu(a).performIdentifierAction(menu(a).getItem(buttons(a).indexOf(button)).getItemId(), 0);
        // One idle runs the click's synchronous work, so local checks such as validation toasts
        // show at once.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form row labelled label. */
    static View field(DocumentDealActivity a, String label) {
        ListView form = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.document_host)).getListView();
        // No end condition: the loop stops only on a match, so an absent label ends in an
        // exception from row or text.
        for (int i = 0; ; i++) {
            // row lays the list out at 480 by 4000 pixels each time, so only rows inside that
            // height are children.
            if (text(row(form, i), R.id.label).equals(label)) {
                return row(form, i);
            }
        }
    }

    /** The edit control named name in a field. */
    static <T extends View> T control(View field, String name) {
        // Controls are found by a view tag holding the field name; the cast to T is unchecked.
        return (T) field.findViewWithTag(name);
    }

    /** The list in the dialog shown last, if it has one. */
    static <T extends View> T dialogList() {
        // The latest dialog may already be dismissed; callers compare the returned list by
        // identity to notice a new dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(R.id.list);
    }

    /** The shown dialog holding a view with this id. */
    static Dialog dialogWith(int id) {
        // Searches all shown dialogs, since the latest one may be a picker rather than the one
        // wanted.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Covers the support AlertDialog and the framework one, which DatePickerDialog extends.
     */
    static void ok(Dialog d) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Chooses the first document word (its number follows; the row's radio is still unchecked), then the number mode, and writes an opinion. */
    static void fillIn(DocumentDealActivity a, String opinion) {
        View number = field(a, "文号");
        ((Spinner) control(number, "organGenerationWordId")).setSelection(1);
        idle();
        // The number arrives asynchronously after the selection, so wait until docNum is no longer
        // empty.
        await(() -> ((EditText) control(number, "docNum")).length() > 0);
        ((RadioButton) ((RadioGroup) control(number, "numberMode")).getChildAt(0)).setChecked(true);
        ((EditText) control(field(a, "核稿意见"), "opinion")).setText(opinion);
    }

    /** Picks the person in the next-step dialog d's person picker. */
    static void pickHandler(DocumentDealActivity a, Dialog d, String person) {
        // Opens the person selector, a DialogFragment tagged selectors in the form fragment's
        // child manager.
        d.findViewById(R.id.users_area).performClick();
        idle();
        DialogFragment selector = (DialogFragment) a.getSupportFragmentManager().findFragmentById(R.id.document_host)
                .getChildFragmentManager().findFragmentByTag("selectors");
        // The people list sits in a nested child fragment and fills asynchronously, hence the
        // wait.
        ListView people = ((ListFragment) selector.getChildFragmentManager().findFragmentById(R.id.selector_list)).getListView();
        await(() -> rows(people) > 0);
        for (int i = 0; i < rows(people); i++) {
            // Prefix match, and every matching row is clicked, not only the first.
            if (((TextView) row(people, i)).getText().toString().startsWith(person)) {
                people.performItemClick(row(people, i), i, i);
            }
        }
        // One pick shows as the name followed by a comma and a space.
        assertEquals(person + ", ", text(d.getWindow().getDecorView(), R.id.users_area));
    }

    /** Whether the "[img src=NAME/]" marker in the text is drawn as an image. */
    static boolean revisionDrawn(TextView view) {
        // indexOf gives -1 for an absent marker, which returns false before the cast.
        int at = view.getText().toString().indexOf("[img src=");
        // Exactly one ImageSpan must cover the marker's first character.
        return at >= 0 && ((Spanned) view.getText()).getSpans(at, at + 1, ImageSpan.class).length == 1;
    }

    JsonObject doc(int recordId) {
        // Reads the server's documents table directly, matching recordId as a string.
        return StubServer.find(server.table("documents"), "recordId", String.valueOf(recordId));
    }

    JsonObject task(int recordId, String uid) {
        // Null when the user has no task on the document, as tests assert after a task moves on.
        return StubServer.find(doc(recordId).getAsJsonArray("tasks"), "uid", uid);
    }

    String field(int recordId, String name) {
        // Same name as the form-row lookup but reads the stored value from the server.
        return StubServer.find(doc(recordId).getAsJsonArray("fields"), "name", name).get("data").getAsString();
    }

    @Test
    public void aDocumentShowsItsFormAndTheServersButtons() throws Exception {
        // Row positions line up with recordIds one higher, e.g. open(5) works on task(6, ...).
        start(signIn(), 6);
        // text2 joins step, unit and date, two spaces apart.
        assertEquals("核稿  办公室  2026-12-01", text(row(list, 0), android.R.id.text2));
        DocumentDealActivity a = open(0);
        assertEquals("关于开展年度安全生产检查的通知", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertEquals(List.of("下一步", "退回", "查看正文", "编辑正文", "批注正文", "附件", "流程记录"), buttons(a));
        // Opening also asks for signature data; with none stored this toast appears.
        await(() -> "该文档没有签批数据".equals(lastToast()));
        // a document waiting to be signed for is signed for and its message marked read
        await(() -> task(1, "u1").get("needSign").getAsInt() == 0 && task(1, "u1").has("messageRead"));

        // read-only values keep their line breaks, decimals and escaped characters
        assertEquals("各科室\n各直属单位", text(field(a, "主送"), R.id.element));
        assertEquals("12.5", text(field(a, "经费（万元）"), R.id.element));
        assertEquals("李四 <lisi@ajj.gov.cn>", text(field(a, "联系人"), R.id.element));
        TextView opinions = field(a, "核稿意见").findViewById(R.id.element);
        assertTrue(opinions.getText().toString().startsWith("请核稿。"));
        ImageSpan[] images = ((Spanned) opinions.getText()).getSpans(0, opinions.length(), ImageSpan.class);
        // The image source is the file server base plus the stored path, so it follows the port
        // the StubServer got.
        assertEquals(server.base() + "/files/document/sign_lisi.png", images[0].getSource());
        RadioGroup urgency = control(field(a, "紧急程度"), "urgency");
        assertEquals("普通", ((RadioButton) urgency.findViewById(urgency.getCheckedRadioButtonId())).getText());

        // each document word or year asks for its next number, the row's number mode still unchecked
        View number = field(a, "文号");
        // Each word keeps its own counter: word 1 gives 5, word 2 gives 10.
        for (int word = 1; word <= 2; word++) {
            ((Spinner) control(number, "organGenerationWordId")).setSelection(word);
            // Idle so the selection listener runs and sends the request before the wait.
            idle();
            String next = word == 1 ? "5" : "10";
            await(() -> next.equals(((EditText) control(number, "docNum")).getText().toString()));
        }

        // the text is downloaded to a viewer, or opened in the office engine from the office servlet
        tap(a, "查看正文");
        // This viewer is started from the application context, so its intent is queued on the
        // application.
        await(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(a.getApplication()).getNextStartedActivity();
        // The intent carries a local file path; the downloaded file must begin with the document's
        // title.
        assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8").startsWith("关于开展"));
        for (String button : new String[]{"编辑正文", "批注正文"}) {
            tap(a, button);
            await(() -> shadowOf(a).peekNextStartedActivity() != null);
            // Both buttons open the same servlet URL; the test fetches it itself to check the
            // body.
            String url = shadowOf(a).getNextStartedActivity().getData().toString();
            assertEquals(server.base() + "/desktop/officeserverservlet?moduleCode=govFile&recordId=m1", url);
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").startsWith("关于开展"));
            }
        }

        tap(a, "附件");
        await(() -> dialogList() != null);
        ListView files = dialogList();
        assertEquals("检查表.txt", text(row(files, 0), R.id.name));
        tap(a, "流程记录");
        // A new dialog is detected by its list no longer being the same object.
        await(() -> dialogList() != files);
        // text1 holds step and person, text2 time and opinion.
        assertEquals("拟稿  李四", text(row(dialogList(), 0), android.R.id.text1));
        assertEquals("2026-12-01 09:30  请核稿。", text(row(dialogList(), 0), android.R.id.text2));
    }

    @Test
    public void nextStepGoesToTheHandlerChosenInTheDialog() {
        start(signIn(), 6);
        DocumentDealActivity a = open(0);
        tap(a, "下一步");
        // With an empty form, validation stops at the document number first.
        assertEquals("文号不合法", lastToast());
        fillIn(a, "");
        tap(a, "下一步");
        // With the number filled but no opinion, the next check fails on the opinion.
        assertEquals("核稿意见不合法", lastToast());
        fillIn(a, "同意印发");
        EditText date = control(field(a, "签发日期"), "signDate");
        date.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the month argument is one below the month shown in
        // the field.
        picker.updateDate(2026, 11, 24);
        ok(picker);
        assertEquals("2026-12-24", date.getText().toString());
        tap(a, "下一步");

        // A valid form makes the screen ask for next steps, shown in a dialog.
        await(() -> dialogWith(R.id.next_steps_radio_group) != null);
        Dialog d = dialogWith(R.id.next_steps_radio_group);
        RadioButton sign = (RadioButton) ((RadioGroup) d.findViewById(R.id.next_steps_radio_group)).getChildAt(0);
        assertEquals("签发", sign.getText());
        // The first step and single approval come preselected, with a limit date offered.
        assertTrue(sign.isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.single_approve)).isChecked());
        assertEquals(View.VISIBLE, d.findViewById(R.id.group3_limit_date).getVisibility());
        // The second handler radio is picked instead of the default.
        RadioButton wangwu = (RadioButton) ((RadioGroup) d.findViewById(R.id.users_radio_group)).getChildAt(1);
        assertEquals("王五", wangwu.getText());
        wangwu.setChecked(true);
        ((CheckBox) d.findViewById(R.id.sendSms)).setChecked(true);
        ok(d);

        await(() -> "办理成功".equals(lastToast()));
        assertTrue(a.isFinishing());
        // The sender's task is gone and a new one sits at step sign for u3, with the SMS reminder
        // set.
        assertNull(task(1, "u1"));
        assertEquals("sign", task(1, "u3").get("elementId").getAsString());
        assertTrue(task(1, "u3").get("smsRemind").getAsBoolean());
        // The stored number combines the word, the year and the 5 fetched earlier.
        assertEquals("安办发〔2026〕5号", field(1, "docNumber"));
        assertEquals("2026-12-24", field(1, "signDate"));
        // The handled document drops out: 6 rows become 5.
        refreshList(5);
        // The receiving user has just this document and sees the chosen date read-only.
        start(signInAs("wangwu"), 1);
        assertEquals("2026-12-24", text(field(open(0), "签发日期"), R.id.element));
    }

    @Test
    public void claimReloadsTheDocumentThenItGoesToTheDefaultHandler() {
        start(signIn(), 6);
        DocumentDealActivity a = open(1);
        // This document must be claimed before it can be handled.
        assertEquals(List.of("领取", "查看正文", "附件", "流程记录"), buttons(a));
        tap(a, "查看正文");
        // This toast shows right after the tap, while the attachment toast below needs await.
        assertEquals("无正文", lastToast());
        tap(a, "附件");
        await(() -> "无附件".equals(lastToast()));
        tap(a, "领取");
        // Claiming reloads the document, so wait for the new button set.
        await(() -> buttons(a).contains("下一步"));
        assertEquals(List.of("下一步", "退回", "查看正文", "附件", "流程记录"), buttons(a));
        assertNull("the others offered it lose it", task(2, "u2"));
        // the receive number is asked for as soon as its type and year show, its mode still unchecked
        await(() -> "12".equals(((EditText) control(field(a, "收文编号"), "docNo")).getText().toString()));
        tap(a, "退回");
        // The server refuses fall-back at this step.
        await(() -> "当前活动不允许退回".equals(lastToast()));
        tap(a, "下一步");
        // The receive number is filled but its mode radio is unchecked.
        assertEquals("收文编号不合法", lastToast());
        ((RadioButton) ((RadioGroup) control(field(a, "收文编号"), "recvMode")).getChildAt(0)).setChecked(true);

        // No dialog this time: the document goes straight to the default handler named in the
        // toast.
        tap(a, "下一步");
        await(() -> "办理成功".equals(lastToast()));
        assertTrue(ShadowToast.showedToast("提交给 王五 进行 领导批示"));
        assertTrue(a.isFinishing());
        assertEquals("lead", task(2, "u3").get("elementId").getAsString());
        // The stored receive number joins the year and the fetched 12 with a hyphen.
        assertEquals("2026-12", field(2, "recvNumber"));
    }

    @Test
    public void readFinishAndCompleteEndTheirTasks() {
        start(signIn(), 6);
        DocumentDealActivity read = open(2);
        assertEquals(List.of("阅件", "查看正文", "附件", "流程记录"), buttons(read));
        // a cross-unit document (typeId 0) shows the history of every unit, expanded
        tap(read, "流程记录");
        // Waiting on the type also tells this history list apart from earlier dialog lists.
        await(() -> dialogList() instanceof ExpandableListView);
        ExpandableListView units = dialogList();
        assertEquals("省安监厅", text(row(units, 0), android.R.id.text1));
        // Rows count groups and their expanded children in flat order, so row 5 is a group header
        // and row 6 its first entry.
        assertEquals("本单位", text(row(units, 5), android.R.id.text1));
        assertEquals("登记  李四", text(row(units, 6), android.R.id.text1));
        tap(read, "阅件");
        await(() -> "阅件成功".equals(lastToast()));
        assertTrue(read.isFinishing());

        // The list was not refreshed, so positions 3 and 4 still name the same documents.
        DocumentDealActivity cosign = open(3);
        tap(cosign, "办毕");
        await(() -> "办理完毕".equals(lastToast()));
        assertTrue(cosign.isFinishing());

        DocumentDealActivity archive = open(4);
        tap(archive, "办结");
        await(() -> "办结成功".equals(lastToast()));
        assertTrue(archive.isFinishing());
        // Completing ends the whole document, not just the task.
        assertEquals("completed", doc(5).get("status").getAsString());
        // Three handled documents leave the list: 6 rows become 3.
        refreshList(3);
    }

    @Test
    public void fallBackNeedsAReasonOfOneTo100CharactersAndIsSentOnAgain() {
        start(signIn(), 6);
        DocumentDealActivity a = open(0);
        tap(a, "退回");
        await(() -> dialogWith(R.id.historySteps) != null);
        Dialog d = dialogWith(R.id.historySteps);
        RadioGroup steps = d.findViewById(R.id.historySteps);
        assertEquals("拟稿", ((RadioButton) steps.findViewById(steps.getCheckedRadioButtonId())).getText());
        ok(d);
        // An empty reason is refused on the spot, within ok's idle.
        assertEquals("退回原因不能为空", lastToast());
        ((EditText) d.findViewById(R.id.reason)).setText(new String(new char[101]).replace('\0', '字'));
        // 101 characters is one over the limit of 100.
        ok(d);
        assertEquals("退回原因不能超过100字", lastToast());
        // A refused reason keeps the dialog open for correction.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.reason)).setText("请补充检查范围");
        ok(d);
        await(() -> "办理成功".equals(lastToast()));
        assertTrue(a.isFinishing());
        assertEquals("draft", task(1, "u2").get("elementId").getAsString());
        // History entry 1 records the reason prefixed with 退回：.
        assertEquals("退回：请补充检查范围", doc(1).getAsJsonArray("history").get(1).getAsJsonObject().get("opinion").getAsString());

        // lisi sends it on to 核稿 / 张三, in whose list it shows again; the draft step's default
        // receiver 王五 comes without a next step, so the dialog's choices are what is sent
        start(signInAs("lisi"), 2);
        DocumentDealActivity draft = open(0);
        ((EditText) control(field(draft, "核稿意见"), "opinion")).setText("已补充");
        tap(draft, "下一步");
        await(() -> dialogWith(R.id.next_steps_radio_group) != null);
        d = dialogWith(R.id.next_steps_radio_group);
        RadioButton check = (RadioButton) ((RadioGroup) d.findViewById(R.id.next_steps_radio_group)).getChildAt(0);
        assertEquals("核稿", check.getText());
        assertTrue(check.isChecked());
        // The person picker supplies the handler instead of the radio group.
        pickHandler(draft, d, "张三");
        ok(d);
        await(() -> "办理成功".equals(lastToast()));
        assertEquals("check", task(1, "u1").get("elementId").getAsString());
        // No task for u3 shows the default receiver was not used.
        assertNull(task(1, "u3"));
        start(signIn(), 6);
        assertEquals("核稿  办公室  2026-12-01", text(row(list, 0), android.R.id.text2));
    }

    @Test
    public void fallBackToTheStepBefore() {
        start(signIn(), 6);
        DocumentDealActivity a = open(5);
        tap(a, "退回");
        await(() -> dialogWith(R.id.historySteps) != null);
        Dialog d = dialogWith(R.id.historySteps);
        RadioGroup steps = d.findViewById(R.id.historySteps);
        // A single earlier step is offered, preselected.
        assertEquals(1, steps.getChildCount());
        assertEquals("拟稿", ((RadioButton) steps.findViewById(steps.getCheckedRadioButtonId())).getText());
        ((EditText) d.findViewById(R.id.reason)).setText("请说明用房面积");
        ok(d);
        await(() -> "办理成功".equals(lastToast()));
        assertEquals("draft", task(6, "u2").get("elementId").getAsString());
    }

    @Test
    public void autoToOwnerAndAnEndStepChosenInTheDialog() {
        start(signIn(), 6);
        DocumentDealActivity review = open(5);
        // This step sends on to the owner without any dialog, landing at draft for u2.
        tap(review, "下一步");
        await(() -> "办理成功".equals(lastToast()));
        assertTrue(review.isFinishing());
        assertEquals("draft", task(6, "u2").get("elementId").getAsString());

        // Position 0 is still the first document, as the list was not refreshed.
        DocumentDealActivity a = open(0);
        fillIn(a, "同意");
        tap(a, "下一步");
        await(() -> dialogWith(R.id.next_steps_radio_group) != null);
        Dialog d = dialogWith(R.id.next_steps_radio_group);
        ((RadioButton) ((RadioGroup) d.findViewById(R.id.next_steps_radio_group)).getChildAt(2)).setChecked(true);
        // The third step hides the handler section, so OK needs no handler.
        assertEquals(View.GONE, d.findViewById(R.id.group2_handle_persons).getVisibility());
        ok(d);
        await(() -> "办结成功".equals(lastToast()));
        assertEquals("completed", doc(1).get("status").getAsString());
    }

    /**
     * NATIVE mode makes Robolectric draw canvases and bitmaps for real, so the pad's strokes
     * become pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handwrittenRevisionIsStoredAndDrawnInTheField() {
        start(signIn(), 6);
        DocumentDealActivity a = open(0);
        await(() -> "该文档没有签批数据".equals(lastToast()));
        View opinion = field(a, "核稿意见");
        // Child 1 of the opinion's multiedit row is the handwriting button.
        TextView sign = (TextView) ((ViewGroup) opinion.findViewById(R.id.multiedit)).getChildAt(1);
        assertEquals("手写签批", sign.getText());
        sign.performClick();
        idle();
        View pad = dialogWith(R.id.normal_revision_view).findViewById(R.id.normal_revision_view);
        float[] xy = {10, 10, 60, 40, 120, 20, 160, 60};
        for (int i = 0; i < xy.length; i += 2) {
            // First point DOWN, last UP, others MOVE: (10,10) down, (60,40) and (120,20) move,
            // (160,60) up; eventTime is i.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
        }
        dialogWith(R.id.normal_revision_view).findViewById(R.id.save_btn).performClick();

        // stored on the revision servlet under the signed-in user, reloaded and drawn in the field
        TextView element = opinion.findViewById(R.id.element);
        // Both must hold: the element shown and its marker drawn as one image.
        await(() -> element.getVisibility() == View.VISIBLE && revisionDrawn(element));
        // Keeps just the digits inside the marker, the stored signer name; (?s) lets the match
        // span line breaks.
        String name = element.getText().toString().replaceAll("(?s).*\\[img src=(\\d+)/\\].*", "$1");
        JsonObject stored = StubServer.find(server.table("revisionSignatures"), "signerName", name);
        assertEquals("1", stored.get("recordId").getAsString());
        assertEquals("张三", stored.get("user").getAsString());

        // handed on to someone chosen in the person picker, the revision kept with the opinion
        fillIn(a, "同意");
        tap(a, "下一步");
        await(() -> dialogWith(R.id.next_steps_radio_group) != null);
        Dialog d = dialogWith(R.id.next_steps_radio_group);
        ((RadioButton) ((RadioGroup) d.findViewById(R.id.next_steps_radio_group)).getChildAt(1)).setChecked(true);
        // With step 1 chosen the handler radios are hidden, leaving the person picker.
        assertEquals(View.GONE, d.findViewById(R.id.users_radio_group).getVisibility());
        pickHandler(a, d, "李四");
        ok(d);
        await(() -> "办理成功".equals(lastToast()));
        // The picked person holds u2's task at countersign.
        assertEquals("countersign", task(1, "u2").get("elementId").getAsString());

        // lisi finds it in her list and sees zhangsan's revision in the field
        start(signInAs("lisi"), 2);
        TextView seen = field(open(0), "核稿意见").findViewById(R.id.element);
        await(() -> revisionDrawn(seen));
        // The other user's field draws the same stored name.
        assertTrue(seen.getText().toString().contains("[img src=" + name + "/]"));
    }
}
