/*
 * Downloads an XML feed into the app cache directory and turns its item elements into a list of
 * News objects. fetchXML uses a per-URL timestamp in preferences and the cached file's existence
 * to decide whether to call getFileFromLink. That method sends a GET to the constructor's URL and
 * hands the body to copyInputStreamToFile. The cached file is then read through an XmlPullParser,
 * and parseXMLAndStoreIt fills one News per item. Failures are printed and swallowed, so fetchXML
 * returns an empty or partial list rather than throwing.
 */
package com.mitario.baseapp.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.util.Logs;
import com.mitario.baseapp.util.PrefUtils;
import com.mitario.baseapp.util.TextUtil;
import com.mitario.baseapp.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsXML {
    /**
     * Prefix of the preferences key holding the last download time; the feed URL is appended so
     * each feed keeps its own timestamp.
     */
    private static final String XML_UPDATE_TIME = "XML_UPDATE_TIME";
    private static final String PREFMAIN_FILE = "prefs_file";

    private String urlString = "";

    public volatile boolean parsingComplete = true;
    private XmlPullParserFactory xmlFactoryObject;

    public NewsXML(String url) {
        this.urlString = url;
    }


    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or when the
     * active one is not connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Walks the parser's events in one pass and remembers the latest start tag, so the next text
     * event goes to the matching News field. If the parser throws, the items completed so far are
     * still returned.
     */
    private ArrayList<News> parseXMLAndStoreIt(XmlPullParser myParser) {
        ArrayList<News> newsList = new ArrayList<News>();

        int event;
        String text = null;

        try {
            event = myParser.getEventType();
            String tag = "";
            News news = new News();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        tag = myParser.getName();
                        break;

                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        // Names are compared ignoring case. Text before the first item, such as a
                        // channel title, is written into the same News and stays there unless the
                        // item sets that field again.
                        if (tag.equalsIgnoreCase("title")) {
                            news.setTitle(text);
                        } else if (tag.equalsIgnoreCase("description")) {
                            news.setSnippet(text);
                        } else if ((tag.equalsIgnoreCase("author")
                                || tag.equalsIgnoreCase("atom:name")) && news.getSnippet() == null) {
                            // The author stands in only for an item without a description.
                            news.setSnippet(text);
                        } else if (tag.equalsIgnoreCase("link")
                                || tag.equalsIgnoreCase("guid")
                                || tag.equalsIgnoreCase("feedburner:origLink")) {
                            // All three link-like tags write the same field, so whichever comes
                            // last in the item wins.
                            news.setLink(text);
                        } else if (tag.startsWith("pubDate")
                                || tag.startsWith("atom:publishDate")) {
                            // startsWith also accepts longer tag names that begin with these
                            // strings.
                            news.setDate(text);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Clearing the tag stops whitespace after a closing tag from overwriting
                        // the field of the element just closed.
                        tag = "";
                        if (myParser.getName().equals("item")) {
                            Logs.logMsg("news found = " + news);
                            // store the news object
                            newsList.add(new News(news));
                            // create new object for next news
                            news = new News();
                        }
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsList;
    }

    /**
     * Returns the parsed items of the cached feed, refreshing the cache first when needed. The url
     * argument only names the cache file and the timestamp key; the download always uses the URL
     * given to the constructor.
     */
    public ArrayList<News> fetchXML(String url) {
        ArrayList<News> newsList = new ArrayList<News>();
        try {
            String filename = TextUtil.getFile(url) + ".xml";
            Logs.logMsg("filename to save:" + filename);

            Long lastUpdateTime = PrefUtils.loadFromPrefsLong(XML_UPDATE_TIME + url, 0L);
            File f = new File(MainApplication.getAppContext().getCacheDir(), filename);
            // Refreshes when the file is missing or the saved time is older than now minus a third
            // of TimeUtil.THIRTY_MIN_MS. The default of 0 means the first call for a URL always
            // downloads.
            if (!f.exists() || lastUpdateTime < System.currentTimeMillis() - TimeUtil.THIRTY_MIN_MS / 3) {
                getFileFromLink(f);
                // update time
                PrefUtils.saveToPrefsLong(XML_UPDATE_TIME + url, System.currentTimeMillis());
            }

            // If the download left no file, this throws FileNotFoundException and the outer catch
            // returns an empty list.
            InputStream fis = new FileInputStream(f);
            BufferedInputStream bis = new BufferedInputStream(fis);
            try {
                // An empty cached file gets one more download, and the streams are reopened on the
                // rewritten file before parsing.
                if (bis.available() < 1) {
                    bis.close();
                    getFileFromLink(f);
                    // update time
                    PrefUtils.saveToPrefsLong(XML_UPDATE_TIME + url, System.currentTimeMillis());
                    fis = new FileInputStream(f);
                    bis = new BufferedInputStream(fis);
                    Logs.logMsg("try again to get the data.");
                }

                this.xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser myparser = xmlFactoryObject.newPullParser();
                // With namespaces off, prefixed names such as atom:name come through whole, which
                // is what parseXMLAndStoreIt matches.
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the document itself.
                myparser.setInput(bis, null);

                newsList.addAll(parseXMLAndStoreIt(myparser));
            } finally {
                // These are the streams current at this point, so after a retry the reopened pair
                // is closed.
                fis.close();
                bis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsList;
    }

    /**
     * Downloads urlString into f. If connecting fails, f is left as it was; if copying fails,
     * copyInputStreamToFile deletes f.
     */
    private void getFileFromLink(File f) {

        try {
            URL url = new URL(urlString);
            InputStream stream;
            Logs.logMsg("urlString:" + urlString);
            // The prefix only picks the connection class: both branches set a 10 s read timeout
            // and a 15 s connect timeout and send the same GET.
            if (urlString.startsWith("https")) {
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                stream = connection.getInputStream();
            } else {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                stream = connection.getInputStream();
            }

            // store into cache data
            copyInputStreamToFile(stream, f);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites file rather than appending to it and always closes both streams. A copy that
     * fails part way removes file.
     */
    private void copyInputStreamToFile(InputStream in, File file) {
        OutputStream out = null;
        boolean copied = false;
        try {
            out = new FileOutputStream(file, false);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            // copied is set only after out.close succeeds, so a failure while flushing on close
            // also removes the file.
            copied = true;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing an already closed stream has no effect, so these calls only matter on the
            // error path.
            closeQuietly(out);
            closeQuietly(in);
            if (!copied) {
                file.delete();
            }
        }
    }

    /**
     * Skips null and prints any IOException instead of throwing it, so cleanup in a finally block
     * cannot hide the first failure.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
