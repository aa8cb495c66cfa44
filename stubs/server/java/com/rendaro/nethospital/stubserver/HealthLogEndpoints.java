package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoints of the server stand-in for the health log: a logged-in user's readings per patient
 * card and calendar day, one list of rows per metric (HealthParam 1 blood pressure, 2 blood
 * glucose, 3 body temperature, 4 body weight, 5 heart rate, 6 sleep, 7 note), and the lists, day
 * averages and chart points worked out from them.
 */
final class HealthLogEndpoints {

    /** Per HealthParam (index 1..7): the key in AverageLog, the list path, and the value fields. */
    private static final String[][] METRICS = {
            null,
            {"bp", "bloodpressure_note", "BP", "systolicBloodPressure", "diastolicBloodPressure"},
            {"bg", "bloodglucose_note", "BG", "beforeDinnerBG", "afterDinnerBG"},
            {"bt", "bodytemperature_note", "BT", "bodyTemperature"},
            {"bw", "bodyweight_note", "BW", "bodyWeight"},
            {"hr", "heartrate_note", "HR", "heartRate"},
            {"slp", "sleeping_note", "SLP", "sleepDuration"},
            {"note", "only_note", null, "note"},
    };

    /** user id + "/" + patient id -> day (unix seconds of its start) -> HealthParam -> rows. */
    private final Map<String, TreeMap<Long, Map<Integer, JsonArray>>> logs = new HashMap<>();

    private HealthLogEndpoints() {
    }

    static void register(StubServer server) {
        final HealthLogEndpoints health = new HealthLogEndpoints();
        // date: epoch milliseconds of the day; jsonStr: the day's rows of the metric, which replace
        // the stored ones
        server.register("/api/health_note/addHealthNote", call -> {
            int param = metric(call);
            long millis;
            try {
                millis = Long.parseLong(call.requireParam("date"));
            } catch (NumberFormatException e) {
                throw new ApiFailure("paramError", "日期错误");
            }
            JsonArray rows = JsonParser.parseString(call.requireParam("jsonStr")).getAsJsonArray();
            synchronized (health) {
                health.days(call).computeIfAbsent(dayOf(millis), d -> new HashMap<>()).put(param, rows);
            }
            return null;
        });
        server.register("/api/health_note/getDayParamList", call -> {
            int param = metric(call);
            synchronized (health) {
                Map<Integer, JsonArray> day = health.days(call).get(day(call));
                return day == null || !day.containsKey(param) ? new JsonArray() : day.get(param);
            }
        });
        // the all-in-one day screen: jsonStr is the day's rows of every metric, by AverageLog key
        server.register("/api/health_note/saveHealthNote", call -> {
            long day = day(call);
            JsonObject log = JsonParser.parseString(call.requireParam("jsonStr")).getAsJsonObject();
            synchronized (health) {
                Map<Integer, JsonArray> rows = health.days(call).computeIfAbsent(day, d -> new HashMap<>());
                for (int param = 1; param < METRICS.length; param++) {
                    JsonElement metric = log.get(METRICS[param][0]);
                    rows.put(param, metric == null || !metric.isJsonArray() ? new JsonArray() : metric.getAsJsonArray());
                }
            }
            return null;
        });
        server.register("/api/health_note/getDayNoteList", call -> {
            JsonObject log = new JsonObject();
            synchronized (health) {
                Map<Integer, JsonArray> day = health.days(call).get(day(call));
                for (int param = 1; param < METRICS.length; param++) {
                    log.add(METRICS[param][0], day == null || !day.containsKey(param) ? new JsonArray() : day.get(param));
                }
            }
            return log;
        });
        server.register("/api/health_note/getDayAvgHealthParams", call -> {
            JsonObject averages = new JsonObject();
            synchronized (health) {
                Map<Integer, JsonArray> day = health.days(call).get(day(call));
                for (int param = 1; day != null && param < METRICS.length; param++) {
                    JsonObject average = average(param, day.get(param));
                    if (average != null) {
                        averages.add(METRICS[param][0], average);
                    }
                }
            }
            return averages;
        });
        for (int i = 1; i < METRICS.length; i++) {
            final int param = i;
            String base = "/api/" + METRICS[param][1];
            // history rows, newest day first, each with its day
            server.register(base + (param == 7 ? "/getNoteList" : "/getNoteListAll"), call -> {
                JsonArray rows = new JsonArray();
                synchronized (health) {
                    for (Map.Entry<Long, Map<Integer, JsonArray>> day : health.days(call).descendingMap().entrySet()) {
                        if (param == 7 && call.param("date") != null && day.getKey() > day(call)) {
                            continue;
                        }
                        for (JsonElement row : filled(param, day.getValue().get(param))) {
                            JsonObject dated = row.getAsJsonObject().deepCopy();
                            dated.addProperty("day", String.valueOf(day.getKey()));
                            rows.add(dated);
                        }
                    }
                }
                return rows;
            });
            if (METRICS[param][2] == null) {
                continue;
            }
            // chart points: the day averages of the last seven days with readings, newest first
            server.register(base + "/get" + METRICS[param][2] + "NoteList", call -> {
                JsonArray points = new JsonArray();
                synchronized (health) {
                    for (Map.Entry<Long, Map<Integer, JsonArray>> day : health.days(call).descendingMap().entrySet()) {
                        JsonObject average = average(param, day.getValue().get(param));
                        if (average != null && points.size() < 7) {
                            average.addProperty("day", String.valueOf(day.getKey()));
                            points.add(average);
                        }
                    }
                }
                return points;
            });
        }
    }

