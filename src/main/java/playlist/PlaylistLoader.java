/*
 * Moves the whole playlist library in and out of the app as JSON. buildExport serializes settings,
 * categories with their channel ids, favourites and EPG sources through the stores, then encrypts
 * the text with a randomly generated code. fetchPlaylist downloads a playlist document over HTTP
 * and hands the body to importPlaylist; when the url has no scheme, it tries http first and then
 * https. importPlaylist inserts a new playlist together with its categories, channel links,
 * favourites and EPG sources. Both import methods report failure as success false instead of
 * throwing.
 */
package playlist;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import app.data.model.Channel;
import app.data.model.ChannelRecord;
import app.data.model.EpgSource;
import app.data.model.FavoriteChannel;
import app.data.model.KeyValue;

import common.Cipher;
import common.HttpClient;

public class PlaylistLoader {
    // Encrypts data with the given password
    private static String encrypt(String data, String passwd) {
        Cipher c = new Cipher();
        return c.encrypt(data, passwd);
    }

    /**
     * Returns an object with the code under password and the encrypted JSON under data.
     */
    public static JSObject buildExport(Context context) {
        JSObject exportObject = new JSObject();
        String plainText = buildPlaylistJson(context);
        String randomPassword = randomPassword();
        // The encryption key is this fixed prefix plus the six-character code, so the returned
        // code alone differs from the key.
        String passwordEn = "tvplayer-" + randomPassword;
        String encryptedText = encrypt(plainText, passwordEn);
        exportObject.put("password", randomPassword);
        exportObject.put("data", encryptedText);
        return exportObject;
    }

    /**
     * Gathers the portal and MAC settings, every category from every playlist with its channel
     * ids, every EPG source and the private DNS flag into one JSON string. PORTAL and MAC are read
     * with getValue directly on the returned row, so both settings have to exist.
     */
    private static String buildPlaylistJson(Context context) {
        JSObject playlistData = new JSObject();

        String portal = SettingStore.getInstance(context).getSetting("PORTAL").getValue();
        String mac = SettingStore.getInstance(context).getSetting("MAC").getValue();
        playlistData.put("portal", portal);
        playlistData.put("mac", mac);
        JSONArray categoryArray = new JSArray();
        List<Channel> categories = CategoryStore.getInstance(context).getCategories();
        for (Channel category : categories) {
          JSONArray channelArray = new JSArray();
          // toJsObject supplies the category's own fields; channels is added afterwards as a flat
          // array of ids, not objects.
          JSObject categoryObject = category.toJsObject();
            // Add Favourite channels
          if (category.getCategoryId().equals("FAVOURITE")) {
            // FAVOURITE is a pseudo-category whose members come from the favourites table rather
            // than from category links.
            List<FavoriteChannel> favouriteChannels = FavouriteStore.getInstance(context).getFavourites();
            for (FavoriteChannel channel: favouriteChannels) {
              channelArray.put(channel.getChannelId());
            }
          } else {
            // Add Source channels
            List<ChannelRecord> channels = ChannelStore.getInstance(context).getChannels(category.getCategoryId(), category.getPlaylistId());
            // The lookup uses each category's own playlist id, because getCategories spans all
            // playlists.
            for (ChannelRecord channel: channels) {
              channelArray.put(channel.getChannelId());
            }
          }

          categoryObject.put("channels", channelArray);
          categoryArray.put(categoryObject);
        }
        playlistData.put("categories", categoryArray);
        JSONArray epgArray = new JSArray();
        List<EpgSource> epgs = EpgStore.getInstance(context).getEpgs();
        for (EpgSource epg: epgs) {
          epgArray.put(epg.toJSObject());
        }
        playlistData.put("epgs", epgArray);
        KeyValue privateDNSEnabledObj = SettingStore.getInstance(context).getSetting("PRIVATE_DNS_ENABLED");
        // This is true only when the row exists and its value is exactly "1"; a missing row or any
        // other value gives false.
        boolean privateDNSEnabled = (privateDNSEnabledObj != null) ? privateDNSEnabledObj.getValue().equals("1"): false;
        playlistData.put("privateDNS", privateDNSEnabled);
        return playlistData.toString();
    }

    /**
     * Draws code points from 48 to 122, keeps those isPasswordChar accepts, takes the first six
     * and uppercases them, so the result is six characters from 0-9 and A-Z. For example, the
     * draws k, 7, Q, colon (rejected), b and 2 give K7QB2.
     */
    private static String randomPassword() {
        return new SecureRandom()
          .ints(48, 123)
          .filter(c -> PlaylistLoader.isPasswordChar(c))
          .limit(6)
          .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
          .toString().toUpperCase();
    }

    // Digits and letters only
    private static boolean isPasswordChar(int c) {
        // Rejects 58 to 64 and 91 to 96, the punctuation lying between the digits, the uppercase
        // letters and the lowercase letters inside the 48 to 122 range that the caller draws from.
        return (c <= 57 || c >= 65) && (c <= 90 || c >= 97);
    }

