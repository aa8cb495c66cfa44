package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the server stand-in for articles, media reports and the FAQ: lists by tag, by ids, search
 * (also of everything at once),
 * the article page with the user's favourite and praise, and the favourites, praises, comments and
 * shares the app writes (content-articles.json holds the catalogue).
 */
public final class ContentEndpoints {
    private final StubServer server;
    /** userId -> favourite article ids, newest last. */
    private final Map<String, Set<String>> favorites = new HashMap<>();
    /** userId -> praised article ids. */
    private final Map<String, Set<String>> praises = new HashMap<>();
    /** articleId -> comments, oldest first. */
    private final Map<String, List<String>> comments = new HashMap<>();
    private final Map<String, Integer> shares = new HashMap<>();

    private ContentEndpoints(StubServer server) {
        this.server = server;
    }

    static ContentEndpoints register(final StubServer server) {
        final ContentEndpoints content = new ContentEndpoints(server);
        server.register("/api/article/getArticleInfo", call -> content.articleInfo(call));
        server.register("/api/article/addFavorite", call -> {
            String articleId = content.article(call).get("articleId").getAsString();
            content.set(content.favorites, call.requireUser()).add(articleId);
            return content.count("favoriteCount", content.favorites, articleId);
        });
        server.register("/api/article/cancelFavorite", call -> {
            String articleId = content.article(call).get("articleId").getAsString();
            content.set(content.favorites, call.requireUser()).remove(articleId);
            return content.count("favoriteCount", content.favorites, articleId);
        });
        server.register("/api/article/praiseArticle", call -> {
            String articleId = content.article(call).get("articleId").getAsString();
            content.set(content.praises, call.requireUser()).add(articleId);
            return content.count("praiseCount", content.praises, articleId);
        });
        server.register("/api/article/addComment", call -> {
            String text = call.requireParam("content");
            String articleId = content.article(call).get("articleId").getAsString();
            call.requireUser();
            content.comments.computeIfAbsent(articleId, id -> new ArrayList<>()).add(text);
            return null;
        });
        server.register("/api/article/shareArticle", call -> {
            content.shares.merge(content.article(call).get("articleId").getAsString(), 1, Integer::sum);
            return null;
        });
        server.register("/api/article/getFavoriteList", call -> {
            JsonArray favorite = new JsonArray();
            for (String articleId : content.set(content.favorites, call.requireUser())) {
                favorite.add(Lists.find(content.articles(), "articleId", articleId));
            }
            return content.page(call, null, favorite);
        });
        server.register("/api/article/getArticleList", call -> {
            JsonArray chosen = new JsonArray();
            for (String articleId : call.requireParam("articleId").split(",")) {
                JsonObject article = Lists.find(content.articles(), "articleId", articleId.trim());
                if (article != null) {
                    chosen.add(article);
                }
            }
            return content.page(call, null, chosen);
        });
        server.register("/api/article/getArticleListByTag", call -> {
            String tagId = call.requireParam("tagId");
            JsonObject tag = Lists.find(content.catalogue().getAsJsonArray("tags"), "tagId", tagId);
            if (tag == null) {
                throw new ApiFailure("tagNotExist", "标签不存在");
            }
            return content.page(call, tag.get("tagName").getAsString(), Lists.filter(content.articles(), "tags", tagId));
        });
        server.register("/api/article/searchArticleList", call -> content.page(call, null,
                Lists.search(content.articles(), call.requireParam("keywords"), "articleName", "summary")));
        // everything at once: articles, medicines (pharmacy) and doctors with the keywords
        server.register("/api/index_app/searchAllInfo", call -> {
            String keywords = call.requireParam("keywords");
            JsonObject data = new JsonObject();
            data.add("articleList", Lists.search(content.articles(), keywords, "articleName", "summary"));
            data.add("medicineList", Lists.search(PharmacyEndpoints.medicines(server), keywords, "medicineName", "manufacturer"));
            data.add("doctorList", Lists.search(server.data("doctor-doctors.json").getAsJsonArray(), keywords,
                    "doctorName", "hospitalName", "sectionName", "goodAspects"));
            data.addProperty("moreMedicineUrl", call.url("/h5/pharmacySearch.html"));
            return data;
        });
        server.register("/api/index_app/getFaqList", call -> call.page(content.catalogue().getAsJsonArray("faq"), 10));
        server.register("/api/index_app/getNewsReleaseList", call -> {
            JsonObject data = new JsonObject();
            data.add("list", call.page(content.catalogue().getAsJsonArray("newsRelease"), 10));
            return data;
        });
        return content;
    }

    /** The comments written on an article, oldest first. */
    public synchronized List<String> getComments(String articleId) {
        List<String> list = comments.get(articleId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** How often an article was reported shared. */
    public synchronized int getShareCount(String articleId) {
        Integer count = shares.get(articleId);
        return count == null ? 0 : count;
    }

    private JsonObject catalogue() {
        return server.data("content-articles.json").getAsJsonObject();
    }

    private JsonArray articles() {
        return catalogue().getAsJsonArray("articles");
    }

    private JsonObject article(ApiCall call) throws ApiFailure {
        JsonObject article = Lists.find(articles(), "articleId", call.requireParam("articleId"));
        if (article == null) {
            throw new ApiFailure("articleNotExist", "文章不存在");
        }
        return article;
    }

    private JsonElement articleInfo(ApiCall call) throws ApiFailure {
        JsonObject article = article(call);
        String articleId = article.get("articleId").getAsString();
        Account user = call.user();
        JsonObject info = new JsonObject();
        for (String field : new String[]{"articleName", "summary", "listImage"}) {
            info.add(field, article.get(field));
        }
        info.addProperty("detailUrl", call.url("/h5/article-" + articleId + ".html"));
        info.addProperty("shareUrl", call.url("/h5/share-article-" + articleId + ".html"));
        info.addProperty("isFavorite", user != null && set(favorites, user).contains(articleId) ? "1" : "0");
        info.addProperty("isPraise", user != null && set(praises, user).contains(articleId) ? "1" : "0");
        return info;
    }

    private Set<String> set(Map<String, Set<String>> sets, Account user) {
        return sets.computeIfAbsent(user.userId, id -> new LinkedHashSet<>());
    }

    private JsonObject count(String name, Map<String, Set<String>> sets, String articleId) {
        int count = 0;
        for (Set<String> ids : sets.values()) {
            count += ids.contains(articleId) ? 1 : 0;
        }
        JsonObject data = new JsonObject();
        data.addProperty(name, String.valueOf(count));
        return data;
    }

    /** HealthInformation: {tagName, list} with one page of the articles. */
    private JsonObject page(ApiCall call, String tagName, JsonArray articles) {
        JsonObject data = new JsonObject();
        if (tagName != null) {
            data.addProperty("tagName", tagName);
        }
        data.add("list", call.page(articles, 10));
        return data;
    }
}
