/*
 * Runs each revision dialog the way a user would and checks what it hands back. Each test shows a
 * dialog and takes it back with ShadowDialog.getLatestDialog, or with the latest popup window for
 * stamps. It then writes on the dialog's pads and presses its buttons by view id. The main looper
 * is idled after each click so that posted work has finished before the assertions run. Saved
 * results arrive through the shared done listener, which keeps the last bitmap and its type in
 * fields. Native graphics mode makes bitmap sizes and pixel colours come from real drawing.
 */
package com.almetix.iapprevisionw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetix.iapprevision.iAppRevisionEditView;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevision;
import com.almetix.iapprevisionw.view.ImportSignatureDialog;
import com.almetix.iapprevisionw.view.RevisionFullScreenDialog;
import com.almetix.iapprevisionw.view.RevisionGridDialog;
import com.almetix.iapprevisionw.view.RevisionMultipleDialog;
import com.almetix.iapprevisionw.view.RevisionNormalDialog;
import com.almetix.iapprevisionw.view.RevisionSettingDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;

/** The README example's dialogs in a plain host activity, strokes given as touch events. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevisionDialogsTest extends AppTestBase {
    static final String KEY = "YOUR_IAPPREVISION_COPYRIGHT_KEY";
    Activity host;
    /**
     * Last bitmap delivered to done; a test sets it to null first when a later assertNotNull must
     * prove a fresh delivery.
     */
    Bitmap got;
    /**
     * Type string from the last save: "0" after handwriting, "1" after a common phrase in word
     * mode, and the normal dialog's show type otherwise.
     */
    String gotType;
    final OnFinishListener done = (view, bitmap, type) -> { got = bitmap; gotType = type; };

    @Before
    public void host() {
        // A new bare activity for every test, so each test starts with no dialog and no history
        // from the others.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A stroke through the points (x, y pairs) as touch events. */
    static void stroke(View v, float... xy) {
        // All events share one down time and are spaced 2 ms apart by i, so their event times
        // always increase.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // First pair is DOWN, last pair is UP, any pairs between are MOVE; for
            // 20,20,60,40,100,30 that gives DOWN, MOVE, UP. A single pair only sends DOWN, which
            // leaves the stroke open.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
    }

    static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Runs whatever the click posted to the main thread, so the caller sees the dialog's
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the dialog lets clicks nest, as in click(click(d, a), b).
        return d;
    }

    static int visibility(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void fullScreenDrawPreviewSave() {
        RevisionFullScreenDialog full = new RevisionFullScreenDialog(host, KEY, "张三", "field1");
        full.setOnFinishListener(done);
        full.showRevisionWindow();
        Dialog d = ShadowDialog.getLatestDialog();
        // Three points 80 px apart horizontally.
        stroke(d.findViewById(R.id.fullscreen_handwrite_view), 20, 20, 60, 40, 100, 30);
        click(d, R.id.save_btn);
        // After save, the action buttons are gone while the preview is shown.
        assertEquals(View.GONE, visibility(d, R.id.action_btns));
        // The preview itself is clicked to confirm, which closes the dialog and delivers the
        // bitmap.
        click(d, R.id.demo_save_sign);
        assertFalse(d.isShowing());
        assertEquals("0", gotType);
        // Ink runs from x 20 to 100; a round cap of half a 2 px pen at each end adds 1 px per
        // side, so 80 + 2 = 82.
        assertEquals("the panel's default pen, a 2 px ballpoint", 82, got.getWidth());
    }

    @Test
    public void fullScreenEraseUndoRedoClear() {
        new RevisionFullScreenDialog(host, KEY, "张三", "field1").showRevisionWindow();
        Dialog d = ShadowDialog.getLatestDialog();
        iAppRevisionView pad = d.findViewById(R.id.fullscreen_handwrite_view);
        stroke(pad, 20, 20, 100, 20);
        // Undoing the only stroke leaves nothing, so saveValidSign gives null; redo brings it
        // back.
        click(d, R.id.undo_btn);
        assertNull(pad.saveValidSign());
        click(d, R.id.redo_btn);
        assertNotNull(pad.saveValidSign());
        // The first press turns eraser on; erasing the same line clears its pixels, so the cropped
        // save is null even though strokes remain.
        click(d, R.id.earse_btn);
        stroke(pad, 20, 20, 100, 20);
        assertNull(pad.saveValidSign());
        // The second press turns eraser off again, and the new line at y 60 is ink.
        click(d, R.id.earse_btn);
        stroke(pad, 20, 60, 100, 60);
        assertNotNull(pad.saveValidSign());
        click(d, R.id.clear_btn);
        click(d, R.id.save_btn);
        // Cleared strokes leave no preview to confirm.
        assertEquals("an empty pad shows no preview", View.GONE, visibility(d, R.id.demo_save_sign));
    }

    @Test
    public void multipleSignWithPenSettingsWordAndGrid() {
        RevisionMultipleDialog multiple = new RevisionMultipleDialog(host, KEY, "张三", "field1");
        multiple.setOnFinishListener(done);
        multiple.showRevisionWindow();
        Dialog d = ShadowDialog.getLatestDialog();
        // The brush chosen in the pen settings writes 70 pixels wide.
        click(d, R.id.pen_btn);
        AlertDialog setting = (AlertDialog) ShadowDialog.getLatestDialog();
        ((GridView) setting.findViewById(R.id.pen_type)).performItemClick(null, 1, 1);
        // Positive button applies the setting; idling lets that reach the pad before the stroke.
        setting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stroke(d.findViewById(R.id.multiple_revision_view), 100, 100, 200, 100);
        click(d, R.id.save_btn);
        // While the preview is up, the word button must not switch mode, which is shown by the
        // save preview staying visible.
        click(d, R.id.word_revision);
        assertEquals("no mode switch during the preview", View.VISIBLE, visibility(d, R.id.multiple_save_revision));
        click(d, R.id.multiple_save_revision);
        assertEquals("0", gotType);
        // A horizontal line with a 70 px brush is at least 70 px tall.
        assertTrue(got.getHeight() >= 70);

        multiple = new RevisionMultipleDialog(host, KEY, "张三", "field1");
        multiple.setOnFinishListener(done);
        multiple.showRevisionWindow();
        // Word mode first, then the common phrase menu; choosing the agree item writes that
        // phrase, so the save is typed "1".
        d = click(click(ShadowDialog.getLatestDialog(), R.id.word_revision), R.id.common_expression);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.common_word_agree, 0);
        click(click(d, R.id.save_btn), R.id.multiple_save_revision);
        assertEquals("1", gotType);

        // Cleared so that assertNotNull below proves the grid save delivered.
        got = null;
        multiple = new RevisionMultipleDialog(host, KEY, "张三", "field1");
        multiple.setOnFinishListener(done);
        multiple.showRevisionWindow();
        d = click(ShadowDialog.getLatestDialog(), R.id.grid_revision);
        // Grid save stays disabled until a cell is written.
        assertFalse(d.findViewById(R.id.grid_save_btn).isEnabled());
        writeCells(d, 2);
        click(d, R.id.grid_save_btn);
        assertEquals("0", gotType);
        assertNotNull(got);
    }

    @Test
    public void multipleShownAgainAfterAPreviewSwitchesModes() {
        RevisionMultipleDialog multiple = new RevisionMultipleDialog(host, KEY, "张三", "field1");
        multiple.showRevisionWindow();
        Dialog d = ShadowDialog.getLatestDialog();
        stroke(d.findViewById(R.id.multiple_revision_view), 100, 100, 200, 100);
        // Save then cancel the preview; the dialog is then shown again by the same object.
        click(click(d, R.id.save_btn), R.id.multiple_cancel_revision);
        multiple.showRevisionWindow();
        d = click(ShadowDialog.getLatestDialog(), R.id.word_revision);
        // The phrase button being visible shows that word mode took effect after the earlier
        // preview.
        assertEquals(View.VISIBLE, visibility(d, R.id.common_expression));
    }

    /** Writes count cells in the grid, each handed on after the auto-save time. */
    static void writeCells(Dialog d, int count) {
        iAppRevisionEditView edit = d.findViewById(R.id.grid_revisionEditView);
        // Counted from the current length, so cells added by earlier steps don't matter.
        int before = edit.length();
        for (int i = 0; i < count; i++) {
            // Each stroke ends in UP, which in the shown view schedules the cell hand-off after
            // the auto-save delay.
            stroke(d.findViewById(R.id.grid_get_revision), 10, 10, 80, 90);
            // 600 ms must reach past the dialog's auto-save delay; the view's own default of 1000
            // ms would not fire within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Each handed-on cell adds one image character to the edit view.
        assertEquals(before + count, edit.length());
        assertTrue(d.findViewById(R.id.grid_save_btn).isEnabled());
    }

    @Test
    public void gridCellsSpaceEnterUndoSave() {
        RevisionGridDialog grid = new RevisionGridDialog(host, KEY, "张三", "field1");
        grid.setOnFinishListener(done);
        grid.showRevisionWindow();
        Dialog d = ShadowDialog.getLatestDialog();
        writeCells(d, 2);
        // Two cells, a blank and a line break make 4 characters; one undo removes the break,
        // leaving 3.
        click(click(d, R.id.grid_space_btn), R.id.grid_enter_btn);
        click(d, R.id.grid_undo_btn);
        iAppRevisionEditView edit = d.findViewById(R.id.grid_revisionEditView);
        assertEquals(3, edit.length());
        click(d, R.id.grid_save_btn);
        assertNotNull(got);
        assertFalse(d.isShowing());
    }

    @Test
    public void normalDialogCoverFloatReplace() {
        Bitmap[] saved = new Bitmap[3];
        // Show types 0, 1 and 2 are cover, float and replace, and each must come back as the save
        // type.
        for (int type = 0; type < 3; type++) {
            RevisionNormalDialog normal = new RevisionNormalDialog(host, KEY, "张三", "field1", 0.5f);
            normal.setOnFinishListener(done);
            normal.showRevisionWindow(type);
            Dialog d = ShadowDialog.getLatestDialog();
            View pad = d.findViewById(R.id.normal_revision_view);
            // The pad height is its width times the 0.5 passed to the constructor, cut to int.
            assertEquals((int) (pad.getLayoutParams().width * 0.5f), pad.getLayoutParams().height);
            click(d, R.id.save_btn);
            // Saving with nothing written keeps the dialog open and delivers nothing.
            assertTrue("nothing written keeps it open", d.isShowing());
            if (type == 2) {
                // Replace takes typed text, so two key presses write it instead of a stroke.
                pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
                pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_K));
            } else {
                stroke(pad, 20, 20, 60, 20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            click(d, R.id.save_btn);
            assertEquals(String.valueOf(type), gotType);
            saved[type] = got;
        }
        // Cover returns the whole pad, whose width is 90% of the screen width.
        assertEquals("cover saves the whole area", saved[0].getWidth(), ((int) (host.getResources().getDisplayMetrics().widthPixels * 0.9)));
        // A 40 px line with round caps of a 10 px pen is 40 + 5 + 5 = 50 px wide once cropped to
        // its ink.
        assertEquals("float saves the ink", 50, saved[1].getWidth());
        assertTrue(saved[2].getWidth() > 0);
    }

    @Test
    public void settingsStoredUnderTheKeyNames() {
        int[] sign = new int[3];
        RevisionSettingDialog setting = new RevisionSettingDialog(host, (color, type, size) -> {
            sign[0] = color; sign[1] = type; sign[2] = size;
        });
        // Stores this setting under these three preference names instead of the defaults.
        setting.setKeyName("f1sign_color", "f1sign_type", "f1sign_size");
        setting.show();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((GridView) d.findViewById(R.id.pen_color)).performItemClick(null, 8, 8);
        ((GridView) d.findViewById(R.id.pen_type)).performItemClick(null, 2, 2);
        ((SeekBar) d.findViewById(R.id.seek_line_size)).setProgress(10);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Colour position 8 is red and type position 2 is the pencil.
        assertEquals(0xffff0000, sign[0]);
        assertEquals(2, sign[1]);
        assertEquals("pencil minimum 5 plus 10", 15, sign[2]);
        // Size is kept as a float in the pen_info preferences under the given key.
        assertEquals(15f, host.getSharedPreferences("pen_info", Context.MODE_PRIVATE).getFloat("f1sign_size", 0), 0);

        setting.show();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening reads the stored size back into the label; this dialog's label uses a
        // full-width colon.
        assertEquals("铅笔宽度：15", ((TextView) d.findViewById(R.id.txt_width)).getText().toString());

        int[] word = new int[2];
        // A two-argument listener makes a word setting without the pen type grid.
        RevisionSettingDialog wordSetting = new RevisionSettingDialog(host, (color, size) -> {
            word[0] = color; word[1] = size;
        });
        // Sets the bar's maximum, so setProgress(80) is capped at 50 and the size is 20 + 50.
        wordSetting.setProgress(50);
        wordSetting.setKeyName("f1word_color", "f1word_type", "f1word_size");
        wordSetting.show();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.pen_type).getVisibility());
        ((SeekBar) d.findViewById(R.id.seek_line_size)).setProgress(80);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("word sizes stop at 20 + 50", 70, word[1]);
    }

    @Test
    public void fullScreenRemembersThePenOfItsPanelAndOfTheSettings() {
        // No key names are set here, so the defaults are what the full screen panel reads back.
        RevisionSettingDialog setting = new RevisionSettingDialog(host, (color, type, size) -> { });
        setting.show();
        AlertDialog s = (AlertDialog) ShadowDialog.getLatestDialog();
        ((GridView) s.findViewById(R.id.pen_type)).performItemClick(null, 2, 2);
        ((SeekBar) s.findViewById(R.id.seek_line_size)).setProgress(10);
        s.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        new RevisionFullScreenDialog(host, KEY, "张三", "field1").showRevisionWindow();
        Dialog d = ShadowDialog.getLatestDialog();
        // The panel's own label uses an ASCII colon, unlike the setting dialog.
        assertEquals("the settings' pen read back", "铅笔宽度:15", ((TextView) d.findViewById(R.id.txt_width)).getText().toString());
        ((GridView) d.findViewById(R.id.pen_type)).performItemClick(null, 1, 1);
        ((SeekBar) d.findViewById(R.id.seek_line_size)).setProgress(15);
        ((GridView) d.findViewById(R.id.pen_color)).performItemClick(null, 8, 8);
        // Closed without saving; the pen changed in the panel must still carry over.
        click(d, R.id.close_btn);

        RevisionFullScreenDialog full = new RevisionFullScreenDialog(host, KEY, "张三", "field1");
        full.setOnFinishListener(done);
        full.showRevisionWindow();
        d = ShadowDialog.getLatestDialog();
        // A brush of 70 plus progress 15 gives 85.
        assertEquals("毛笔宽度:85", ((TextView) d.findViewById(R.id.txt_width)).getText().toString());
        assertEquals(0xffff0000, ((ColorDrawable) d.findViewById(R.id.line_demo).getBackground()).getColor());
        // and the pad writes with it: red, 85 pixels wide
        stroke(d.findViewById(R.id.fullscreen_handwrite_view), 100, 100, 200, 100);
        click(click(d, R.id.save_btn), R.id.demo_save_sign);
        assertTrue(got.getHeight() >= 85);
        // The brush has full alpha, so the middle of the line is exactly red.
        assertEquals(0xffff0000, got.getPixel(got.getWidth() / 2, got.getHeight() / 2));
    }

    @Test
    public void importStampWithPassword() {
        Environment.getExternalStorageDirectory().mkdirs();
        String url = Global.HOST_DESKTOP + "webRevisionServlet";
        iAppRevision_iWebRevision rev = new iAppRevision_iWebRevision();
        rev.setCopyRight(host, KEY, "张三");
        ImportSignatureDialog stamps = new ImportSignatureDialog(rev, url, host, 400, 300, "张三");
        stamps.setSignatureListener(bitmap -> got = bitmap);
        stamps.showSignatureWindow();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        Spinner list = v.findViewById(R.id.choose_signature);
        // Stamps load in the background; waits for the spinner's adapter.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        TextView prompt = v.findViewById(R.id.prompt_info);

        ((EditText) v.findViewById(R.id.pwd_edittext)).setText("9999");
        v.findViewById(R.id.sign_btn).performClick();
        await(() -> prompt.length() > 0);
        // A wrong password shows the failure prompt, and confirming then hands on nothing.
        assertEquals("打开失败:签名或密码错误！", prompt.getText().toString());
        v.findViewById(R.id.ok).performClick();
        assertNull("no stamp, nothing handed on", got);

        ((EditText) v.findViewById(R.id.pwd_edittext)).setText("1111");
        v.findViewById(R.id.sign_btn).performClick();
        await(() -> prompt.getText().toString().equals("打开成功！"));
        v.findViewById(R.id.ok).performClick();
        // The delivered stamp canvas has the 400 px width passed to the constructor, and
        // confirming closes the popup.
        assertEquals("the stamp canvas as given", 400, got.getWidth());
        assertFalse(popup.isShowing());
    }
}
