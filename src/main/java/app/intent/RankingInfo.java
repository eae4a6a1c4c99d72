/*
 * Holds a list of ranking entries parsed from a byte response. The byte constructor converts the
 * data to a string and passes it to an inner RankingParser. parseRanking reads the header and,
 * only when its result is 0, turns each element of data.ranking_list.item into a RankingItem. The
 * no-argument constructor leaves the list empty, and so does a null byte array.
 */
package app.intent;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;

import app.util.ApiResponseParser;
import app.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RankingInfo {
    public List<RankingItem> items = new ArrayList();

    public static class RankingItem {
        public Drawable image;
        public String imagePath;
        public String pid;
        public String subTitle;
        public String title;
        public String detail;

        public final void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public final void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final void setDetail(String detail) {
            this.detail = detail;
        }

        /**
         * Fields are first reset to null, then pid, title, subtitle, image path and detail are
         * assigned through the setters. image stays null for callers to fill in, and the argument
         * order differs from the order the setters run in.
         */
        public RankingItem(String pid, String title, String subTitle, String detail, String imagePath) {
            this.pid = null;
            this.title = null;
            this.subTitle = null;
            this.detail = null;
            this.imagePath = null;
            this.image = null;
            setPid(pid);
            setTitle(title);
            setSubTitle(subTitle);
            setImagePath(imagePath);
            setDetail(detail);
        }

        public final void setPid(String pid) {
            this.pid = pid;
        }

        public String getImagePath() {
            return this.imagePath;
        }

        public String getPid() {
            return this.pid;
        }

        public String getSubTitle() {
            return this.subTitle;
        }

        public String getTitle() {
            return this.title;
        }
    }

    public RankingInfo() {
    }

    public RankingInfo(byte[] responseData) {
        if (responseData != null) {
            String responseJson = CommonUtil.bytesToString(responseData);
            // RankingParser is an inner class, so the parser created here has this RankingInfo as
            // its enclosing instance.
            RankingParser parser = new RankingParser();
            parser.parseRanking(responseJson);
        }
    }

    public List<RankingItem> getItems() {
        return this.items;
    }

    @Override
    @NonNull
    public String toString() {
        // An empty list prints as "RankingInfo --> null". Otherwise each item adds "[pid,title ],
        // ", so pid p1 with title A gives "RankingInfo --> [p1,A ], " with a trailing separator.
        String log = "null";
        if (!getItems().isEmpty()) {
            StringBuilder logBuffer = new StringBuilder();
            for (RankingItem item : getItems()) {
                logBuffer.append("[");
                logBuffer.append(item.getPid());
                logBuffer.append(",");
                logBuffer.append(item.getTitle());
                logBuffer.append(" ], ");
            }
            log = logBuffer.toString();
        }
        return "RankingInfo --> " + log;
    }

    public class RankingParser extends ApiResponseParser {
        public final RankingInfo info;

        public RankingParser() {
            this.info = new RankingInfo();
        }

        // Parsed items are added to the enclosing RankingInfo
        public void parseRanking(String responseStr) {
            JsonNode root = parseJson(responseStr);
            if (root != null) {
                parseHeader(root);
                if (getHeader().result == 0) {
                    // This is only reached when the header result is 0. The reply must then
                    // contain data.ranking_list, because get is used here rather than path.
                    JsonNode rankingList = root.get("data").get("ranking_list");
                    String imagePath = rankingList.path("image_path").asText();
                    Iterator it2 = rankingList.path("item").elements();
                    while (it2.hasNext()) {
                        JsonNode item = (JsonNode) it2.next();
                        String pid = item.path("pid").asText();
                        String title = item.path("title").asText();
                        String subTitle = item.path("sub_title").asText();
                        String detail = item.path("detail").asText();
                        String iconImage = item.path("icon_image").asText();
                        // Items without an icon image are skipped
                        String imageUrl = iconImage != null && !iconImage.isEmpty() && !iconImage.contains("null") ? imagePath + iconImage : null;
                        // imageUrl is image_path plus icon_image, so "img/" and "a.png" give
                        // "img/a.png". An icon name that contains "null" anywhere also leaves it
                        // null, as does a missing key, which asText turns into "".
                        if (imageUrl != null) {
                            RankingItem rankingItem = new RankingItem(pid, title, subTitle, detail, imageUrl);
                            items.add(rankingItem);
                        }
                    }
                }
            }
        }
    }
}
