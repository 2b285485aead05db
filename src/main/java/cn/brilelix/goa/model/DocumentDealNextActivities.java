/*
 * Lists the steps a document can move to next, each with its flags and its candidate handlers.
 * PersonsEntity.toSelectorPerson turns a handler into the person picker's type by building a JSON
 * object and parsing it with Gson.
 */
package cn.brilelix.goa.model;

import com.google.gson.JsonObject;

import java.util.List;

/** The steps a document can go to next (getNextActivities), with their handling options. */
public class DocumentDealNextActivities {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String elementId;
        private String name;
        /** role, dept, inDepUser or crossDepUser. */
        private String participation;
        /** default, single, serial or parallel. */
        private String defaultTransact;
        private String transactScope;
        private boolean hasTransact;
        private boolean isEndActivity;
        private boolean isLimit;
        private boolean canAgent;
        private boolean canPeriodicAgent;
        /**
         * Candidate handlers for this step; the list is null if the reply has none.
         */
        private List<PersonsEntity> handlePersons;

        public String getElementId() {
            return elementId;
        }

        public String getName() {
            return name;
        }

        public String getParticipation() {
            return participation;
        }

        public String getDefaultTransact() {
            return defaultTransact;
        }

        /**
         * This is the step's only setter, so defaultTransact is the one value a caller can change
         * after parsing.
         */
        public void setDefaultTransact(String defaultTransact) {
            this.defaultTransact = defaultTransact;
        }

        public String getTransactScope() {
            return transactScope;
        }

        public boolean isHasTransact() {
            return hasTransact;
        }

        public boolean isIsEndActivity() {
            return isEndActivity;
        }

        public boolean isIsLimit() {
            return isLimit;
        }

        public boolean isCanAgent() {
            return canAgent;
        }

        public boolean isCanPeriodicAgent() {
            return canPeriodicAgent;
        }

        public List<PersonsEntity> getHandlePersons() {
            return handlePersons;
        }

        /** A candidate handler of the step. */
        public static class PersonsEntity {
            private String userId;
            private String personName;
            private String organId;
            private String unitId;
            private boolean isChecked;

            public String getUserId() {
                return userId;
            }

            public String getPersonName() {
                return personName;
            }

            public String getOrganId() {
                return organId;
            }

            public String getUnitId() {
                return unitId;
            }

            public void setIsChecked(boolean isChecked) {
                this.isChecked = isChecked;
            }

            /** The same person as the person picker holds it (id = uid). */
            public SelectorPersonItem.DataEntity toSelectorPerson() {
                // The JSON is built by hand so that userId is sent under the key id and personName
                // under name; unitId and isChecked are not carried over. Example: userId u2,
                // personName 李四 and organId o1 give {"id":"u2","name":"李四","organId":"o1"}.
                JsonObject person = new JsonObject();
                person.addProperty("id", userId);
                person.addProperty("name", personName);
                person.addProperty("organId", organId);
                // A new Gson instance is created on every call.
                return new com.google.gson.Gson().fromJson(person, SelectorPersonItem.DataEntity.class);
            }
        }
    }
}
