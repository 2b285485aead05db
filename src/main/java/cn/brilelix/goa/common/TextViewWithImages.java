package cn.brilelix.goa.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.brilelix.goa.document.DocumentBaseDetailFragment;

import com.almetix.iapprevision_iwebrevision.FieldEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView whose text may hold handwritten revisions as "[img src=NAME/]" markers; updateImages
 * draws each marker as the revision stored under NAME in DocumentBaseDetailFragment.sFieldEntityMap.
 */
public class TextViewWithImages extends TextView {

    private static final Pattern IMG = Pattern.compile("\\[img src=([^\\]]+?)/\\]");

    public TextViewWithImages(Context context) {
        super(context);
    }

    public TextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces each marker whose revision is loaded by its image; other markers stay as text. */
    public void updateImages() {
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        Matcher m = IMG.matcher(text);
        while (m.find()) {
            FieldEntity field = DocumentBaseDetailFragment.sFieldEntityMap == null ? null
                    : DocumentBaseDetailFragment.sFieldEntityMap.get(m.group(1));
            Bitmap bitmap = field == null ? null : field.getFieldBitmap();
            if (bitmap != null && text.getSpans(m.start(), m.end(), ImageSpan.class).length == 0) {
                text.setSpan(new ImageSpan(getContext(), bitmap), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
