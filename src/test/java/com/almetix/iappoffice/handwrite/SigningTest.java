/*
 * Opens the handwriting pad, the pen-settings dialog and the page-signing dialog in a plain host
 * activity. Native graphics are used so that saved images and shown pages can be checked by
 * counting pixels of a pen colour. Strokes go in as touch events through draw(), and latest()
 * idles the main looper so a dialog just shown is laid out before use. pages() writes the blank
 * page images that the signing dialog opens. The pen_info preferences are shared by the tests'
 * presets, the settings dialog and the views, while saved marks are files named by user and page
 * in the sign folder.
 */
package com.almetix.iappoffice.handwrite;

import static cn.brilelix.goa.AppTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almetix.iappoffice.R;
import com.almetix.iappoffice.file.FileUtil;
import com.almetix.kinggridsign.AlmeTixView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The signing module (handwriting dialogs and views), run as the README example opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningTest {

    /**
     * Set afresh by host() before each test, so no dialog, folder or preference handle carries
     * over between tests.
     */
    private Activity a;
    private String dir;
    private SharedPreferences pen;

    @Before
    public void host() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        dir = a.getExternalFilesDir(null) + "/sign/";
        new File(dir).mkdirs();
        // The same preferences the settings dialog writes, so tests can preset or read back pen
        // type, width and colour.
        pen = a.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
    }

    /** A stroke through the points (x, y pairs), as touch events. */
    static void draw(View v, float... p) {
        // Every event uses one time for both down and event time, which is enough for the views to
        // follow the path.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Points come as x, y pairs, so the array needs an even length of at least 2. For 20, 20,
        // 120, 80 this sends DOWN at (20, 20), one MOVE at (120, 80), then UP.
        for (int i = 2; i < p.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, p[i], p[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1], 0));
    }

    /** Pixels of the bitmap close to this opaque colour. */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                // A pixel counts if alpha is over 200 and the summed red, green and blue
                // differences are under 60. For example, 0xFFEE1111 against pure red gives 17 + 17
                // + 17 = 51, so it counts. Faint anti-aliased edges do not.
                if (Color.alpha(c) > 200 && Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                        + Math.abs(Color.blue(c) - Color.blue(color)) < 60) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The dialog shown last, laid out. */
    static Dialog latest() {
        // Runs what the main looper has queued, so a dialog that was just shown is laid out before
        // the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static Bitmap page(Dialog d) {
        // The page shown in the signing dialog is the bitmap behind its page image view, so pixel
        // counts see marks merged onto it.
        return ((BitmapDrawable) ((ScaleImageView) d.findViewById(R.id.pageImg)).getDrawable()).getBitmap();
    }

    @Test
    public void handwritePadSavesCroppedStrokesAndBroadcastsTheirPath() throws Exception {
        new CustomHandwrite(a, a, dir, "签批单位").showHandwrite();
        Dialog d = latest();
        assertEquals("签批单位", ((TextView) d.findViewById(R.id.register_company)).getText().toString());
        AlmeTixView pad = d.findViewById(R.id.writing_canvas);
        // Undo removes the only stroke, so save finds the pad empty, shows a toast and keeps the
        // dialog open.
        draw(pad, 20, 20, 120, 80);
        click(d, R.id.btn_undo);
        click(d, R.id.btn_save);
        assertEquals("签批内容为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Redo brings the stroke back, and clear then empties the pad.
        click(d, R.id.btn_redo);
        click(d, R.id.btn_clear);
        assertTrue(pad.isEmpty());

        draw(pad, 20, 20, 120, 80);
        click(d, R.id.btn_save);
        assertFalse(d.isShowing());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.almetix.imgpath".equals(i.getAction())).findFirst().get();
        String path = sent.getStringExtra("imgpath");
        // The broadcast carries the saved file's path: a tmpimg name with .png in the given
        // folder.
        assertTrue(path, path.startsWith(dir + "tmpimg") && path.endsWith(".png"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap png = BitmapFactory.decodeFile(path, o);
        assertEquals("image/png", o.outMimeType);
        // cropped to the 100 x 60 stroke and its 10 px pen, drawn in the default red
        assertTrue(png.getWidth() + "x" + png.getHeight(), png.getWidth() <= 112 && png.getHeight() <= 72 && png.getWidth() >= 100);
        assertTrue(count(png, Color.RED) > 100);
    }

    @Test
    public void handwritePadSavesIntoAFolderGivenWithoutSlashAndSurvivesAMissingOne() {
        // First the sign folder without its trailing slash, then a subfolder that was never made.
        String folder = dir.substring(0, dir.length() - 1);
        for (String f : new String[] { folder, dir + "missing" }) {
            new CustomHandwrite(a, a, f, "").showHandwrite();
            Dialog d = latest();
            draw(d.findViewById(R.id.writing_canvas), 20, 20, 120, 80);
            click(d, R.id.btn_save);
            assertFalse(d.isShowing());
        }
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The save into the missing folder still closes the dialog but announces nothing, so the
        // one intent comes from the first pass.
        assertEquals("only the saved file is announced", 1, sent.size());
        String path = sent.get(0).getStringExtra("imgpath");
        assertTrue(path, path.startsWith(dir + "tmpimg") && new File(path).isFile());
    }

    @Test
    public void penSettingsChooseTypeWidthAndColourAndStoreThem() {
        new CustomHandwrite(a, a, dir, "").showHandwrite();
        Dialog d = latest();
        AlmeTixView pad = d.findViewById(R.id.writing_canvas);
        click(d, R.id.btn_pen);
        Dialog s = latest();
        ((GridView) s.findViewById(R.id.pen_type_selector)).performItemClick(null, AlmeTixView1.TYPE_BRUSHPEN, 0);
        // Picking the brush pen by its type constant as grid position switches the width label to
        // the brush range.
        assertEquals("毛笔宽度：70", ((TextView) s.findViewById(R.id.width)).getText().toString());
        ((SeekBar) s.findViewById(R.id.seekset)).setProgress(5);
        ((GridView) s.findViewById(R.id.pen_color_selector)).performItemClick(null, 1, 1);
        // With the label at 70, progress 5 is expected to store a maximum width of 75, and colour
        // position 1 stores the blue below; closing writes both to pen_info.
        click(s, R.id.btn_close_setting);
        assertFalse(s.isShowing());
        int blue = Color.argb(0xFF, 0x30, 0x73, 0xAA);
        assertEquals(AlmeTixView1.TYPE_BRUSHPEN, pen.getInt("penType", -1));
        assertEquals(75f, pen.getFloat("penMaxSize", 0), 0);
        assertEquals(blue, pen.getInt("penColor", 0));
        // the pad draws with the new pen: 75 px wide
        draw(pad, 10, 120, 200, 120);
        Bitmap b = pad.exportToBitmap(false, Bitmap.CompressFormat.PNG, false);
        assertEquals(blue, b.getPixel(100, 150));
    }

    @Test
    public void storedWidthIsClampedToThePenTypesRange() {
        // A ballpen width of 100 is above the ballpen's range. The dialog shows 12 and writes 12
        // back on closing.
        pen.edit().putInt("penType", AlmeTixView1.TYPE_BALLPEN).putFloat("penMaxSize", 100f).commit();
        new CustomHandwrite(a, a, dir, "").showHandwrite();
        click(latest(), R.id.btn_pen);
        Dialog s = latest();
        assertEquals("钢笔宽度:12", ((TextView) s.findViewById(R.id.width)).getText().toString());
        click(s, R.id.btn_close_setting);
        assertEquals(12f, pen.getFloat("penMaxSize", 0), 0);
    }

    /**
     * Writes n white 794 × 1123 pages named 1.gif … n.gif, with PNG-encoded data under those
     * names.
     */
    private void pages(int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            Bitmap b = Bitmap.createBitmap(794, 1123, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            FileOutputStream out = new FileOutputStream(dir + i + ".gif");
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
    }

    /**
     * Holds the dialog object made by the latest sign() call, so a test can change its settings
     * after it is shown.
     */
    private CustomSignature sign;

    /** The README's CustomSignature lines. */
    private Dialog sign(String user) {
        sign = new CustomSignature(a, 1, user);
        FileUtil files = new FileUtil(dir);
        sign.setFileUtil(files);
        sign.setGifFlag(true);
        sign.showHandwrite();
        // Gives the dialog page 1's image built from 1.gif before the drawer is updated.
        sign.initImageView(files.getCompoundBitmap(1, dir + "1.gif", false, 0));
        sign.updateSliderDrawer();
        return latest();
    }

    /**
     * Clicking save, showAll or delete starts work that ends later. The tests treat the save
     * button being enabled again as the sign that it has finished.
     */
    private static void save(Dialog d, int button) {
        click(d, button);
        await(() -> d.findViewById(R.id.btn_save).isEnabled());
    }

    /**
     * Reads the first six bytes as ASCII. A GIF89a file starts with exactly that signature.
     */
    private static String head(File f) throws Exception {
        byte[] b = new byte[6];
        new FileInputStream(f).read(b);
        return new String(b, "US-ASCII");
    }

    @Test
    public void signingSavesMarksAsGifMergesThemAndTurnsPages() throws Exception {
        pages(2);
        Dialog d = sign("zhangsan");
        AlmeTixView1 pad = d.findViewById(R.id.writing_canvas);
        draw(pad, 20, 20, 100, 20);
        save(d, R.id.btn_save);
        // Marks are saved as the user name followed by the page number, with .gif.
        File mark = new File(dir + "zhangsan1.gif");
        assertEquals("GIF89a", head(mark));
        // Saving clears the pad, and the mark then appears merged onto the shown page.
        assertTrue(pad.isEmpty());
        int first = count(BitmapFactory.decodeFile(mark.getPath()), Color.RED);
        assertTrue(first > 0);
        assertTrue(count(page(d), Color.RED) > 0);
        ViewGroup boxes = d.findViewById(R.id.checkedlist);
        assertEquals("zhangsan", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        // The signer's own box is listed first and cannot be toggled.
        assertFalse(boxes.getChildAt(0).isEnabled());

        // a second stroke on the page is merged with the first
        draw(pad, 20, 60, 100, 60);
        // For example, 400 red pixels after the first save would need more than 600 after this
        // one, so the saved file holds both strokes.
        save(d, R.id.btn_save);
        assertTrue(count(BitmapFactory.decodeFile(mark.getPath()), Color.RED) > first * 3 / 2);

        // next page shows page 2 without marks; previous saves page 2's strokes and shows page 1 with its marks
        Bitmap p1 = page(d);
        // Waiting for a new bitmap object and an enabled save button means the page change has
        // finished loading.
        click(d, R.id.page_next);
        await(() -> page(d) != p1 && d.findViewById(R.id.btn_save).isEnabled());
        assertEquals(0, count(page(d), Color.RED));
        assertTrue("画笔 drawn enabled", StateSet.stateSetMatches(new int[]{android.R.attr.state_enabled},
                d.findViewById(R.id.btn_pen).getDrawableState()));
        Bitmap p2 = page(d);
        draw(pad, 20, 100, 100, 100);
        // Going back with an unsaved stroke on page 2 writes zhangsan2.gif before page 1 is shown
        // again.
        click(d, R.id.page_pre);
        await(() -> page(d) != p2 && d.findViewById(R.id.btn_save).isEnabled());
        assertEquals("GIF89a", head(new File(dir + "zhangsan2.gif")));
        // Page 1 comes back with the same red count it had before leaving.
        assertEquals(count(p1, Color.RED), count(page(d), Color.RED));
    }

    @Test
    public void editTypeOneClosesAndBroadcastsOnceTheMarksAreWritten() throws Exception {
        pages(1);
        Dialog d = sign("zhangsan");
        // Set after the dialog is shown, this makes a save close the dialog and broadcast once the
        // marks are written.
        sign.setEditType(1);
        draw(d.findViewById(R.id.writing_canvas), 20, 20, 100, 20);
        click(d, R.id.btn_save);
        // Right after the click the marks are still being written, so the dialog is open and
        // nothing has been broadcast.
        assertTrue("open while the marks are written", d.isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        await(() -> !d.isShowing());
        assertEquals("com.almetix.iappoffice.fullsignature.save",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals("GIF89a", head(new File(dir + "zhangsan1.gif")));
    }

    @Test
    public void strokesLandOnThePageWhereItWasMovedTo() throws Exception {
        pages(1);
        Dialog d = sign("zhangsan");
        // Move mode relabels the toggle and hides the left panel, so drags pan the page image
        // instead of drawing.
        click(d, R.id.write_move);
        assertEquals("签批", ((TextView) d.findViewById(R.id.zoomText)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.leftPanel1).getVisibility());
        ScaleImageView img = d.findViewById(R.id.pageImg);
        // Dragging up by 100 px pans the image, and index 5 of an Android matrix is its vertical
        // translation, expected below zero.
        draw(img, 100, 300, 100, 200);
        float[] m = new float[9];
        img.getImageMatrix().getValues(m);
        assertTrue(m[5] < 0);
        click(d, R.id.write_move);
        AlmeTixView1 pad = d.findViewById(R.id.writing_canvas);
        draw(pad, 20, 20, 100, 20);
        save(d, R.id.btn_save);
        // the stroke's top edge on the 794 px page: (20 - 5 px of pen - pan) scaled from the pad
        Bitmap mark = BitmapFactory.decodeFile(dir + "zhangsan1.gif");
        // Finds the first bitmap row that holds any red pixel.
        int top = 0;
        while (count(Bitmap.createBitmap(mark, 0, top, mark.getWidth(), 1), Color.RED) == 0) {
            top++;
        }
        // For example, a pan of −100 on a 400 px pad gives (15 + 100) × 794 / 400 ≈ 228, with 4 px
        // allowed either way.
        assertEquals((15 - m[5]) * 794 / pad.getWidth(), top, 4);
    }

    @Test
    public void signerBoxesHideOthersMarksAndOwnMarksCanBeDeleted() throws Exception {
        pages(1);
        // lisi signs in blue and zhangsan in red, so the colour counts tell their marks apart.
        pen.edit().putInt("penColor", Color.BLUE).commit();
        Dialog d = sign("lisi");
        draw(d.findViewById(R.id.writing_canvas), 20, 20, 100, 20);
        save(d, R.id.btn_save);
        // Closing ends lisi's session, and the next sign() call opens a new dialog as zhangsan.
        click(d, R.id.btn_close);

        pen.edit().putInt("penColor", Color.RED).commit();
        Dialog z = sign("zhangsan");
        // Another signer's saved marks are merged into the page as soon as the dialog opens.
        assertTrue("lisi's marks show at once", count(page(z), Color.BLUE) > 0);
        draw(z.findViewById(R.id.writing_canvas), 20, 60, 100, 60);
        save(z, R.id.btn_save);
        assertTrue(count(page(z), Color.BLUE) > 0);
        assertTrue(count(page(z), Color.RED) > 0);
        ViewGroup boxes = z.findViewById(R.id.checkedlist);
        CheckBox lisi = (CheckBox) boxes.getChildAt(0);
        assertEquals("lisi", lisi.getText().toString());

        // Unchecking lisi's box reloads the page without the blue marks.
        lisi.performClick();
        await(() -> z.findViewById(R.id.btn_save).isEnabled());
        assertEquals(0, count(page(z), Color.BLUE));
        // "show all" off, then on again: lisi's box follows and the marks come back
        save(z, R.id.showAll);
        // Each showAll click is awaited like a save, because it reloads the page.
        save(z, R.id.showAll);
        assertTrue(lisi.isChecked());
        assertTrue(count(page(z), Color.BLUE) > 0);

        // Deleting removes only the current signer's marks and file, so the red goes and the blue
        // stays.
        save(z, R.id.btn_sign_delete);
        assertEquals(0, count(page(z), Color.RED));
        assertTrue(count(page(z), Color.BLUE) > 0);
        assertFalse(new File(dir + "zhangsan1.gif").exists());
    }

    @Test
    public void handwriteViewsReadPenInfoWithTheirDefaultsAndOpenSettings() {
        // Neither view has had pen_info written yet, so both report the defaults checked below.
        OfficeHandwriteView office = new OfficeHandwriteView(a);
        AlmeTixView1 view1 = new AlmeTixView1(a);
        for (AlmeTixView v : new AlmeTixView[] { office, view1 }) {
            assertEquals(Color.BLACK, v.getPenColor());
            assertEquals(AlmeTixView1.TYPE_BALLPEN, v.getPenType());
        }
        assertEquals(10f, office.getPenWidth(), 0);
        pen.edit().putFloat("penMaxSize", 1.5f).commit();
        // A stored width of 1.5 written after construction leaves this view reporting 10.
        assertEquals(10f, view1.getPenWidth(), 0);

        // The arguments are width, colour and type, which set the office view's pen directly.
        office.setPenInfo(4f, Color.BLUE, OfficeHandwriteView.TYPE_BALLPEN);
        a.setContentView(office);
        // An explicit layout gives the view a 200 × 200 size to draw into.
        office.layout(0, 0, 200, 200);
        draw(office, 10, 50, 150, 50);
        // (80, 50) lies on the stroke drawn from (10, 50) to (150, 50).
        assertEquals(Color.BLUE, office.exportToBitmap(false, Bitmap.CompressFormat.PNG, false).getPixel(80, 50));

        // the settings dialog writes pen_info, which both views read back
        view1.doSettingHandwriteInfo();
        // Opened from view1, the settings dialog is picked up as the latest dialog once the looper
        // has run.
        Dialog s = latest();
        ((GridView) s.findViewById(R.id.pen_type_selector)).performItemClick(null, AlmeTixView1.TYPE_PENCIL, 0);
        // After closing, the other view also reads the pencil type, and view1 reports red at 5 px
        // instead of the black and 10 it had before.
        click(s, R.id.btn_close_setting);
        assertEquals(AlmeTixView1.TYPE_PENCIL, office.getPenType());
        assertEquals(Color.RED, view1.getPenColor());
        assertEquals(5f, view1.getPenWidth(), 0);

        // The wait dialog is only shown and dismissed here.
        MessageDialog wait = new MessageDialog(a);
        wait.showDialog();
        assertTrue(latest().isShowing());
        wait.dismiss();
        assertFalse(latest().isShowing());
    }
}
