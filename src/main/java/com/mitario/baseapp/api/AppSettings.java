/*
 * A settings bean with getters and setters. A few getters substitute built-in defaults when a
 * field is empty: getRclm, getVideo and getVideoLang. Two lookups pick one id from a
 * comma-separated list by prefix. getAdsUnity(Context, boolean, boolean) matches a prefix built
 * from the app_code resource and two flags, and falls back to a string resource. getVideo(String)
 * matches a language prefix in the videoLang list and falls back to getVideo().
 */
package com.mitario.baseapp.api;

import android.content.Context;
import android.text.TextUtils;

import com.mitario.baseapp.R;
import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;

import java.util.Arrays;

/**
 * Used to hold Settings
 *
 */
public class AppSettings {
    private Integer published;
    private Boolean mustUpdate;
    private String feed;
    private Long adsTimer;
    private String adsUnity;
    private String adsColony;
    private String jackpot;
    private String updateInterval;
    private String country;
    private String countryUrl;
    private String countryAbr;
    private String countryCity;
    private String countryRegion;
    private String countryType;


    /**
     * Read directly by getLocation; unlike video and rclm it has no default.
     */
    private String location;
    private String rclm;
    private String video;
    private String videoLang;
    /**
     * Held as given; the getter and setter pass the same array reference through.
     */
    private HelpFile[] helpFiles;

    public String getRclm() {
        // A null or empty rclm yields "ALL" when MainApplication.isDebug() is true, otherwise
        // "RU"; a non-empty stored value is returned unchanged.
        return TextUtils.isEmpty(rclm) ? MainApplication.isDebug() ? "ALL" : "RU" : rclm;
    }


    public Long getAdsTimer() {
        return adsTimer;
    }

    public void setAdsTimer(Long adsTimer) {
        this.adsTimer = adsTimer;
    }

    public String getAdsUnity() {
        return adsUnity;
    }

    public void setAdsUnity(String adsUnity) {
        this.adsUnity = adsUnity;
    }

    public String getAdsColony() {
        return adsColony;
    }

    public void setAdsColony(String adsColony) {
        this.adsColony = adsColony;
    }

    public AppSettings() {
    }

    /**
     * Sets only the listed fields; feed, jackpot, adsUnity, adsColony, videoLang and the country
     * detail fields stay null.
     */
    public AppSettings(Integer published, Boolean mustUpdate, String updateInterval, String country, String location, String video, Long adsTimer, String rclm, HelpFile[] helpFiles) {
        this.published = published;
        this.mustUpdate = mustUpdate;
        this.updateInterval = updateInterval;
        this.country = country;
        this.location = location;
        this.video = video;
        this.adsTimer = adsTimer;
        this.rclm = rclm;
        this.helpFiles = helpFiles;
    }


    /**
     * Unlike the plain getter, this resolves one placement id from adsUnity, a comma-separated
     * list of "prefix:id" entries.
     */
    public String getAdsUnity(Context ctx, boolean banner, boolean video) {
        if (!TextUtils.isEmpty(adsUnity)) {
            String[] ids = adsUnity.split(",");
            // The prefix is the app_code string, then "b" or "i" for banner, then "d" or "w" for
            // video, then a colon. For example, with app_code "abc", banner true and video false,
            // the prefix is "abcbw:", and an entry "abcbw:123" yields "123".
            String prefix = ctx.getString(R.string.app_code) + (banner ? "b" : "i") + (video ? "d" : "w") + ":";
            for (String id : ids) {
                if (id.startsWith(prefix)) {
                    // The first matching entry wins, so earlier duplicates shadow later ones.
                    return id.replace(prefix, "");
                }
            }
        }
        // Reached when adsUnity is empty or no entry matches; the fallback depends only on the
        // video flag, not on banner.
        return ctx.getString(video ? R.string.unity_plcmnt_id_z : R.string.unity_plcmnt_id_w);
    }

    public void setRclm(String rclm) {
        this.rclm = rclm;
    }

    public String getVideo(String lang) {
        String videoId = getVideo();
        // A list is built only when videoLang contains a comma; a single entry with no comma, or
        // an empty value, goes straight to the getVideo() fallback.
        String[] videoList = getVideoLang() != null && getVideoLang().length() > 0 && getVideoLang().contains(",") ? getVideoLang().split(",") : null;
        if (videoList != null && videoList.length >= 1) {
            for (String id : videoList) {
                // Entries are matched by startsWith on the given lang, and the first match is
                // returned.
                if (id.startsWith(lang))
                    try {
                        // Skips three characters, which assumes a two-letter code plus colon:
                        // "ru:abc" gives "abc". An entry shorter than three characters throws
                        // here; the exception is logged and the loop moves on.
                        videoId = id.substring(3);
                        Logs.logMsg("videoID:"+videoId);
                        return videoId;
                    } catch (Exception ex) {
                        Logs.logException(ex);
                    }
            }
        }
        return videoId;
    }


    public String getVideo() {
        // Returns the built-in default id when video is null or empty.
        return TextUtils.isEmpty(video) ? "7asEJNo6D2A" : video;
    }

    public String getVideoLang() {
        // Only null selects the built-in list; an empty string is returned as is.
        return videoLang == null ? "pl:XzyUE-exwko,ru:eQplKE7WQdI,ja:5enpOr9P1-c,fr:jr55nROV21A,ro:fvz8xDKSaGw,es:_gVl3dIHjYQ,pt:KpK9hUwNQeQ,en:7asEJNo6D2A,de:iQq_Mjkha3o,it:eBaXcedTRFI" : videoLang;
    }

    public void setVideoLang(String videoLang) {
        this.videoLang = videoLang;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getJackpot() {
        return jackpot;
    }

    public void setJackpot(String jackpot) {
        this.jackpot = jackpot;
    }

    public String getCountryUrl() {
        return countryUrl;
    }

    public void setCountryUrl(String countryUrl) {
        this.countryUrl = countryUrl;
    }

    public String getCountryAbr() {
        return countryAbr;
    }

    public void setCountryAbr(String countryAbr) {
        this.countryAbr = countryAbr;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public String getCountryType() {
        return countryType;
    }

    public void setCountryType(String countryType) {
        this.countryType = countryType;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getPublished() {
        return published;
    }

    public void setPublished(Integer published) {
        this.published = published;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public Boolean getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(Boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(String updateInterval) {
        this.updateInterval = updateInterval;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public HelpFile[] getHelpFiles() {
        return helpFiles;
    }

    public void setHelpFiles(HelpFile[] helpFiles) {
        this.helpFiles = helpFiles;
    }

    public String getCountryCity() {
        return countryCity;
    }

    public void setCountryCity(String countryCity) {
        this.countryCity = countryCity;
    }

    @Override
    public String toString() {
        // Leaves out adsUnity, adsColony and videoLang.
        return "AppSettings{" +
                "published=" + published +
                ", mustUpdate=" + mustUpdate +
                ", feed='" + feed + '\'' +
                ", adsTimer=" + adsTimer +
                ", jackpot='" + jackpot + '\'' +
                ", updateInterval='" + updateInterval + '\'' +
                ", country='" + country + '\'' +
                ", countryUrl='" + countryUrl + '\'' +
                ", countryAbr='" + countryAbr + '\'' +
                ", countryCity='" + countryCity + '\'' +
                ", countryRegion='" + countryRegion + '\'' +
                ", countryType='" + countryType + '\'' +
                ", location='" + location + '\'' +
                ", rclm='" + rclm + '\'' +
                ", video='" + video + '\'' +
                ", helpFiles=" + Arrays.toString(helpFiles) +
                '}';
    }
}