    private TreeMap<Long, Map<Integer, JsonArray>> days(ApiCall call) throws ApiFailure {
        String key = call.requireUser().userId + "/" + call.requireParam("patientId");
        return logs.computeIfAbsent(key, k -> new TreeMap<>());
    }

    private static int metric(ApiCall call) throws ApiFailure {
        String param = call.requireParam("HealthParam");
        if (!param.matches("[1-7]")) {
            throw new ApiFailure("paramError", "体征项错误");
        }
        return Integer.parseInt(param);
    }

    /** The call's date ("yyyy-MM-dd"), as the unix seconds of the day's start. */
    private static long day(ApiCall call) throws ApiFailure {
        try {
            return dayOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(call.requireParam("date")).getTime());
        } catch (ParseException e) {
            throw new ApiFailure("paramError", "日期错误");
        }
    }

    private static long dayOf(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis() / 1000;
    }

    /** The rows with at least one value (a day form also sends its blank rows). */
    private static JsonArray filled(int param, JsonArray rows) {
        JsonArray filled = new JsonArray();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            for (int f = 3; f < METRICS[param].length; f++) {
                if (!text(rows.get(i).getAsJsonObject(), METRICS[param][f]).isEmpty()) {
                    filled.add(rows.get(i));
                    break;
                }
            }
        }
        return filled;
    }

    /**
     * Each value field's average over the rows that have it, as "xxxAvg" ("" when none has it;
     * the note is the day's text); null when no row has a value.
     */
    private static JsonObject average(int param, JsonArray rows) {
        JsonArray filled = filled(param, rows);
        if (filled.size() == 0) {
            return null;
        }
        JsonObject average = new JsonObject();
        if (param == 7) {
            average.addProperty("note", text(filled.get(0).getAsJsonObject(), "note"));
            return average;
        }
        for (int f = 3; f < METRICS[param].length; f++) {
            double sum = 0;
            int count = 0;
            for (JsonElement row : filled) {
                String value = text(row.getAsJsonObject(), METRICS[param][f]);
                try {
                    sum += Double.parseDouble(value);
                    count++;
                } catch (NumberFormatException e) {
                    // blank or not a number: not a reading
                }
            }
            String avg = count == 0 ? "" : String.format(Locale.US, "%.1f", sum / count).replaceAll("\\.0$", "");
            average.addProperty(METRICS[param][f] + "Avg", avg);
        }
        return average;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }
}
