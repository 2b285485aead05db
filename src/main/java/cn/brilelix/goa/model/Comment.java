package cn.brilelix.goa.model;

/**
 * One opinion in a comment field: its text, or the handwritten revision it points to
 * (webSignFieldId), and optionally the signer's signature image. Read with fastjson.
 */
public class Comment {

    private String content;
    private String webSignFieldId;
    private Boolean useSignatureImg;
    private String signatureImgUri;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWebSignFieldId() {
        return webSignFieldId;
    }

    public void setWebSignFieldId(String webSignFieldId) {
        this.webSignFieldId = webSignFieldId;
    }

    public Boolean getUseSignatureImg() {
        return useSignatureImg;
    }

    public void setUseSignatureImg(Boolean useSignatureImg) {
        this.useSignatureImg = useSignatureImg;
    }

    public String getSignatureImgUri() {
        return signatureImgUri;
    }

    public void setSignatureImgUri(String signatureImgUri) {
        this.signatureImgUri = signatureImgUri;
    }
}
