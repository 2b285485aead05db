/*
 * Bitmap and string helpers shared through one lazily created instance. Bounding boxes travel as
 * "left,right,top,bottom," strings: getBoundingBox measures one from a bitmap's transparent
 * margins, and mergeBounds widens one box so it covers another. createTextBitmap draws a main line
 * and a sub line, and the sub line uses settings that setTextConfig stores on the shared instance,
 * so a config call affects every later caller. mergeSignBitmaps combines a field's revision sign
 * bitmaps into one, while bitmapToBase64 and splitIntoRows turn bitmaps and server replies into
 * strings and rows.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.almetix.iapprevision.RevisionEntity;
import com.almetix.iapprevision.iAppRevisionUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class WebRevisionInnerUtil {
    private static WebRevisionInnerUtil instance;
    /**
     * textSize, textColor and textAlign style only the sub text in createTextBitmap; the main text
     * takes its own parameters.
     */
    private int textSize = 20;


    private int textColor = Color.BLACK;
    private Paint.Align textAlign = Align.CENTER;
    private int minWidth = 250;//修订后用户名和时间最小宽度
    private int lineSpacing = 15;//修订后用户名和时间的间距
    private int topPadding = 10;//间距增量

    int defaultOffset = 0;

    private WebRevisionInnerUtil() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so text
     * settings are shared by all users.
     */
    public static WebRevisionInnerUtil getInstance() {
        if (null == instance) {
            instance = new WebRevisionInnerUtil();
        }
        return instance;
    }

    /**
     * bitmap转换成Base64的字符串
     */
    protected String bitmapToBase64(Bitmap bitmap) {
        String result;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //使用bitmap的compress方法对生成的bitmap进行压缩处理，生成字节数组
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] bitmapBytes = baos.toByteArray();
        if (bitmapBytes != null)
            result = Base64Encoder.encode(bitmapBytes);
        else
            result = "";
        return result;
    }

    /**
     * Splits on splitStr, which is treated as a regex, and joins onRow tokens per row, each
     * followed by a comma. Trailing tokens that cannot fill a whole row are dropped:
     * "a\r\nb\r\nc\r\nd\r\ne" with onRow 4 gives one row "a,b,c,d," and loses "e".
     */
    protected List<String> splitIntoRows(String result, int onRow, String splitStr) {
        List<String> resultList = new ArrayList<String>();

        String[] tokens = result.split(splitStr);
        for (int i = 0; i < tokens.length / onRow; i++) {
            String oneRow = "";
            for (int j = 0; j < onRow; j++) {
                oneRow += tokens[i * onRow + j] + ",";
            }
            resultList.add(oneRow);
        }

        return resultList;
    }

    /**
     * 求取非透明区域的边界值
     * 返回形如 "左,右,上,下," 的坐标字符串，每个值取紧邻非透明区域的最后一行/列空白像素
     */
    protected String getBoundingBox(Bitmap image) {
        // Each bound ends as the index of the last fully transparent column or row before content.
        // For a 10x10 image with content in columns 3-6 and rows 2-4 the result is "2,7,1,5,".
        // Content in column 0 also leaves left at 0, the same value as one blank column.
        int leftCount = 0;
        int rightCount = image.getWidth() - 1;
        int topCount = 0;
        int bottomCount = image.getHeight() - 1;

        if ((image.getWidth() > 0) && (image.getHeight() > 0)) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixCo = Color.TRANSPARENT;
                for (int y = 0; y < image.getHeight(); y++) {
                    // Only the int 0 counts as blank, so a pixel with zero alpha but nonzero
                    // colour bits is treated as content.
                    if (image.getPixel(x, y) != Color.TRANSPARENT) {
                        pixCo = image.getPixel(x, y);
                        break;
                    }
                }
                if (pixCo != Color.TRANSPARENT)
                    break;
                // In a fully transparent image no scan ever breaks, giving
                // "width-1,0,height-1,0,".
                leftCount = x;
            }


            for (int y = 0; y < image.getHeight(); y++) {
                int pixCo = Color.TRANSPARENT;
                for (int x = 0; x < image.getWidth(); x++) {
                    if (image.getPixel(x, y) != Color.TRANSPARENT) {
                        pixCo = image.getPixel(x, y);
                        break;
                    }
                }
                if (pixCo != Color.TRANSPARENT)
                    break;
                topCount = y;
            }


            for (int x = image.getWidth() - 1; x >= 0; x--) {
                int pixCo = Color.TRANSPARENT;
                for (int y = 0; y < image.getHeight(); y++) {
                    if (image.getPixel(x, y) != Color.TRANSPARENT) {
                        pixCo = image.getPixel(x, y);
                        break;
                    }
                }
                if (pixCo != Color.TRANSPARENT)
                    break;
                rightCount = x;
            }


            for (int y = image.getHeight() - 1; y >= 0; y--) {
                int pixCo = Color.TRANSPARENT;
                for (int x = 0; x < image.getWidth(); x++) {
                    if (image.getPixel(x, y) != Color.TRANSPARENT) {
                        pixCo = image.getPixel(x, y);
                        break;
                    }
                }
                if (pixCo != Color.TRANSPARENT)
                    break;
                bottomCount = y;
            }
        }
        return leftCount + "," + rightCount + "," + topCount + "," + bottomCount + ",";
    }

    /**
     * 将原坐标与新生成的边界坐标进行比较，获得一个最新的边框坐标数值
     * Both boxes are "left,right,top,bottom,": left and top take the smaller value, right and
     * bottom the larger, so the result covers both boxes.
     */
    protected String mergeBounds(String box1, String box2) {
        String[] boxStr1 = box1.split(",");
        String[] boxStr2 = box2.split(",");

        String mergerBox = "";

        // Indexes 0 and 2 (left, top) keep the smaller value, and 1 and 3 keep the larger.
        // "2,7,1,5," merged with "0,6,3,9," gives "0,7,1,9,".
        int x = 0, y = 2;
        try {
            for (int i = 0; i <= 3; i++) {
                if (i == x || i == y) {
                    if (Integer.parseInt(boxStr2[i]) < Integer.parseInt(boxStr1[i])) {
                        mergerBox += boxStr2[i] + ",";
                    } else {
                        mergerBox += boxStr1[i] + ",";
                    }
                } else {
                    if (Integer.parseInt(boxStr2[i]) > Integer.parseInt(boxStr1[i])) {
                        mergerBox += boxStr2[i] + ",";
                    } else {
                        mergerBox += boxStr1[i] + ",";
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
        return mergerBox;
    }


    /**
     * Changes the shared instance, so every later createTextBitmap call from any caller uses these
     * sub-text sizes and spacing.
     */
    public void setTextConfig(int minWidth, int lineSpacing, int topPadding, int textSize, int textColor, Align textAlign) {
        this.minWidth = minWidth;
        this.lineSpacing = lineSpacing;
        this.topPadding = topPadding;

        this.textSize = textSize;
        this.textColor = textColor;
        this.textAlign = textAlign;
    }


    public Bitmap createTextBitmap(String text, int areaWidth, int top, int text1Color, int text1Size, Align text1Align, String subText, boolean whiteBg) {

        // Width is raised to at least minWidth. The height is lineSpacing + top + topPadding. With
        // the defaults, areaWidth 100 and top 30 give a 250x55 bitmap.
        if (areaWidth > minWidth) {

        } else {
            areaWidth = minWidth;//定义最小的宽度
        }
        Bitmap back_bitmap = Bitmap.createBitmap(areaWidth, lineSpacing + top
                + topPadding, Config.ARGB_8888);
        Canvas canvas = new Canvas(back_bitmap);
        if (whiteBg) {
            canvas.drawColor(Color.WHITE);
        } else {
            // A new ARGB_8888 bitmap already starts fully transparent.
            canvas.drawColor(Color.TRANSPARENT);
        }
        Paint pText = new Paint();
        pText.setAntiAlias(true);
        pText.setColor(text1Color);
        pText.setTextSize(text1Size);
        pText.setTextAlign(text1Align);
        // top is the main text's baseline. The x anchor depends on the alignment: 0 for LEFT, the
        // middle for CENTER (125 at width 250), and the right edge for RIGHT.
        if (text1Align == Align.LEFT) {
            canvas.drawText(text, 0, top, pText);
        } else if (text1Align == Align.CENTER) {
            canvas.drawText(text, areaWidth / 2, top, pText);
        } else if (text1Align == Align.RIGHT) {
            canvas.drawText(text, areaWidth, top, pText);
        }

        Paint pText2 = new Paint();
        pText2.setAntiAlias(true);
        pText2.setColor(textColor);
        pText2.setTextSize(textSize);
        pText2.setTextAlign(textAlign);
        if (textAlign == Align.LEFT) {
            // The sub text baseline sits topPadding plus half of lineSpacing below the main one;
            // with the defaults and top 30 that is 30 + 10 + 7 = 47.
            canvas.drawText(subText, 0, top + topPadding + lineSpacing / 2, pText2);
        } else if (textAlign == Align.CENTER) {
            canvas.drawText(subText, areaWidth / 2, top + topPadding + lineSpacing / 2, pText2);
        } else if (textAlign == Align.RIGHT) {
            canvas.drawText(subText, areaWidth, top + topPadding + lineSpacing / 2, pText2);
        }
        return back_bitmap;
    }


    /**
     * 合并关键字包含的修订内容
     */
    public Bitmap mergeSignBitmaps(String fieldName, List<RevisionEntity> records) {
        Bitmap signBitmap = null;
        // A null or empty list returns null.
        if (!(null == records || records.size() <= 0)) {
            for (int i = 0; i < records.size(); i++) {
                Bitmap itemBitmap = records.get(i).getSign_bitmap();
                // Each item bitmap is written to a file named from fieldName and its 1-based
                // position before it is merged.
                iAppRevisionUtil.saveBitmap2File("mnt/sdcard/test兼容_" + fieldName + (i + 1) + ".png", itemBitmap, Bitmap.CompressFormat.PNG, true);
                if (null == signBitmap) {
                    // The first bitmap is used as the starting result without being redrawn. Each
                    // later item is passed to groupBitmap first, with the accumulated result
                    // second.
                    signBitmap = itemBitmap;
                } else {
                    signBitmap = iAppRevisionUtil.groupBitmap(itemBitmap, signBitmap, false);
                }
            }
        }
        return signBitmap;
    }

}
