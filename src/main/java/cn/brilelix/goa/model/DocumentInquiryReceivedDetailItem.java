/*
 * Mirrors the get_document_show reply as three lists under data: buttons, form fields and hidden
 * values. A form field's read element has data typed as Object, so its shape depends on dataType
 * and callers must check it before casting. The edit element is also an Object, because the reply
 * holds either a single control or an array. EditElementEntity is a separate shape used to parse
 * one such control with Gson.
 */
package cn.brilelix.goa.model;

import java.util.List;

/**
 * A document as get_document_show gives it: the server's buttons, the form fields and the hidden
 * values. Read with fastjson, hence the setters.
 */
public class DocumentInquiryReceivedDetailItem {

    /**
     * Null when the reply has no data object.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        /**
         * Any of the three lists can be null if its key is absent from the reply.
         */
        private List<ButtonListEntity> buttonList;
        private List<FieldListEntity> fieldList;
        private List<HiddenListEntity> hiddenList;

        public List<ButtonListEntity> getButtonList() {
            return buttonList;
        }

        public void setButtonList(List<ButtonListEntity> buttonList) {
            this.buttonList = buttonList;
        }

        public List<FieldListEntity> getFieldList() {
            return fieldList;
        }

        public void setFieldList(List<FieldListEntity> fieldList) {
            this.fieldList = fieldList;
        }

        public List<HiddenListEntity> getHiddenList() {
            return hiddenList;
        }

        public void setHiddenList(List<HiddenListEntity> hiddenList) {
            this.hiddenList = hiddenList;
        }

        /** A menu button: code (its hash is the item id) and the title shown. */
        public static class ButtonListEntity {
            /**
             * Because the item id comes from code, two buttons with equal codes get the same item
             * id.
             */
            private String code;
            private String name;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /** A value of the document (taskId, recordId, ...), sent back with the actions. */
        public static class HiddenListEntity {
            private String id;
            private String name;
            /**
             * The value is always a string, whatever it holds, and callers convert it themselves.
             */
            private String data;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getData() {
                return data;
            }

            public void setData(String data) {
                this.data = data;
            }
        }

        /**
         * A form field: its label, its right (onlyRead, singleWrite, multiWrite, readSingleWrite),
         * the value shown, the edit controls (one object or an array) and hidden values.
         */
        public static class FieldListEntity {
            private String label;
            /**
             * Kept as a plain string, so an unknown right value is stored as received rather than
             * rejected.
             */
            private String fieldRightType;
            private ReadElementEntity readElement;
            /**
             * Typed as Object because the reply holds either one control or an array; fastjson
             * delivers it as a JSONObject or a JSONArray, which the caller must test before use.
             */
            private Object editElement;
            private List<HiddenElementEntity> hiddenElements;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getFieldRightType() {
                return fieldRightType;
            }

            public void setFieldRightType(String fieldRightType) {
                this.fieldRightType = fieldRightType;
            }

            public ReadElementEntity getReadElement() {
                return readElement;
            }

            public void setReadElement(ReadElementEntity readElement) {
                this.readElement = readElement;
            }

            public Object getEditElement() {
                return editElement;
            }

            public void setEditElement(Object editElement) {
                this.editElement = editElement;
            }

            public List<HiddenElementEntity> getHiddenElements() {
                return hiddenElements;
            }

            public void setHiddenElements(List<HiddenElementEntity> hiddenElements) {
                this.hiddenElements = hiddenElements;
            }

            /** The value shown: dataType (text, list, comment, ...) and data. */
            public static class ReadElementEntity {
                private String dataType;
                /**
                 * Also an Object whose shape follows dataType, so callers check dataType before
                 * casting.
                 */
                private Object data;

                public String getDataType() {
                    return dataType;
                }

                public void setDataType(String dataType) {
                    this.dataType = dataType;
                }

                public Object getData() {
                    return data;
                }

                public void setData(Object data) {
                    this.data = data;
                }
            }

            /** One edit control's value (text, textarea, date); read with Gson. */
            public static class EditElementEntity {
                /**
                 * Only the value is kept, and Gson ignores the control's other keys when it parses
                 * it.
                 */
                private String data;

                public String getData() {
                    return data;
                }
            }

            /**
             * A name and value pair sent back with its field, like HiddenListEntity but without an
             * id.
             */
            public static class HiddenElementEntity {
                private String name;
                private String data;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getData() {
                    return data;
                }

                public void setData(String data) {
                    this.data = data;
                }
            }
        }
    }
}
