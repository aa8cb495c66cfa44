/*
 * Robolectric tests of the article screens against a stub server whose content store records
 * comments and shares. Screens are started through AppHost with string extras. rows flattens each
 * data row of a pull-to-refresh list into its TextView texts, so assertions can search or measure
 * the result, and clickRow clicks a row by the same header-free index. searchAll drives the
 * search-everything screen by answering its keyword request with a result, as that screen expects
 * before it searches.
 */
package com.rendaro.nethospital.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.activity.CommonWebviewActivity;
import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.HealthInformation;
import com.rendaro.nethospital.stubserver.StubServer;
import com.rendaro.nethospital.testing.AppHost;
import com.rendaro.nethospital.view.webview.HJWebView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Article pages, favourites, article lists by ids, tag and search, searching everything, media reports, the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHost.server();
    }

    @Before
    public void freshInstall() {
        AppHost.freshInstall();
    }

    private static Activity open(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(AppHost.app(), screen);
        // Extras come as alternating name and value strings, so the count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity activity = AppHost.start(intent);
        AppHost.settle();
        return activity;
    }

    /** The texts of the list's rows, the pull header left out. */
    private static String rows(Activity screen, int listId) {
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        StringBuilder out = new StringBuilder();
        // Header views take the first adapter positions, so the loop starts after them. Each row
        // view is built fresh from the adapter instead of being read off the screen.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(texts(row)).append('\n');
        }
        return out.toString();
    }

    private static String texts(View view) {
        // A TextView yields its text plus a space, groups concatenate their children depth-first,
        // and any other view adds nothing. For example, a row with a title and a date gives "title
        // date ".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void clickRow(Activity screen, int listId, int row) {
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // Row 0 is the first data row. Adding the header count turns it into the adapter position
        // the click expects.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int iconOf(Activity screen, int id) {
        // The resource id the shown drawable was created from tells which icon the screen chose.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void articlePageFavouritesPraisesCommentsAndSharesTheArticle() {
        AppHost.login("13900000101");
        Activity page = open(ArticleInfoActivity.class, "articleId", "101");
        HJWebView web = (HJWebView) page.findViewById(R.id.wv_articleinfo_web);
        // The article page is loaded with a clientversion query appended, and only the part up to
        // it is checked.
        assertTrue(shadowOf(web.getRealWebview()).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/h5/article-101.html?clientversion="));

        page.findViewById(R.id.iv_articleinfo_favorite).performClick();
        AppHost.settle();
        assertEquals(R.drawable.ico_shoucang_yellow, iconOf(page, R.id.iv_articleinfo_favorite));
        page.findViewById(R.id.iv_articleinfo_dianzan).performClick();
        AppHost.settle();
        assertEquals(R.drawable.ico_dazandianji, iconOf(page, R.id.iv_articleinfo_dianzan));

        EditText comment = (EditText) page.findViewById(R.id.et_articleinfo_sendtext);
        comment.setText("写得很清楚");
        page.findViewById(R.id.tv_articleinfo_send).performClick();
        AppHost.settle();
        // The comment reaches the server's content store as typed, and the input field is cleared
        // afterwards.
        assertEquals(Collections.singletonList("写得很清楚"), server.content.getComments("101"));
        assertEquals("", comment.getText().toString());

        page.findViewById(R.id.iv_articleinfo_share).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(menu.getListView().getCount() - 1); // the "copy link" logo
        AppHost.settle();
        // Copying the link counts as one share on the server.
        assertEquals(1, server.content.getShareCount("101"));

        // the page opened again shows both as done
        Activity again = open(ArticleInfoActivity.class, "articleId", "101");
        assertEquals(R.drawable.ico_shoucang_yellow, iconOf(again, R.id.iv_articleinfo_favorite));
        assertEquals(R.drawable.ico_dazandianji, iconOf(again, R.id.iv_articleinfo_dianzan));
    }

    @Test
    public void anEmptyCommentIsNotSentAndAnUnknownArticleClosesThePage() {
        AppHost.login("13900000102");
        Activity page = open(ArticleInfoActivity.class, "articleId", "101");
        page.findViewById(R.id.tv_articleinfo_send).performClick();
        AppHost.settle();
        assertTrue(server.content.getComments("101").isEmpty());

        // An article id the server does not know makes the page finish itself during start.
        assertTrue(open(ArticleInfoActivity.class, "articleId", "999").isFinishing());
    }

    @Test
    public void favouritesAreListedAndAConfirmedLongPressRemovesOne() {
        AppHost.login("13900000103");
        for (String id : Arrays.asList("103", "105")) {
            Activity page = open(ArticleInfoActivity.class, "articleId", id);
            page.findViewById(R.id.iv_articleinfo_favorite).performClick();
            AppHost.settle();
        }
        Activity collection = open(MyCollectionActivity.class);
        String listed = rows(collection, R.id.lv_mycollection_list);
        assertTrue(listed, listed.contains("糖尿病人能吃水果吗") && listed.contains("儿童发烧怎么办"));

        ListView list = ((PullToRefreshListView) collection.findViewById(R.id.lv_mycollection_list)).getRefreshableView();
        // Position 1 is a raw list position that counts the pull header. Confirming the dialog
        // removes that favourite.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The length check proves that exactly one row with a single text remains.
        assertEquals("儿童发烧怎么办 \n".length(), rows(collection, R.id.lv_mycollection_list).length());
        // A freshly opened list still shows the kept favourite.
        assertTrue(rows(open(MyCollectionActivity.class), R.id.lv_mycollection_list).contains("儿童发烧怎么办"));

        clickRow(collection, R.id.lv_mycollection_list, 0);
        Intent article = AppHost.nextStarted();
        // The remaining row opens its own article, 105.
        assertEquals("105", article.getStringExtra("articleId"));
    }

    @Test
    public void aWebPageShowsSeveralArticlesByIdsAndOneArticleDirectly() {
        Activity web = open(CommonWebviewActivity.class, "url", server.getBaseUrl() + "/h5/topic.html");
        HJWebView webView = AppHost.find(web.getWindow().getDecorView(), HJWebView.class);
        // Calls the page's JavaScript bridge directly. Several ids open a list screen with the
        // given title, while a single id opens that article.
        webView.getJavaScriptObject().showMultiArticle("101,103", "专题文章");
        AppHost.settle();
        Intent next = AppHost.nextStarted();
        assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = AppHost.start(next);
        AppHost.settle();
        // firstText returns the first text of the first row, here the title of the first listed
        // article.
        assertEquals("高血压患者的日常饮食", firstText(rows(list, R.id.lv_information_list)));
        assertTrue(rows(list, R.id.lv_information_list).contains("糖尿病人能吃水果吗"));

        // With one id the screen skips the list and opens the article directly.
        webView.getJavaScriptObject().showMultiArticle("105", "");
        AppHost.settle();
        next = AppHost.nextStarted();
        assertEquals(ArticleInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("articleId"));
    }

    @Test
    public void articlesByTagAndBySearch() {
        // The screen lists articles for the tag id passed in articleList, videos included, and
        // shows the tag's name as its title.
        Activity tag = open(HealthInformationActivity.class, "articleList", "2");
        int tagList = R.id.lv_activity_healthInformation_list;
        String listed = rows(tag, tagList);
        assertTrue(listed, listed.contains("糖尿病人能吃水果吗") && listed.contains("血糖仪使用视频"));
        assertTrue(!listed.contains("高血压"));
        assertEquals("糖尿病", ((TextView) tag.findViewById(R.id.tv_title_bar_title)).getText().toString());

        // Started with the keyword as an extra, the screen lists matches without any typing.
        Intent intent = new Intent(AppHost.app(), SearchInformationActivity.class).putExtra("from", 1).putExtra("keyword", "血压");
        Activity search = AppHost.start(intent);
        AppHost.settle();
        listed = rows(search, R.id.lv_information_list);
        assertTrue(listed, listed.contains("高血压患者的日常饮食") && listed.contains("如何正确测量血压"));
        assertTrue(!listed.contains("糖尿病"));
    }

    @Test
    public void mediaReportsListAndOpenTheirPage() {
        Activity reports = open(MediaReportActivity.class);
        String listed = rows(reports, R.id.lv_videointerrogation_list);
        assertTrue(listed, listed.contains("互联网医院上线一周年") && listed.contains("新增视频问诊服务"));
        // The second report opens the media web screen, which loads that report's page URL.
        clickRow(reports, R.id.lv_videointerrogation_list, 1);
        Intent next = AppHost.nextStarted();
        assertEquals(MediaReportWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity page = AppHost.start(next);
        HJWebView web = (HJWebView) page.findViewById(R.id.wv_webview);
        assertEquals(server.getBaseUrl() + "/h5/news-video.html", shadowOf(web.getRealWebview()).getLastLoadedUrl());
    }

    @Test
    public void sharingAMediaReportTakesTheLoadingDialogAway() {
        Activity page = open(MediaReportWebViewActivity.class, "title", "互联网医院上线一周年", "content", "一周年",
                "url", server.getBaseUrl() + "/h5/news-video.html");
        // The title-bar right button opens the share menu.
        page.findViewById(R.id.btn_title_bar_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the first platform the menu offers
        AppHost.settle();
        // Every dialog shown during the test is checked, so the loading dialog must also be closed
        // after sharing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void onlineServicePageLoadsTheServiceAddressWhenItArrives() {
        Activity service = open(ServiceOnlineActivity.class);
        HJWebView web = (HJWebView) service.findViewById(R.id.wv_service_online_webview);
        // The service address comes from the stub's help data. Only the prefix is checked because
        // the loaded URL may carry more after it.
        String page = server.data("helpwords.json").getAsJsonObject().get("customerServiceUrl").getAsString();
        String loaded = shadowOf(web.getRealWebview()).getLastLoadedUrl();
        assertTrue(loaded, loaded != null && loaded.startsWith(page));
    }

    /** Opens the old search-everything screen and answers its keyword page with the keyword. */
    private static Activity searchAll(String keyword) {
        // The screen first starts SearchActivity to ask for a keyword. The shadow delivers
        // RESULT_OK with a keyword extra, as if the user had searched, and the results then load.
        Activity search = AppHost.start(new Intent(AppHost.app(), SearchAllActivity.class));
        Intent askKeyword = AppHost.nextStarted();
        assertEquals(SearchActivity.class.getName(), askKeyword.getComponent().getClassName());
        shadowOf(search).receiveResult(askKeyword, Activity.RESULT_OK, new Intent().putExtra("keyword", keyword));
        AppHost.settle();
        return search;
    }

    @Test
    public void searchEverythingFindsArticlesDoctorsAndMedicinesAndSaysWhenNothingMatches() {
        Activity found = searchAll("儿");
        ListView articles = (ListView) found.findViewById(R.id.lv_article_list);
        // Article items sit after the list's header, so the first article is at
        // getHeaderViewsCount().
        assertEquals("儿童发烧怎么办", ((HealthInformation.ListEntity) articles.getItemAtPosition(articles.getHeaderViewsCount())).getArticleName());
        GridView doctors = (GridView) found.findViewById(R.id.gv_search_doctor);
        // The keyword matches three doctors and no medicine, so the medicine section is hidden.
        assertEquals(3, doctors.getAdapter().getCount());
        assertEquals(View.GONE, found.findViewById(R.id.ll_about_drug).getVisibility());

        Activity drug = searchAll("布洛芬");
        // A medicine name yields one medicine and hides the doctor section.
        assertEquals(1, ((GridView) drug.findViewById(R.id.gv_search_drug)).getAdapter().getCount());
        assertEquals(View.GONE, drug.findViewById(R.id.ll_about_doctor).getVisibility());

        // With no match anywhere, the no-result web view is shown and loads the not-found page
        // named in the help data.
        Activity none = searchAll("没有这个词");
        HJWebView notFound = (HJWebView) none.findViewById(R.id.wv_no_result);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        String page = server.data("helpwords.json").getAsJsonObject().get("searchAllNotFoundUrl").getAsString();
        assertTrue(shadowOf(notFound.getRealWebview()).getLastLoadedUrl().startsWith(page));
    }

    @Test
    public void tappingTheSearchEverythingHeaderOpensNothing() {
        Activity found = searchAll("儿");
        ListView articles = (ListView) found.findViewById(R.id.lv_article_list);
        // Position 0 is the list's header, and clicking it must start nothing.
        articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void helpPageOpensTheQuestionsAndAQuestionsPage() {
        Activity help = open(AskForHelpActivity.class);
        // The FAQ entry opens the question list, which is taken from the started queue and started
        // by hand.
        help.findViewById(R.id.layout_aboutus_frequently_asked_question).performClick();
        Activity faq = AppHost.start(AppHost.nextStarted());
        AppHost.settle();
        String listed = rows(faq, R.id.lv_fqa_questionlist);
        assertTrue(listed, listed.contains("如何预约视频问诊？") && listed.contains("处方药怎样购买？"));
        // The second question opens WebViewActivity, with that question's page passed as the url
        // extra.
        clickRow(faq, R.id.lv_fqa_questionlist, 1);
        Intent page = AppHost.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/h5/faq-refund.html", page.getStringExtra("url"));
    }

    private static String firstText(String rows) {
        // Cuts at the first space, which is the end of the first row's first TextView text. A
        // title that itself contains a space would be cut there too.
        return rows.substring(0, rows.indexOf(' '));
    }
}
