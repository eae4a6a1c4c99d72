/*
 * Turns an information-list API response into items of date, title, URL and font color. The
 * byte-array constructor decodes the body and runs an inner parser. The parser checks the header
 * and adds each item to the enclosing instance's list. toString renders the items for logging.
 */
package app.intent;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import app.util.ApiResponseParser;
import app.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InformationInfo {
    public List<InformationItem> informations;

    /**
     * Holds one notice as four strings taken as-is from the item's url, date, title and font_color
     * fields.
     */
    public static class InformationItem {
        public String url;
        public String date;
        public String title;
        public String fontColor;

        public final void setFontColor(String str) {
            this.fontColor = str;
        }

        public final void setDate(String str) {
            this.date = str;
        }

        public final void setTitle(String str) {
            this.title = str;
        }

        public final void setUrl(String str) {
            this.url = str;
        }

        /**
         * Fields are nulled and then set through the setters, so construction follows any change
         * to the setters.
         */
        public InformationItem(String date, String title, String url, String fontColor) {
            this.url = null;
            this.date = null;
            this.title = null;
            this.fontColor = null;
            setDate(date);
            setTitle(title);
            setUrl(url);
            setFontColor(fontColor);
        }

        public String getFontColor() {
            return this.fontColor;
        }

        public String getDate() {
            return this.date;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }
    }

    /**
     * As a non-static inner class, the parser writes into the InformationInfo that created it, not
     * into its own result field.
     */
    public class InformationParser extends ApiResponseParser {
        public final InformationInfo result;

        public InformationParser() {
            // The null argument picks the byte-array constructor, which skips parsing, so creating
            // this field does not recurse.
            this.result = new InformationInfo(null);
        }

        /**
         * Runs only when the header result is 0. It reaches data.info_list with get, so both must
         * exist, and then iterates info_list.item.
         */
        public void parseInformations(String inforamtions) {
            JsonNode rootNode = parseJson(inforamtions);
            if (rootNode != null) {
                parseHeader(rootNode);
                if (getHeader().result == 0) {
                    Iterator iterator = rootNode.get("data").get("info_list").path("item").elements();
                    while (iterator.hasNext()) {
                        JsonNode next = (JsonNode) iterator.next();
                        String url = next.path("url").asText();
                        String date = next.path("date").asText();
                        String title = next.path("title").asText();
                        String fontColor = next.path("font_color").asText();
                        if (title != null) {
                            InformationItem informationItem = new InformationItem(date, title, url, fontColor);
                            // Items go into the enclosing instance's list in the order the
                            // response lists them.
                            getInformationList(InformationInfo.this).add(informationItem);
                        }
                    }
                }
            }
        }
    }

    public static List getInformationList(InformationInfo informationInfo) {
        return informationInfo.informations;
    }

    public InformationInfo() {
        this.informations = new ArrayList();
    }

    /**
     * A null body yields an empty list. Otherwise the inner parser fills this object's list
     * directly.
     */
    public InformationInfo(byte[] responseBody) {
        this.informations = new ArrayList();
        if (responseBody != null) {
            InformationInfo.InformationParser parser = new InformationInfo.InformationParser();
            parser.parseInformations(CommonUtil.bytesToString(responseBody));
        }
    }

    public List<InformationItem> getInformations() {
        return this.informations;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder bannerTextBuilder = new StringBuilder();
        // An empty list renders "InformationInfo --> null". Each item otherwise adds
        // "[date,title,fontColor,url ], ".
        if (getInformations().isEmpty()) {
            bannerTextBuilder = new StringBuilder("null");
        } else {
            for (InformationItem info : this.getInformations()) {
                bannerTextBuilder.append("[");
                bannerTextBuilder.append(info.getDate());
                bannerTextBuilder.append(",");
                bannerTextBuilder.append(info.getTitle());
                bannerTextBuilder.append(",");
                bannerTextBuilder.append(info.getFontColor());
                bannerTextBuilder.append(",");
                bannerTextBuilder.append(info.getUrl());
                bannerTextBuilder.append(" ], ");
            }
        }
        return "InformationInfo --> " + bannerTextBuilder.toString();
    }
}
