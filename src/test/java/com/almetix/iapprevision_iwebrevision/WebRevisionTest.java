package com.almetix.iapprevision_iwebrevision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.Global;

/** Revisions, documents and the licence check against the stand-in revision servlet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebRevisionTest extends AppTestBase {
    /**
     * Built afresh before each test, so every client gets a live activity as its context.
     */
    Activity host;
    String url;

    @Before
    public void host() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        url = Global.HOST_DESKTOP + "webRevisionServlet";
    }

    /**
     * A solid-colour bitmap of the given size serves as one signature image.
     */
    static Bitmap ink(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Properties reads a stream as ISO 8859-1, so a GBK-encoded value arrives as one char per
     * byte. Turning those chars back into bytes and decoding them as GBK restores the Chinese
     * names.
     */
    static String gbk(String propertyText) throws Exception {
        return new String(propertyText.getBytes("ISO8859-1"), "GBK");
    }

    @Test
    public void fieldSignatureRoundTripsAndASecondSignerJoins() throws Exception {
        iAppRevision_iWebRevision rev = new iAppRevision_iWebRevision();
        rev.setCopyRight(host, "KEY", "张三");
        // As the document screen calls it: the field goes where the user name is named, and back.
        assertNull("nothing signed yet", rev.loadRevision(url, "1001", "张三"));
        // A servlet path the server does not know gives an error reply, which also loads as null.
        assertNull("an error reply", rev.loadRevision(url + "Missing", "1001", "张三"));
        // The server records a handwritten signature type for this save.
        assertTrue(rev.saveRevision(url, ink(60, 20, Color.RED), "field1", "张三", null, true));
        assertEquals("手写签名", server.table("revisionHistory").get(0).getAsJsonObject().get("signType").getAsString());

        // Loaded as 李四, who is not yet listed, the field reports a new user and carries 张三's 60 px
        // wide image.
        FieldEntity f = rev.loadRevision(url, "1001", "李四").get("field1");
        assertEquals("张三,", gbk(f.getUserList()));
        assertTrue(f.isNewUser());
        assertEquals(60, f.getFieldBitmap().getWidth());
        // Passing the loaded field lets the save add 李四's signature to the one already there.
        assertTrue(rev.saveRevision(url, ink(40, 30, Color.BLUE), "field1", "李四", f, false));

        f = rev.loadRevision(url, "1001", "张三").get("field1");
        assertEquals("张三,李四,", gbk(f.getUserList()));
        assertFalse(f.isNewUser());
        // Heights of 20 and 30 stacked give 50.
        assertEquals("both signatures, one above the other", 50, f.getFieldBitmap().getHeight());
        assertEquals("the area covers both", "0,59,0,29,", f.getProperties().getProperty("AllPosition"));
        assertFalse("a listed signer cannot sign the field again",
                rev.saveRevision(url, ink(10, 10, Color.RED), "field1", "张三", f, false));
    }

    @Test
    public void parseBitmapGivesTheHeaderOfTheWholeBitmap() throws Exception {
        iAppRevision_iWebRevision rev = new iAppRevision_iWebRevision();
        Properties p = new Properties();
        // The result is Base64 text, and decoded it is a properties block describing the whole
        // bitmap.
        p.load(new ByteArrayInputStream(Base64Encoder.decode(rev.parseBitmapToiWebRevision("张三", ink(200, 80, Color.BLACK)))));
        assertEquals("0,200,0,80,", p.getProperty("AllPosition"));
        assertEquals("张三,", gbk(p.getProperty("UserList")));
        // A null bitmap gives a null result instead of a header.
        assertNull(rev.parseBitmapToiWebRevision("张三", null));
    }

    @Test
    public void exMergesEverySignatureInEitherOrder() {
        iAppRevision_iWebRevisionEx ex = new iAppRevision_iWebRevisionEx();
        ex.setCopyRight(host, "KEY", "张三");
        // Two signers save on the same record and page with different sizes and colours.
        assertTrue(ex.saveRevision(url, "2001", "张三", "p1", ink(40, 20, Color.RED), "1", "0"));
        assertTrue(ex.saveRevision(url, "2001", "李四", "p1", ink(20, 40, Color.BLUE), "2", "0"));
        iAppRevision_iWebRevisionEx.isSignatureOrderASC = true;
        // The merged size takes the larger width and height: 40 × 20 and 20 × 40 give 40 × 40.
        Bitmap asc = ex.loadRevision(host, url, "2001", "张三", "p1");
        assertEquals(40, asc.getWidth());
        assertEquals(40, asc.getHeight());
        assertEquals("the later one on top", Color.BLUE, asc.getPixel(5, 5));
        iAppRevision_iWebRevisionEx.isSignatureOrderASC = false;
        // Descending order puts 张三's red signature, saved first, on top at the same point.
        assertEquals(Color.RED, ex.loadRevision(host, url, "2001", "张三", "p1").getPixel(5, 5));
    }

    @Test
    public void exDrawsATextInstructionAndKeepsTheErrorOfAFailedLoad() {
        iAppRevision_iWebRevisionEx ex = new iAppRevision_iWebRevisionEx();
        Bitmap text = ex.loadRevision(host, url, "1001", "张三", "p1");
        assertEquals(300, text.getWidth());
        assertEquals(55, text.getHeight());
        assertEquals(Color.WHITE, text.getPixel(0, 0));
        // a later image first, then the text drawn over it
        ex.setCopyRight(host, "KEY", "张三");
        assertTrue(ex.saveRevision(url, "1001", "张三", "p1", ink(400, 80, Color.BLUE), "1", "0"));
        iAppRevision_iWebRevisionEx.isSignatureOrderASC = false;
        Bitmap both = ex.loadRevision(host, url, "1001", "张三", "p1");
        // The 400 × 80 image sets the width. (350, 70) lies outside the 300 × 55 text area, so the
        // image's blue shows there.
        assertEquals(400, both.getWidth());
        assertEquals(Color.BLUE, both.getPixel(350, 70));
        // A user without rights gets null, and the server's reason stays readable from
        // getErrorMsg.
        assertNull(ex.loadRevision(host, url, "1001", "陌生人", "p1"));
        assertEquals("陌生人 无权查看签批", ex.getErrorMsg());
    }

    @Test
    public void copyRightRefusedDocListCreateUpdate() {
        iAppRevision_iWebRevision rev = new iAppRevision_iWebRevision();
        rev.setCopyRight(host, "KEY", "张三");
        // The registration result is logged later under the AppRegister tag, so the test waits for
        // the first entry. The server refuses the key, and the log line starts with its code.
        await(() -> !ShadowLog.getLogsForTag("AppRegister").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("AppRegister").get(0).msg.startsWith("copyRight:-1===refused"));

        // Each entry is a string that getRecordEntity parses. For a document, the user-name field
        // holds the file name.
        List<String> docs = rev.loadDocList(url);
        RecordEntity doc = rev.getRecordEntity(docs.get(0));
        assertEquals("1001", doc.getIdNo());
        assertEquals("关于年度安全检查的通知.doc", doc.getUserName());
        assertEquals("2026-12-01 09:00:00", doc.getSignTime());

        assertTrue(rev.createDoc(url, "新文档.doc"));
        docs = rev.loadDocList(url);
        assertEquals(2, docs.size());
        // The created document comes second in the list, with the id held in DocumentParams.docId.
        assertEquals(DocumentParams.docId, rev.getRecordEntity(docs.get(1)).getIdNo());
        // updateDoc sets the user name on record 1001, and the next list load shows it.
        assertTrue(rev.updateDoc(url, "张三", "1001"));
        assertEquals("张三", rev.getRecordEntity(rev.loadDocList(url).get(0)).getUserName());
        assertFalse("a document needs an id", rev.updateDoc(url, "张三", ""));
    }
}
