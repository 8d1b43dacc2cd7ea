/*
 * Site adapter subclass of manga that fetches JSON over HTTP with OkHttp, sending a User-Agent
 * built from the app's package version. getSearchList splits the search response into array items,
 * and the getSearch getters each parse one item as a JSON object and read a single string field.
 * analyzeList and getMangaNum copy a chapter array into the inherited ChapterList, NumChapter and
 * MangaNumLink fields. getSite, getList, getChapter and getLink return null.
 */
package com.fenvotec.ssmanga.sites;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvotec.ssmanga.Base64b;
import com.fenvotec.ssmanga.Strings;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mangaanimea extends manga {
    public mangaanimea(Context context){
        MangaSite = mangaenglish.SITE_MANGAANIMEA;
        MangaColumn = "mangaanimea";
        // Both URLs are stored Base64-encoded and decoded for each instance. SearchUrl receives
        // the encoded query, and SiteUrl receives the link path.
        SiteUrl = new String(Base64b.decode("aHR0cDovL2FwaS5odW1sYW5kLmNvbQ=="));
        SearchUrl = new String(Base64b.decode("aHR0cDovL2FwaS5odW1sYW5kLmNvbS9fc2VhcmNoLw=="));
        this.context = context;
    }

    @Override
    protected String[] getSearchList(String str)
    {
        // The query is percent-encoded as one path segment, so '#', '?', '%' or '&' stay in it.
        String url = SearchUrl + Uri.encode(str);
        String userAgent;
        // Strings.D changes only the User-Agent prefix. For versionName "2.3" the release header
        // is "ssmanga/2.3 " followed by the http.agent property, and a failed package lookup falls
        // back to version "1.0".
        if(Strings.D){
            try {
                userAgent = "debug/" + context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                userAgent = "debug/1.0 " + System.getProperty("http.agent");
            }
        }
        else{
            try {
                userAgent = "ssmanga/" + context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                userAgent = "ssmanga/1.0 " + System.getProperty("http.agent");
            }
        }
        // A new client is made for each call, and execute() is synchronous, so this blocks the
        // calling thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)
                .build();
        Response response;

		
		// html starts as "[]", so a failed request parses as an empty array and links becomes a
		// one-element array holding null. A body that is not a JSON array leaves links null.
		String html="[]";
                try {
                    response = client.newCall(request).execute();
					html=response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
		String[] links = null;
		int k = 0;
		JSONArray jsonArray;
		try{
			jsonArray = new JSONArray(html);
			// Index 0 is left null and item i goes to index i + 1; for example, ["a","b"] gives
			// {null, "a", "b"}.
			links = new String[jsonArray.length() + 1];
			while (k < jsonArray.length()) {
				k = k + 1;
				links[k] = jsonArray.getString(k - 1);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return(links);
    }

    @Override
    protected String getSearchName(String str)
    {
        JSONObject jsonObject;
        String name = null;
        try {
            jsonObject = new JSONObject(str);
            // The key is stored Base64-encoded. On a JSONException this returns null, as do
            // getSearchCnum and getSearchPhoto.
            name = jsonObject.getString(new String(Base64b.decode("bmFtZQ==")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return(name);
    }

    @Override
    protected String getSearchCnum(String str)
    {
        JSONObject jsonObject;
        String cnum =null;
        try {
            jsonObject = new JSONObject(str);
            cnum = jsonObject.getString(new String(Base64b.decode("dG90YWw=")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return(cnum);
    }

    @Override
    protected String getSearchPhoto(String str)
    {
        JSONObject jsonObject;
        String photo = null;
        try {
            jsonObject = new JSONObject(str);
            photo = jsonObject.getString(new String(Base64b.decode("cGhvdG8=")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return(photo);
    }

    @Override
    protected String getSearchLink(String str)
    {
        JSONObject jsonObject;
        String name = null;
        try {
            jsonObject = new JSONObject(str);
            name = jsonObject.getString(new String(Base64b.decode("bmFtZQ==")));
            // The link is SiteUrl + "/_ml/" + name, with the name percent-encoded.
            name = "/_ml/" + Uri.encode(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed, name is still null, and concatenation yields SiteUrl followed by the
        // text "null".
        String link = SiteUrl + name;
        return(link);
    }

    @Override
    protected String getSite(String s) {
        return null;
    }

    @Override
    protected boolean analyzeList(String title, String link, String link2) {
        Request request;
        String userAgent;
        try {
            userAgent = "ssmanga/" + context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            userAgent = "ssmanga/1.0 " + System.getProperty("http.agent");
        }
        OkHttpClient client = new OkHttpClient();
        request = new Request.Builder()
                .url(link2)
                .addHeader("User-Agent", userAgent)
                .build();
        Response response;

        String html = "[]";
        try {
            response = client.newCall(request).execute();
            html = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(html);
            NumChapter = jsonArray.length();
            ChapterList = new String[NumChapter];
            for (int i = 0; i < jsonArray.length(); i = i + 1) {
                    ChapterList[i] = jsonArray.getString(i);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty array gives NumChapter 0 and returns false. On a JSONException the fields keep
        // what they held before this call, so the result reflects those values.
        if (NumChapter <= 0 || ChapterList == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean getMangaNum(String link) {
        Request request;
        String userAgent;
        try {
            userAgent = "ssmanga/" + context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName + " " + System.getProperty("http.agent");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            userAgent = "ssmanga/1.0 " + System.getProperty("http.agent");
        }
        OkHttpClient client = new OkHttpClient();
        request = new Request.Builder()
                .url(link)
                .addHeader("User-Agent", userAgent)
                .build();
        Response response;

        String html = "[]";
        try {
            response = client.newCall(request).execute();
            html = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(html);
            NumChapter = jsonArray.length();
            ChapterList = new String[NumChapter];
            for (int i = 0; i < jsonArray.length(); i = i + 1) {
                    ChapterList[i] = jsonArray.getString(i);
            }
            // NumIndex serves as the copy counter here and is set back to 0 once MangaNumLink is
            // filled.
            NumIndex = 0;
            NumLink = jsonArray.length();
            MangaNumLink = new String[NumLink];
            while (NumIndex < NumLink) {
                MangaNumLink[NumIndex] = jsonArray.getString(NumIndex);
                NumIndex = NumIndex + 1;
            }
            NumIndex = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns true even when the request or the parse failed; the fields are left as the
        // failure left them.
        return true;
    }

    @Override
    protected String getPageUrl(String page) {
        // Page entries are passed through unchanged as the page URL.
        return page;
    }

    @Override
    protected String[] getList(String title, String link, String htmlSource)
    {
        // Chapter lists for this source are read by analyzeList and getMangaNum, so this hook and
        // getChapter and getLink return null.
        return(null);
    }

    @Override
    protected String getChapter(String s) {
        return null;
    }

    @Override
    protected String getLink(String s) {
        return null;
    }

}
