/*
 * Searches a hymn's pages from startPage to endPage inclusive for the query and hands the hits
 * back through the callback. Each page is loaded as JSON, and the query is matched first against
 * the normalized title. Only if that fails is it matched against the body, with line breaks and
 * repeated spaces collapsed. Each hit is a copy of the page tagged with the matching field and the
 * start and end offsets, at most one per page, delivered in a one-element array holding a map of
 * the caller's index and the hit list.
 */
package app.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.velmeza.pager.TaskResultCallback;
import app.util.AppUtils;

import mx.cynetia.himnario.activity.MainActivity;

import org.json.JSONObject;

public final class SearchMatchTask implements Runnable {
    public final Integer writeIndex;
    public final MainActivity activity;
    public final String hymnId;
    public final String query;
    public final Integer startPage;
    public final Integer endPage;
    public final TaskResultCallback callback;

    public SearchMatchTask(Integer retInd, MainActivity act, String hid, String qry, Integer start, Integer end, TaskResultCallback cb) {
        this.writeIndex = retInd;
        this.activity = act;
        this.hymnId = hid;
        this.query = qry;
        this.startPage = start;
        this.endPage = end;
        this.callback = cb;
    }

    @Override
    public final void run() {
        MainActivity act = this.activity;
        String hid = this.hymnId;
        int pg = this.startPage;
        int end = this.endPage;
        ArrayList matches = new ArrayList();
        String searchText = AppUtils.normalizeSearchText(this.query);

        try {
            // When startPage is greater than endPage the loop never runs and an empty list is
            // delivered.
            while(pg <= end) {
                JSONObject pageData = HymnCache.loadPage(act, hid, pg);
                String title = pageData.getString("t");
                String normalizedTitle = AppUtils.normalizeSearchText(title);
                // Each run of whitespace in the query becomes \s+, so "santo santo" also matches
                // when the normalized text has several spaces between the words.
                String regex = searchText.replaceAll("\\s+", "\\\\s+");
                Pattern pattern = Pattern.compile(regex);
                Matcher titleMatcher = pattern.matcher(normalizedTitle);
                if (titleMatcher.find()) {
                    JSONObject match = AppUtils.copyJson(pageData);
                    match.put("attr", "t");
                    match.put("start", titleMatcher.start());
                    match.put("end", titleMatcher.end());
                    matches.add(match);
                    ++pg;
                } else {
                    String body = pageData.getString("x");
                    String cleanBody = body.replaceAll("\n", " ").replaceAll("\r", " ").replaceAll(" +", " ");
                    String normalizedBody = AppUtils.normalizeSearchText(cleanBody);
                    Matcher bodyMatcher = pattern.matcher(normalizedBody);
                    // A body hit stores the cleaned body under "x" in place of the page's original
                    // text.
                    if (bodyMatcher.find()) {
                        JSONObject match = AppUtils.copyJson(pageData);
                        match.put("attr", "x");
                        match.put("start", bodyMatcher.start());
                        match.put("end", bodyMatcher.end());
                        match.put("x", cleanBody);
                        matches.add(match);
                    }
                    ++pg;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap result = new HashMap();
        result.put("index", this.writeIndex);
        result.put("data", matches);
        Map<String, Object>[] payload = new Map[1];
        payload[0] = result;
        this.callback.onResult(payload);
    }
}
