package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The doctor and team catalogue of the server stand-in (doctor-*.json: areas, hospitals, sections,
 * doctors, teams, filters, reviews, banners) with its endpoints: browse, filter, search and page
 * doctors and teams, doctor and team pages, reviews, follows, and follow-up (retinue) doctors.
 * Other areas read doctors and teams through {@link StubServer#doctors()} ({@link #doctor},
 * {@link #team}) and add reviews through {@link #addReview}.
 */
public final class DoctorEndpoints {
    private final StubServer server;
    /** userId -> followed doctorIds, in the order followed. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** Reviews written since the start, newest first (before those of the data file). */
    private final List<JsonObject> addedReviews = new ArrayList<>();
    /** userId -> doctorId -> the follow-up (retinue) relation, as getRetinueDocList lists it. */
    private final Map<String, Map<String, JsonObject>> retinues = new HashMap<>();
    /** userId|doctorId -> the follow-up doctor's answers, oldest first. */
    private final Map<String, JsonArray> retinueAnswers = new HashMap<>();

    private DoctorEndpoints(StubServer server) {
        this.server = server;
    }

    static DoctorEndpoints register(final StubServer server) {
        final DoctorEndpoints doctors = new DoctorEndpoints(server);
        server.register("/api/index_app/getHospitalList", call -> {
            JsonArray hospitals = Lists.filter(array(server, "doctor-hospitals.json"), "areaid", call.param("areaid"));
            return list(call.page(hospitals, 20));
        });
        server.register("/api/index_app/getSectionList", call -> list(array(server, "doctor-sections.json")));
        server.register("/api/common/searchDoctorFilterData", call ->
                server.data("doctor-filters.json").getAsJsonObject().get("1".equals(call.param("teamFlag")) ? "team" : "doctor"));

        server.register("/api/doctor/getDoctorList", call -> {
            JsonArray found = doctors.filtered(call, array(server, "doctor-doctors.json"), "doctor");
            found = Lists.filter(found, "hospitalId", call.param("hospitalId"));
            found = Lists.filter(found, "bqnDocStaus", call.param("bqnDocStaus"));
            found = Lists.search(found, call.param("key"), "doctorName", "hospitalName", "sectionName", "goodAspects");
            return list(call.page(found, 20));
        });
        server.register("/api/doctor/getOfficialRecomDocList", call ->
                list(Lists.filter(array(server, "doctor-doctors.json"), "recommend", "1")));
        server.register("/api/doctor/serverSupportDoctor", call ->
                list(call.page(Lists.filter(array(server, "doctor-doctors.json"), "servers", call.requireParam("serverId")), 10)));
        server.register("/api/doctor/serverSupportTeam", call -> {
            JsonArray teams = Lists.filter(array(server, "doctor-teams.json"), "servers", call.requireParam("serverId"));
            return list(doctors.teamRows(call.page(teams, 10)));
        });

        server.register("/api/doctor/getDoctorInfo", call -> {
            JsonObject doctor = doctors.requireDoctor(call.requireParam("doctorId"));
            Account user = call.user();
            doctor.addProperty("attentionButton", user != null && doctors.followed(user.userId).contains(doctor.get("doctorId").getAsString()) ? "1" : "0");
            return doctor;
        });
        server.register("/api/doctor/getMyDocList", call -> {
            JsonArray mine = new JsonArray();
            for (String doctorId : doctors.followed(call.requireUser().userId)) {
                mine.add(doctors.doctor(doctorId));
            }
            return list(mine);
        });
        server.register("/api/doctor/attentionDoctor", call -> {
            String userId = call.requireUser().userId;
            doctors.followed(userId).add(doctors.requireDoctor(call.requireParam("doctorId")).get("doctorId").getAsString());
            return null;
        });
        server.register("/api/doctor/delPattodocRecord", call -> {
            String userId = call.requireUser().userId;
            if (!doctors.followed(userId).remove(call.requireParam("doctorId"))) {
                throw new ApiFailure("notFollowed", "您未关注该医生");
            }
            return null;
        });

        server.register("/api/expert_team/searchExpertTeamList", call -> {
            JsonArray teams = doctors.filtered(call, array(server, "doctor-teams.json"), "team");
            return list(doctors.teamRows(call.page(teams, 10)));
        });
        server.register("/api/expert_team/searchExpertTeamDetail", call -> {
            String teamId = call.requireParam("teamId");
            JsonObject team = doctors.team(teamId);
            if (team == null) {
                throw new ApiFailure("teamNotFound", "该团队不存在");
            }
            return team;
        });

        // The pay screen of a doctor's follow-up service (bizType 20): the doctor and the services
        // of followupInfo, while the doctor has the service open.
        server.register("/api/doctor/getDoctorFollowup", call -> {
            JsonObject doctor = doctors.requireDoctor(call.requireParam("doctorId"));
            JsonObject followup = doctor.getAsJsonObject("followupInfo");
            if (!"1".equals(followup.get("followupServiceOpen").getAsString())) {
                throw new ApiFailure("doctorFollowupNotOpen", "医生尚未开启随诊服务");
            }
            JsonObject info = new JsonObject();
            for (String field : new String[]{"doctorId", "doctorName", "image", "hospitalName", "sectionName"}) {
                info.add(field, doctor.get(field));
            }
            info.add("doctorLevel", doctor.get("levelCn"));
            JsonObject data = new JsonObject();
            data.add("doctorInfo", info);
            data.add("followupList", followup.get("followupList"));
            return data;
        });

        server.register("/api/review/getReviewList", call -> {
            JsonArray reviews = Lists.filter(doctors.reviews(), "doctorId", call.requireParam("doctorId"));
            JsonObject data = list(call.page(reviews, 10));
            data.addProperty("reviewNum", reviews.size());
            return data;
        });


        server.register("/api/retinue_doctor/getRetinueDocList", call -> {
            Map<String, JsonObject> mine = doctors.retinues(call.requireUser().userId);
            JsonArray rows = new JsonArray();
            for (JsonObject retinue : mine.values()) {
                rows.add(retinue);
            }
            return list(call.page(rows, 10));
        });
        // A doctor's QR code (doctor-doctors.json "qrCode") names this path: scanning it asks the
        // doctor for follow-up, as an application without a visit time does.
        server.register("/api/retinue_doctor/scanDoctorQRCode", call -> {
            doctors.apply(call, call.requireParam("doctorId"));
            return null;
        });
        server.register("/api/retinue_doctor/applyForRetinue", call -> {
            JsonObject retinue = doctors.apply(call, call.requireParam("doctorId"));
            retinue.addProperty("patientId", call.requireParam("patientId"));
            retinue.addProperty("patientName", call.param("patientName", ""));
            retinue.addProperty("visTime", call.requireParam("visTime"));
            JsonArray files = new JsonArray();
            for (Upload upload : call.files()) {
                files.add(server.storeFile(upload));
            }
            retinue.add("files", files);
            return null;
        });
        server.register("/api/retinue_doctor/getRetinueAnswerList", call -> {
            String userId = call.requireUser().userId;
            JsonArray answers = doctors.retinueAnswers.get(userId + "|" + call.requireParam("doctorId"));
            return list(answers == null ? new JsonArray() : answers);
        });
        return doctors;
    }

    // ---------------------------------------------------------------- lookups for other areas

    /** A copy of the doctor, or null. */
    public JsonObject doctor(String doctorId) {
        return copy(Lists.find(array(server, "doctor-doctors.json"), "doctorId", doctorId));
    }

    /** The follow-up service (followupInfo's followupList) with this id, with its doctorId and doctorName; or null. */
    public JsonObject followupService(String followupId) {
        for (JsonElement element : array(server, "doctor-doctors.json")) {
            JsonObject doctor = element.getAsJsonObject();
            JsonElement services = doctor.getAsJsonObject("followupInfo").get("followupList");
            JsonObject service = services == null ? null : Lists.find(services.getAsJsonArray(), "id", followupId);
            if (service != null) {
                service.add("doctorId", doctor.get("doctorId"));
                service.add("doctorName", doctor.get("doctorName"));
                return service;
            }
        }
        return null;
    }

    /** The team with its members (TeamDetail), or null. */
    public JsonObject team(String teamId) {
        JsonObject team = copy(Lists.find(array(server, "doctor-teams.json"), "teamId", teamId));
        if (team == null) {
            return null;
        }
        JsonArray members = new JsonArray();
        for (JsonElement memberId : team.getAsJsonArray("members")) {
            JsonObject doctor = doctor(memberId.getAsString());
            JsonObject member = new JsonObject();
            member.addProperty("memberId", doctor.get("doctorId").getAsString());
            member.addProperty("memberName", doctor.get("doctorName").getAsString());
            member.addProperty("level", doctor.get("levelCn").getAsString());
            for (String field : new String[]{"hospitalName", "sectionName", "goodAspects", "graphicConsultationStatus", "videoSeeStatus"}) {
                member.add(field, doctor.get(field));
            }
            member.addProperty("expertFlag", memberId.getAsString().equals(team.get("headManId").getAsString()) ? "1" : "0");
            members.add(member);
        }
        team.add("memberInfo", members);
        team.addProperty("memberNum", String.valueOf(members.size()));
        team.addProperty("memberCount", String.valueOf(members.size()));
        team.addProperty("headManName", doctor(team.get("headManId").getAsString()).get("doctorName").getAsString());
        team.addProperty("sectionName", Lists.find(array(server, "doctor-sections.json"), "sectionId", team.get("sectionId").getAsString()).get("sectionName").getAsString());
        team.addProperty("graphicConsultationFeeCn", "￥" + team.get("graphicConsultationFee").getAsString());
        team.addProperty("videoSeeFeeCn", "￥" + team.get("videoSeeFee").getAsString());
        return team;
    }

    /** Adds a review (CommentInfo list item with its doctorId); getReviewList shows it first. */
    public synchronized void addReview(JsonObject review) {
        addedReviews.add(0, review);
    }

    /** The follow-up doctor answers the user (the doctor's side, which the app does not write). */
    public synchronized void addRetinueAnswer(String userId, String doctorId, String content) {
        JsonArray answers = retinueAnswers.get(userId + "|" + doctorId);
        if (answers == null) {
            answers = new JsonArray();
            retinueAnswers.put(userId + "|" + doctorId, answers);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
        answer.addProperty("content", content);
        answers.add(answer);
    }

    /** The user's follow-up doctors (doctorId -> relation, the live map). */
    public synchronized Map<String, JsonObject> retinues(String userId) {
        Map<String, JsonObject> mine = retinues.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            retinues.put(userId, mine);
        }
        return mine;
    }

    /** The doctorIds the user follows, in the order followed (the live set). */
    public synchronized Set<String> followed(String userId) {
        Set<String> mine = follows.get(userId);
        if (mine == null) {
            mine = new LinkedHashSet<>();
            follows.put(userId, mine);
        }
        return mine;
    }

    // ---------------------------------------------------------------- rules

    private JsonObject requireDoctor(String doctorId) throws ApiFailure {
        JsonObject doctor = doctor(doctorId);
        if (doctor == null) {
            throw new ApiFailure("doctorNotFound", "该医生不存在");
        }
        return doctor;
    }

    /** Area, section and the filter keys of doctor-filters.json (kind "doctor" or "team"). */
    private JsonArray filtered(ApiCall call, JsonArray all, String kind) {
        JsonArray found = Lists.filter(all, "areaIds", call.param("area"));
        found = Lists.filter(found, "sectionId", call.param("sectionId"));
        for (JsonElement filter : server.data("doctor-filters.json").getAsJsonObject().getAsJsonArray(kind)) {
            String key = filter.getAsJsonObject().get("key").getAsString();
            found = Lists.filter(found, key, call.param(key));
        }
        return found;
    }

    /** Teams as the team lists show them (FindTeam). */
    private JsonArray teamRows(JsonArray teams) {
        JsonArray rows = new JsonArray();
        for (JsonElement team : teams) {
            rows.add(team(team.getAsJsonObject().get("teamId").getAsString()));
        }
        return rows;
    }

    private synchronized JsonArray reviews() {
        JsonArray all = new JsonArray();
        for (JsonObject review : addedReviews) {
            all.add(review);
        }
        all.addAll(array(server, "doctor-reviews.json"));
        return all;
    }

    /** The user's follow-up relation with the doctor, made on the first application (status "0": applied). */
    private JsonObject apply(ApiCall call, String doctorId) throws ApiFailure {
        String userId = call.requireUser().userId;
        JsonObject doctor = requireDoctor(doctorId);
        Map<String, JsonObject> mine = retinues(userId);
        JsonObject retinue = mine.get(doctorId);
        if (retinue == null) {
            retinue = doctor;
            retinue.addProperty("retinueStatus", "0");
            retinue.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
            retinue.add("patientId", new JsonPrimitive(""));
            mine.put(doctorId, retinue);
        }
        return retinue;
    }

    private static JsonArray array(StubServer server, String name) {
        return server.data(name).getAsJsonArray();
    }

    private static JsonObject list(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("list", items);
        return data;
    }

    private static JsonObject copy(JsonObject item) {
        return item == null ? null : item.deepCopy();
    }
}