    /**
     * Returns importPlaylist's result for the first 200 response. Any other status, or any
     * exception, gives the preset result with success false.
     */
    public static JSObject fetchPlaylist(Context context, String url) {
        JSObject result = new JSObject();
        result.put("success", false);
        try {
            HttpClient.setLoggingEnabled(true);
            // Without a scheme, plain http is tried first and https second, and a 200 from either
            // is imported at once.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                String httpUrl = "http://" + url;
                String httpsUrl = "https://" + url;
                Request request = new Request.Builder()
                  .url(httpUrl)
                  .build();

                Response response = null;
                try {
                    response = HttpClient.getClient().newCall(request).execute();
                } catch (IOException e) {
                    // refused over http: https is tried next
                }
                // A null response means the http call threw, so https is attempted instead.
                if (response != null && response.code() == 200) {
                    String json = response.body().string();
                    return importPlaylist(context, json);
                } else {
                    request = new Request.Builder()
                      .url(httpsUrl)
                      .build();
                    // Exceptions here go to the outer catch. A non-200 https reply leaves this
                    // branch and reaches the request below, which is built from the url unchanged.
                    response = HttpClient.getClient().newCall(request).execute();
                    if (response.code() == 200) {
                        String json = response.body().string();
                        return importPlaylist(context, json);
                    }
                }
            }
            Request request = new Request.Builder()
              .url(url)
              .build();
            Response response = HttpClient.getClient().newCall(request).execute();
            if (response.code() == 200) {
              String json = response.body().string();
              return importPlaylist(context, json);
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Parses the JSON with Jackson and writes to the stores in order: first the playlist row,
     * whose generated id then tags every category, link and EPG row. The result holds type,
     * playlistId and success. Any exception, such as a missing name, hidden or categoryId field
     * making get return null, sets success false; rows inserted before the failure stay.
     */
    private static JSObject importPlaylist(Context context, String response) {
        JSObject obj = new JSObject();
        try {
          ObjectMapper parser = new ObjectMapper();
          JsonNode jsonRoot = parser.readTree(response);
          String name = jsonRoot.get("name").asText();
          String type = jsonRoot.get("type").asText();
          String url = jsonRoot.get("url").asText();
          String playbackMethod = jsonRoot.get("playbackMethod").asText();
          String bufferSize = jsonRoot.get("bufferSize").asText();
          obj.put("type", type);
          Long playlistId = PlaylistStore.getInstance(context).addPlaylist(name, type, url, playbackMethod, bufferSize);
          obj.put("playlistId", playlistId);
          // pos gives each category its priority by its position in the array, with FAVOURITE
          // counted: for A, FAVOURITE, B, category A gets 1 and B gets 3.
          int pos = 1;
          for (JsonNode category : jsonRoot.get("categories")) {
            // Removes duplicate channel ids while keeping first-seen order.
            // A channel is a bare id or, as the playlist builder writes it, an object with channelId.
            Set<String> channels = new LinkedHashSet<String>();
            String categoryId = category.get("categoryId").asText();
            boolean isCustom;
            // FAVOURITE is not stored as a category; its unique ids go to the favourites table,
            // and pos still advances.
            if (categoryId.equals("FAVOURITE")) {
              for (JsonNode channel: category.get("channels")) {
                channels.add(channel.has("channelId") ? channel.get("channelId").asText() : channel.asText());
              }
              for (String channelId: channels) {
                FavouriteStore.getInstance(context).addFavourite(channelId);
              }
              pos += 1;
              continue;
            } else {
              categoryId = category.get("categoryId").asText();
              // Every other category must carry isCustom, because a missing field makes get return
              // null and throw here.
              isCustom = category.get("isCustom").asBoolean();
            }

            // censored defaults to 0 when absent, and customName and logo become null when absent,
            // while name and hidden are required.
            int censored = category.has("censored") ? category.get("censored").asInt() : 0;
            CategoryStore.getInstance(context).addCategory(
              categoryId,
              category.get("name").asText(),
              category.get("customName") != null ? category.get("customName").asText() : null ,
              category.get("logo") != null ? category.get("logo").asText() : null,
              category.get("hidden").asBoolean(),
              isCustom,
              pos,
              censored,
              playlistId.intValue());

            // Only custom categories get link rows; the channels listed under a non-custom
            // category are not read.
            if (isCustom) {
              for (JsonNode channel: category.get("channels")) {
                channels.add(channel.has("channelId") ? channel.get("channelId").asText() : channel.asText());
              }
              for (String channelId: channels) {
                ChannelLinkStore.getInstance(context).addChannelLink(categoryId, channelId.toString(), playlistId.intValue());
              }
            }
            pos += 1;
          } // end for (JsonNode category...
          // lastUpdate is always written as 0. A missing "epgs" (the playlist builder writes none) adds none.
          for (JsonNode epg : jsonRoot.path("epgs")) {
            EpgStore.getInstance(context).addEpg(
              epg.get("name").asText(),
              epg.get("url").asText(),
              epg.get("interval").asInt(),
              0,
              epg.get("lastStatus").asText(),
              epg.get("priority").asInt(),
              epg.get("isProviderEPG").asInt(),
              playlistId.intValue());
          }

        } catch (Exception e) {
          obj.put("success", false);
          return obj;
        }
        obj.put("success", true);
        return obj;
    }

}
