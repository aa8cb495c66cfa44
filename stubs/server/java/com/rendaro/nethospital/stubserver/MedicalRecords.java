package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server stand-in's medical records: what doctors and hospitals wrote for a user's family
 * members (records, e-prescriptions, lab, examination and physical-exam reports), kept per user
 * and patient card, newest first, with the list endpoints that read them. Doctors write them
 * outside the app; a test or the host adds them with add.
 */
public class MedicalRecords {
    public static final String EMR = "emr";
    public static final String USER_EMR = "userEmr";
    public static final String PRESCRIPTION = "prescription";
    public static final String LAB = "jianyan";
    public static final String EXAMINATION = "jiancha";
    public static final String PHYSICAL = "physical";
    /** Sick-leave notes (read on their web page; "price" is what a paper copy costs). */
    public static final String SICK_LEAVE = "sickLeave";

    private final StubServer server;
    private final Map<String, List<JsonObject>> records = new HashMap<>();

    MedicalRecords(StubServer server) {
        this.server = server;
        // the record lists name the patient card by "id", the report lists by "patientId"
        list("/api/electronic_medical/getDocEMRList", EMR, "id");
        list("/api/electronic_medical/getUserEMRList", USER_EMR, "id");
        list("/api/electronic_medical/getPrescriptionList", PRESCRIPTION, "id");
        list("/api/puyangjianyan/getList", LAB, "patientId");
        list("/api/puyangjiancha/getList", EXAMINATION, "patientId");
        list("/api/physical/getMedicalExaminationList", PHYSICAL, "patientId");
    }

    /**
     * Adds a record of the kind for one of the user's patient cards, with its fields as the app
     * reads them; the id, the card's id and name, and the page links it opens are filled in.
     */
    public synchronized JsonObject add(String userId, String kind, String patientId, JsonObject fields) {
        JsonObject card = server.visitors(userId).get(patientId);
        if (card == null) {
            throw new IllegalArgumentException("no patient card " + patientId);
        }
        JsonObject record = fields.deepCopy();
        String id = server.newId();
        String page = server.getBaseUrl() + "/h5/" + kind + "-" + id + ".html";
        record.addProperty("id", id);
        record.addProperty("patientId", patientId);
        record.addProperty("patientName", card.get("name").getAsString());
        for (String link : new String[]{"url", "detailUrl", "prescriptionUrl", "prescriptionUrlNew"}) {
            if (!record.has(link)) {
                record.addProperty(link, page);
            }
        }
        List<JsonObject> list = records.get(userId + "|" + kind);
        if (list == null) {
            list = new ArrayList<>();
            records.put(userId + "|" + kind, list);
        }
        list.add(0, record);
        return record;
    }

    /** The user's record of the kind with the id, or null. */
    public synchronized JsonObject find(String userId, String kind, String id) {
        List<JsonObject> list = records.get(userId + "|" + kind);
        return list == null || id == null ? null : Lists.find(toArray(list), "id", id);
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject record : list) {
            array.add(record);
        }
        return array;
    }

    /** One page of the caller's records of the kind, of one card or (no card named) of all. */
    private void list(String path, final String kind, final String cardParam) {
        server.register(path, call -> {
            Account user = call.requireUser();
            JsonArray all;
            synchronized (this) {
                List<JsonObject> list = records.get(user.userId + "|" + kind);
                all = list == null ? new JsonArray() : toArray(list);
            }
            JsonObject data = new JsonObject();
            data.add("list", call.page(Lists.filter(all, "patientId", call.param(cardParam)), 10));
            return data;
        });
    }
}
