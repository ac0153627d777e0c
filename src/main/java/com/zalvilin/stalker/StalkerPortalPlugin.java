/*
 * Exposes a Stalker-style IPTV portal to the web layer as Capacitor plugin methods. Many methods
 * copy the caller's headers and cookies into a request via buildRequest, append a portal.php query
 * to the given baseURL and hand it to sendAndRespond, whose RawBodyCallback resolves the call with
 * the raw response text. The EPG day methods run on their own threads. One gathers several pages
 * in parallel through fetchEpgPage and sendRequest and returns the merged items. The other fetches
 * a day through StalkerUrlHelper and replaces that day's rows in the local database. Every request
 * built in this class goes through the one shared httpClient.
 */
package com.zalvilin.stalker;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.zalvilin.databasemanager.TVDatabase;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import portal.StalkerUrlHelper;

import com.getcapacitor.annotation.CapacitorPlugin;

import parser.StalkerResponseParser;

import app.data.model.EpgProgram;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

@CapacitorPlugin(name = "StalkerPortal")
public class StalkerPortalPlugin extends Plugin {

    /**
     * Static, so every request built here shares one client, and with it one connection pool and
     * dispatcher, even across plugin instances.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Fetches one channel's programmes for one date and resolves with value true once they are
     * stored, or false when a programme cannot be converted. StalkerResponseParser turns the
     * helper's reply into the programme array, and an empty result is swapped for placeholder
     * programmes so the day is never stored blank.
     */
    private void storeChannelDayEPG(PluginCall call) {
        JSObject programGuideList = new JSObject();
        JSObject requestHeaders = call.getObject("headers", null);
        JSObject requestCookies = call.getObject("cookies", null);
        JSObject requestData = call.getObject("data", null);
        // The authorization header must hold a scheme and a token separated by a space, for
        // example "Bearer abc" gives "abc". A missing headers, cookies or data object, or a header
        // without a space, throws before the call is resolved.
        String authToken = requestHeaders.getString("authorization").split(" ")[1];
        String macAddress = requestCookies.getString("mac");
        String timezoneId = requestCookies.getString("timezone");
        String portalUrl = requestData.getString("baseURL");
        Integer sourceId = requestData.getInteger("epgId");
        String channelId = requestData.getString("channelId");
        String targetDate = requestData.getString("date");
        JSArray epgResponse = StalkerResponseParser.toChannelPrograms(StalkerResponseParser.extractPrograms(StalkerResponseParser.parseBody(StalkerUrlHelper.fetchChannelEpg(authToken, macAddress, timezoneId, portalUrl, channelId, targetDate, true))), channelId);
        if (epgResponse.length() == 0) {
            epgResponse = StalkerResponseParser.createPlaceholderPrograms(targetDate, channelId);
        }
        TVDatabase db = TVDatabase.getDatabase(getContext());
        List<EpgProgram> programs = new ArrayList<>();
        try {
            for (Object program : epgResponse.toList()) {
                JSObject jsonEpgProgram = (JSObject) program;
                String name = jsonEpgProgram.getString("name");
                String description = jsonEpgProgram.getString("description");
                int startTime = jsonEpgProgram.getInt("startTime");
                int endTime = jsonEpgProgram.getInt("endTime");
                int epgId = sourceId;
                // Seconds since the epoch at conversion time, truncated to int and stored with
                // each row, so all programmes of one pass carry nearly the same value.
                int timestamp = (int) (new Date().getTime() / 1000);
                EpgProgram epgProgram = new EpgProgram(name, description, startTime, endTime, channelId, epgId, timestamp);
                programs.add(epgProgram);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // an unreadable programme or no epgId: the stored day stays as it was
            programGuideList.put("value", false);
            call.resolve(programGuideList);
            return;
        }
        // Reached only after every programme converted. The rows for this channel, epgId and date
        // are deleted first and the new list is inserted after.
        db.getEpgProgrammeDao().deleteEpg(channelId, sourceId, targetDate);
        db.getEpgProgrammeDao().insertAll(programs);
        programGuideList.put("value", true);
        call.resolve(programGuideList);
    }

    // Loads the last page of the previous day and every page of the selected day
    private void loadChannelDayEPG(PluginCall call) {
        // Filled as pages are read and returned from the catch too, so a failure partway through
        // resolves with whatever was gathered up to that point.
        JSObject programGuideList = new JSObject();
        JSArray combinedPrograms = new JSArray();
        JSObject requestHeaders;
        JSObject requestCookies;
        JSObject requestData;
        SimpleDateFormat dateFormat;
        try {
            requestHeaders = call.getObject("headers", null);
            requestCookies = call.getObject("cookies", null);
            requestData = call.getObject("data", null);

            // Dates travel as yyyy-MM-dd text. The previous day is computed in the device time
            // zone and then formatted back the same way.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date selectedDate = dateFormat.parse(requestData.getString("date"));
            // A selected date parses to local midnight, and going back one day gives the prior
            // local midnight, which formats to the previous calendar date.
            Date previousDate = Date.from(
                LocalDateTime.ofInstant(selectedDate.toInstant(), ZoneId.systemDefault())
                    .minusDays(1)
                    .atZone(ZoneId.systemDefault())
                    .toInstant());
            // Page 1 of the previous day and page 1 of the selected day are requested together,
            // because only their totals tell how many pages exist.
            CompletableFuture<Response> firstPageRequest = fetchEpgPage(
                requestHeaders,
                requestCookies,
                requestData.getString("baseURL"),
                requestData.getString("channelId"),
                dateFormat.format(previousDate),
                1
            );
            CompletableFuture<Response> secondPageRequest = fetchEpgPage(
                requestHeaders,
                requestCookies,
                requestData.getString("baseURL"),
                requestData.getString("channelId"),
                dateFormat.format(selectedDate),
                1
            );
            List<CompletableFuture<Response>> pageRequests = new ArrayList<>();
            pageRequests.add(firstPageRequest);
            pageRequests.add(secondPageRequest);
            // Waits for both pages. A transport failure makes join throw, which reaches the catch
            // while combinedPrograms is still empty.
            pageRequests.forEach(CompletableFuture::join);

            ObjectMapper jsonParser = new ObjectMapper();
            // A response body can be read only once, so the text is kept here for appendJsonItems.
            // get() returns at once because both futures have already been joined.
            String firstPageBody = firstPageRequest.get().body().string();
            String secondPageBody = secondPageRequest.get().body().string();
            firstPageRequest.get().close();
            secondPageRequest.get().close();

            JsonNode firstPageJson = jsonParser.readTree(firstPageBody);
            JsonNode secondPageJson = jsonParser.readTree(secondPageBody);

            // Pages are total_items divided by max_page_items rounded up, for example 25 items at
            // 10 per page gives ceil(2.5) = 3 pages.
            int firstPageCount = (int) Math.ceil(
                (double) Integer.parseInt(firstPageJson.get("js").get("total_items").toString())
                    / Integer.parseInt(firstPageJson.get("js").get("max_page_items").toString())
            );
            int secondPageCount = (int) Math.ceil(
                (double) Integer.parseInt(secondPageJson.get("js").get("total_items").toString())
                    / Integer.parseInt(secondPageJson.get("js").get("max_page_items").toString())
            );

            // If the previous day has 3 pages, page 3 is fetched and only its items are added. A
            // one-page previous day reuses the body already read.
            if (firstPageCount != 1) {
                Response firstResponse = fetchEpgPage(
                    requestHeaders,
                    requestCookies,
                    requestData.getString("baseURL"),
                    requestData.getString("channelId"),
                    dateFormat.format(previousDate),
                    firstPageCount
                ).join();
                appendResponseItems(combinedPrograms, firstResponse);
            } else {
                appendJsonItems(combinedPrograms, firstPageBody);
            }

            // Selected-day page 1 follows the previous-day items, so the array holds the previous
            // day first and then the selected day in page order.
            appendJsonItems(combinedPrograms, secondPageBody);

            if (secondPageCount > 1) {
                List<CompletableFuture<Response>> remainingPageRequests = new ArrayList<>();
                // Pages 2 through the count are requested at once; with 3 pages these are pages 2
                // and 3.
                for (int page = 2; page <= secondPageCount; page++) {
                    remainingPageRequests.add(fetchEpgPage(
                        requestHeaders,
                        requestCookies,
                        requestData.getString("baseURL"),
                        requestData.getString("channelId"),
                        dateFormat.format(selectedDate),
                        page
                    ));
                }
                remainingPageRequests.forEach(CompletableFuture::join);
                // Items are appended in list order, which is page order, no matter which response
                // arrived first.
                for (CompletableFuture<Response> remainingPageRequest : remainingPageRequests) {
                    appendResponseItems(combinedPrograms, remainingPageRequest.get());
                }
            }
        } catch (Exception e) {
            programGuideList.put("value", combinedPrograms);
            call.resolve(programGuideList);
            return;
        }

        try {
            programGuideList.put("value", combinedPrograms);
            call.resolve(programGuideList);
        } catch (Exception e) {
            programGuideList.put("value", combinedPrograms);
            call.resolve(programGuideList);
        }
    }

    /**
     * Run on its own thread by getSeriesOrderedList. Resolves with the helper's object, or with
     * value false when the helper returns null. A missing search value is sent as an empty search.
     */
    private static void loadSeriesOrderedList(PluginCall call) {
        JSObject requestHeaders = call.getObject("headers", null);
        JSObject requestCookies = call.getObject("cookies", null);
        JSObject requestData = call.getObject("data", null);
        String authToken = requestHeaders.getString("authorization").split(" ")[1];
        JSObject orderedList = new JSObject();
        orderedList.put("value", false);
        JSObject seriesList = StalkerUrlHelper.getSeriesOrderedList(
            authToken,
            requestCookies.getString("mac"),
            requestCookies.getString("timezone"),
            requestData.getString("baseURL"),
            requestData.getInteger("page"),
            requestData.getString("categoryId"),
            requestData.getString("search", "")
        );
        if (seriesList != null) {
            orderedList.put("value", seriesList);
        }
        call.resolve(orderedList);
    }

    /**
     * Same flow as loadSeriesOrderedList but for the VOD list, with value false unless the helper
     * returns an object.
     */
    private static void loadVODOrderedList(PluginCall call) {
        JSObject requestHeaders = call.getObject("headers", null);
        JSObject requestCookies = call.getObject("cookies", null);
        JSObject requestData = call.getObject("data", null);
        String authToken = requestHeaders.getString("authorization").split(" ")[1];
        JSObject orderedList = new JSObject();
        orderedList.put("value", false);
        JSObject vodList = StalkerUrlHelper.getVodOrderedList(
            authToken,
            requestCookies.getString("mac"),
            requestCookies.getString("timezone"),
            requestData.getString("baseURL"),
            requestData.getInteger("page"),
            requestData.getString("categoryId"),
            requestData.getString("search", "")
        );
        if (vodList != null) {
            orderedList.put("value", vodList);
        }
        call.resolve(orderedList);
    }

    // Builds a request that presents itself to the portal as a MAG set-top box
    private static Request.Builder buildRequest(JSObject headerObject, JSObject cookiesObject) {
        // Every caller header is copied unchanged. header() replaces any earlier value with the
        // same name.
        Request.Builder requestBuilder = new Request.Builder();
        Iterator<String> headers = headerObject.keys();
        while (headers.hasNext()) {
            String header = headers.next();
            requestBuilder = requestBuilder.header(header, headerObject.getString(header));
        }
        Iterator<String> cookies = cookiesObject.keys();
        // The cookie text starts with a fixed adid cookie and appends each caller cookie as
        // name=value followed by a semicolon, for example cookies mac and timezone give
        // adid=…;mac=M;timezone=T;.
        String portalCookieHeader = "adid=751c5db7805b0374d8a4b6c69742d098;";
        while (cookies.hasNext()) {
            String cookieName = cookies.next();
            portalCookieHeader = portalCookieHeader + cookieName + "=" + cookiesObject.getString(cookieName) + ";";
        }
        // These three are set last, so they override any caller header with the same name.
        return requestBuilder.header("Cookie", portalCookieHeader)
                .header("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3")
                .header("X-User-Agent", "Model: MAG270; Link: WiFi");
    }

    /**
     * Reads the page body, closes the response and appends each element of js.data to target as a
     * JsonNode. A data node that is not an array adds nothing. A body without js or js.data
     * throws, which the caller's catch handles.
     */
    private void appendResponseItems(JSArray target, Response response) throws IOException {
        ObjectMapper jsonParser = new ObjectMapper();
        JsonNode jsonNode = jsonParser.readTree(response.body().string());
        response.close();
        JsonNode data = jsonNode.get("js").get("data");
        if (data.isArray()) {
            for (JsonNode item : data) {
                target.put(item);
            }
        }
    }

    /**
     * Same extraction as appendResponseItems, but from text already read, for the page-1 bodies
     * whose responses were consumed earlier.
     */
    private void appendJsonItems(JSArray target, String body) throws IOException {
        ObjectMapper jsonParser = new ObjectMapper();
        JsonNode jsonNode = jsonParser.readTree(body);
        JsonNode data = jsonNode.get("js").get("data");
        if (data.isArray()) {
            for (JsonNode item : data) {
                target.put(item);
            }
        }
    }

    /**
     * The new thread only enqueues the request. The reply arrives later on an OkHttp worker thread
     * through RawBodyCallback.
     */
    private static void sendInBackground(Request request, PluginCall pluginCall) {
        new Thread(() -> sendAndRespond(request, pluginCall)).start();
    }

    /**
     * Adapts OkHttp's callback to a future. A transport error completes it exceptionally, while
     * any received response, non-2xx statuses included, completes it normally. The caller owns the
     * returned Response and must read or close it.
     */
    public static CompletableFuture<Response> sendRequest(Request request) {
        CompletableFuture<Response> completableFuture = new CompletableFuture<>();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                completableFuture.completeExceptionally(exception);
            }

            @Override
            public void onResponse(Call call, Response response) {
                completableFuture.complete(response);
            }
        });
        return completableFuture;
    }

    /**
     * Requests one page of a channel's EPG for a date, for example page 3 ends the portal.php
     * query with &p=3. The returned future follows the rules of sendRequest.
     */
    public static CompletableFuture<Response> fetchEpgPage(
        JSObject requestHeaders,
        JSObject requestCookies,
        String baseURL,
        String channelId,
        String date,
        int page
    ) {
        Request request = buildRequest(requestHeaders, requestCookies)
                .url(baseURL + "/portal.php?type=epg&action=get_simple_data_table&ch_id=" + channelId + "&date=" + date + "&p=" + page)
                .build();
        return sendRequest(request);
    }

    /**
     * Each request gets its own result object, so concurrent replies never share state.
     */
    private static void sendAndRespond(Request request, PluginCall pluginCall) {
        JSObject result = new JSObject();
        httpClient.newCall(request).enqueue(new RawBodyCallback(result, pluginCall));
    }

    /**
     * Asks the portal to create a stream link for a live channel command. The reply text is
     * resolved unchanged through RawBodyCallback.
     */
    @PluginMethod
    public void createLink(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=itv&action=create_link&cmd=" + requestData.getString("channelCmd") + "&force_ch_link_check=0";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Same as createLink, but with type=tv_archive.
     */
    @PluginMethod
    public void createLinkArchive(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=tv_archive&action=create_link&cmd=" + requestData.getString("channelCmd") + "&force_ch_link_check=0";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * VOD create_link for a series episode, sending cmd and series instead of force_ch_link_check.
     */
    @PluginMethod
    public void createLinkSeries(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=vod&action=create_link&cmd=" + requestData.getString("cmd") + "&series=" + requestData.getString("series");
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * VOD create_link for a single item identified by cmd.
     */
    @PluginMethod
    public void createLinkVOD(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=vod&action=create_link&cmd=" + requestData.getString("cmd") + "&force_ch_link_check=0";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Runs storeChannelDayEPG on a new thread, so its network and database work stays off the
     * calling thread.
     */
    @PluginMethod
    public void fetchChannelDayEPG(PluginCall pluginCall) {
        new Thread(() -> storeChannelDayEPG(pluginCall)).start();
    }

    @PluginMethod
    public void getAccountInfo(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        // Only building the request is guarded. A baseURL that makes an invalid URL causes url()
        // to throw, and the call resolves with "{}", the same reply RawBodyCallback gives on
        // failure.
        try {
            String url = requestData.getString("baseURL") + "/portal.php?type=account_info&action=get_main_info&JsHttpRequest=1-xml";
            sendInBackground(requestBuilder.url(url).build(), pluginCall);
        } catch (Exception e) {
            JSObject responseObject = new JSObject();
            responseObject.put("value", "{}");
            pluginCall.resolve(responseObject);
        }
    }

    /**
     * Live channel genres, returned as raw text.
     */
    @PluginMethod
    public void getCategories(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=itv&action=get_genres";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Runs loadChannelDayEPG on its own thread, because that method blocks in join while several
     * pages load.
     */
    @PluginMethod
    public void getChannelDayEPG(PluginCall pluginCall) {
        new Thread(() -> loadChannelDayEPG(pluginCall)).start();
    }

    /**
     * One EPG page picked by the caller's page value and returned as raw text. getChannelDayEPG
     * merges several pages instead.
     */
    @PluginMethod
    public void getChannelEPG(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=epg&action=get_simple_data_table&ch_id=" + requestData.getString("channelId") + "&date=" + requestData.getString("date") + "&p=" + requestData.getString("page");
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Every live channel in one portal reply, returned as raw text.
     */
    @PluginMethod
    public void getChannels(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=itv&action=get_all_channels";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    @PluginMethod
    public void getEPGPeriod(PluginCall pluginCall) {
        JSObject responseObject = new JSObject();
        JSObject requestHeaders = pluginCall.getObject("headers", null);
        JSObject requestCookies = pluginCall.getObject("cookies", null);
        JSObject requestData = pluginCall.getObject("data", null);
        String authToken = requestHeaders.getString("authorization").split(" ")[1];
        // Only the helper call is guarded, and any exception from it resolves an empty array. A
        // bad authorization header fails earlier, before the try.
        try {
            JSArray epgPeriodPrograms = StalkerUrlHelper.getEpgPeriod(
                authToken,
                requestCookies.getString("mac"),
                requestCookies.getString("timezone"),
                requestData.getString("baseURL"),
                requestData.getInteger("period")
            );
            responseObject.put("value", epgPeriodPrograms);
        } catch (Exception e) {
            responseObject.put("value", new JSArray());
        }
        pluginCall.resolve(responseObject);
    }

    /**
     * Needs no authorization header, only mac, timezone and baseURL. The helper's return value is
     * resolved under value.
     */
    @PluginMethod
    public void getHandshake(PluginCall pluginCall) {
        JSObject responseObject = new JSObject();
        JSObject requestCookies = pluginCall.getObject("cookies", null);
        JSObject requestData = pluginCall.getObject("data", null);
        responseObject.put(
            "value",
            StalkerUrlHelper.getHandshake(
                requestCookies.getString("mac"),
                requestCookies.getString("timezone"),
                requestData.getString("baseURL")
            )
        );
        pluginCall.resolve(responseObject);
    }

    /**
     * Fetches the given URL synchronously on the calling thread, with none of the portal headers
     * or cookies. On an exception the reply keeps only what was already set, so code may appear
     * without data, or value may be an empty object.
     */
    @PluginMethod
    public void getLiveManifest(PluginCall pluginCall) {
        JSObject responseWrapper = new JSObject();
        JSObject responseData = new JSObject();
        String manifestUrl = pluginCall.getString("url");
        try {
            Request request = new Request.Builder().url(manifestUrl).build();
            Response response = httpClient.newCall(request).execute();
            responseData.put("code", response.code());
            responseData.put("data", response.body().string());
            response.close();
        } catch (Exception e) {}
        responseWrapper.put("value", responseData);
        pluginCall.resolve(responseWrapper);
    }

    /**
     * One page of live channels in a genre, returned as raw text.
     */
    @PluginMethod
    public void getOrderedList(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=itv&action=get_ordered_list&p=" + requestData.getString("page") + "&genre=" + requestData.getString("categoryId");
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * The call resolves with an empty object once the helper returns.
     */
    @PluginMethod
    public void getProfile(PluginCall pluginCall) {
        JSObject responseObject = new JSObject();
        JSObject requestHeaders = pluginCall.getObject("headers", null);
        JSObject requestCookies = pluginCall.getObject("cookies", null);
        JSObject requestData = pluginCall.getObject("data", null);
        String authToken = requestHeaders.getString("authorization").split(" ")[1];
        StalkerUrlHelper.getProfile(
            authToken,
            requestCookies.getString("mac"),
            requestCookies.getString("timezone"),
            requestData.getString("baseURL")
        );
        pluginCall.resolve(responseObject);
    }

    /**
     * Seasons of one series by movie_id, with season and episode fixed at 0, for the requested
     * page.
     */
    @PluginMethod
    public void getSerieSeasons(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=series&action=get_ordered_list&movie_id=" + requestData.getString("movie_id") + "&season_id=0&episode_id=0&p=" + requestData.getString("page");
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Series categories, returned as raw text.
     */
    @PluginMethod
    public void getSeriesCategories(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=series&action=get_categories";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Runs loadSeriesOrderedList on a new thread.
     */
    @PluginMethod
    public void getSeriesOrderedList(PluginCall pluginCall) {
        new Thread(() -> loadSeriesOrderedList(pluginCall)).start();
    }

    /**
     * VOD categories, returned as raw text.
     */
    @PluginMethod
    public void getVODCategories(PluginCall pluginCall) {
        Request.Builder requestBuilder = buildRequest(pluginCall.getObject("headers", null), pluginCall.getObject("cookies", null));
        JSObject requestData = pluginCall.getObject("data", null);
        String url = requestData.getString("baseURL") + "/portal.php?type=vod&action=get_categories";
        sendInBackground(requestBuilder.url(url).build(), pluginCall);
    }

    /**
     * Runs loadVODOrderedList on a new thread.
     */
    @PluginMethod
    public void getVODOrderedList(PluginCall pluginCall) {
        new Thread(() -> loadVODOrderedList(pluginCall)).start();
    }

    /**
     * Runs the helper on the calling thread and resolves its result under value.
     */
    @PluginMethod
    public void validatePortal(PluginCall pluginCall) {
        JSObject responseObject = new JSObject();
        responseObject.put("value", StalkerUrlHelper.validatePortal(pluginCall.getString("url")));
        pluginCall.resolve(responseObject);
    }
}
