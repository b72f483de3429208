/*
 * Scrapes a download page in the background to find font database files, then hands their names
 * and links to the database download flow. onPreExecute shows the progress dialog. doInBackground
 * posts to the page with Jsoup and fills fileMap from the matching table rows. onPostExecute runs
 * on the UI thread after the background work; it closes the dialog, merges fileMap into the
 * download object's choice map and advances that object with next(null).
 */
package com.raltanor.action;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.raltanor.main.HomeActivity;
import com.raltanor.main.PXFontDatabaseDownload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PXDownloadFileNameTask extends AsyncTask<Void, Void, Void> {
    private static String TAG = "下载任务";

    public static String PX_PAGE_DOWNLOAD_URL = "http://www.vendor.example/col.jsp?id=103";

    private HomeActivity homeActivity;
    private PXFontDatabaseDownload dbDownload;

    /**
     * Maps each file name to its link. A repeated file name keeps the link from the last matching
     * row.
     */
    private Map<String, String> fileMap;

    private ProgressDialog normalDialog;

    private boolean cancelFlag = false;

    public PXDownloadFileNameTask(HomeActivity homeActivity, PXFontDatabaseDownload dbDownload, ProgressDialog normalDialog) {
        this.homeActivity = homeActivity;
        this.dbDownload = dbDownload;
        this.fileMap = new HashMap<String, String>();
        this.normalDialog = normalDialog;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        normalDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Document doc = null;
        try {
            // Starting from an empty map means a failed request leaves nothing to merge, yet
            // onPostExecute still advances the download flow.
            fileMap.clear();
            // Jsoup sends a POST and parses the reply. Network or HTTP errors surface as
            // IOException and end the scan.
            doc = Jsoup.connect(PX_PAGE_DOWNLOAD_URL).post();
            Elements tr = doc.body().getElementsByTag("tr");
            for (Element e : tr) {
                Elements fileItem = e.getElementsByClass("fileName");
                if (fileItem.size() == 1) { //判断是否为文件下载元素
                    String fileName = fileItem.text();
                    if (fileName.contains("font") && fileName.contains(".data")) { //根据元素名称判断是否为需要的字库
                        Log.v(TAG, "fileName = " + fileName);
                        Elements op = e.getElementsByClass("fileOperate");
                        // A link is taken only from a row that has exactly one fileOperate cell
                        // whose single child is an anchor. The tag name is upper-cased before
                        // comparing, so both "a" and "A" match. Rows with other layouts are
                        // skipped, and only a missing cell is logged.
                        if (op.size() == 1) {
                            Elements box = op.get(0).children();
                            if (box.size() == 1) {
                                if (box.get(0).tagName().toUpperCase().equals("A")) {
                                    String downUrl = box.get(0).attributes().get("href"); //获取该字库的下载地址
                                    fileMap.put(fileName, downUrl);
                                }
                            }
                        } else {
                            Log.e(TAG, "未找到FileOperate元素 ====>");
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "请求URL失败 =>");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        normalDialog.dismiss();
        // Adds to whatever choices the download object already holds, overwriting entries that
        // have the same file name.
        dbDownload.getFileChooseMap().putAll(fileMap);
        dbDownload.next(null);
    }
}
