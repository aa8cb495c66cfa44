/*
 * Holds a parsed payload made of a type string plus a nested entity of hospital, section, doctor
 * and level identifiers and names. Both classes only store and return what their setters receive:
 * nothing is validated, defaulted or derived, so every field stays null until set. The outer
 * object keeps a reference to the entity it is given rather than a copy, so later changes made
 * through that entity are visible through getAccessExtData.
 */
package com.rendaro.nethospital.data;

public class GetQRData {
    private AccessExtDataEntity accessExtData;
    private String type;

    public void setAccessExtData(AccessExtDataEntity accessExtData) {
        this.accessExtData = accessExtData;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AccessExtDataEntity getAccessExtData() {
        return accessExtData;
    }

    public String getType() {
        return type;
    }

    /**
     * Static nested, so it can be built without an outer GetQRData instance; each id and name pair
     * is kept as two independent strings, and nothing checks that they match.
     */
    public static class AccessExtDataEntity {
        private String sectionName;
        private String doctorName;
        private String doctorId;
        private String level;
        private String hospitalId;
        private String levelName;
        private String sectionId;
        private String hospitalName;

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public void setDoctorId(String doctorId) {
            this.doctorId = doctorId;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setHospitalId(String hospitalId) {
            this.hospitalId = hospitalId;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public String getSectionName() {
            return sectionName;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getDoctorId() {
            return doctorId;
        }

        public String getLevel() {
            return level;
        }

        public String getHospitalId() {
            return hospitalId;
        }

        public String getLevelName() {
            return levelName;
        }

        public String getSectionId() {
            return sectionId;
        }

        public String getHospitalName() {
            return hospitalName;
        }
    }
}
