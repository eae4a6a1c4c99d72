/*
 * Turns a banner API response into a list of banner items, each pairing a full image path with an
 * optional link URL. The byte-array constructor converts the body to a string and hands it to an
 * inner parser. The parser checks the response header and walks the banner items, adding accepted
 * ones straight into the enclosing instance's list. toString renders that list for logging.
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

public class BannerInfo {
    public final List<BannerItem> banners;

    /**
     * The drawable field starts as null and nothing here assigns it, so callers fill it after
     * loading the image.
     */
    public static class BannerItem {
        public String imagePath;
        public String url;
        public Drawable drawable;

        public final void setImagePath(String str) {
            this.imagePath = str;
        }

        public final void setUrl(String str) {
            this.url = str;
        }

        /**
         * Fields are nulled first and then assigned through the setters, so a later change to a
         * setter also applies to construction.
         */
        public BannerItem(String imagePath, String url) {
            this.imagePath = null;
            this.url = null;
            this.drawable = null;
            setImagePath(imagePath);
            setUrl(url);
        }

        public String getImagePath() {
            return this.imagePath;
        }

        public String getUrl() {
            return this.url;
        }
    }

    /**
     * This inner class is not static, so each parser is tied to the BannerInfo that created it,
     * and parsed items land in that instance's list.
     */
    public class BannerParser extends ApiResponseParser {
        public final BannerInfo result;

        public BannerParser() {
            // The single null argument selects the byte-array constructor, whose null check skips
            // parsing, so building this field cannot start another parse.
            this.result = new BannerInfo(null);
        }

        /**
         * Reads data.banner_list only when the header result is 0, and prefixes each item's
         * banner_image with the list-level image_path.
         */
        public void parseBanners(String json) {
            JsonNode rootNode = parseJson(json);
            if (rootNode != null) {
                parseHeader(rootNode);
                if (getHeader().result == 0) {
                    JsonNode data = rootNode.get("data");
                    JsonNode bannerTopJson = data.get("banner_list");
                    String imagePath = bannerTopJson.path("image_path").asText();
                    Iterator iterator = bannerTopJson.path("item").elements();
                    while (iterator.hasNext()) {
                        JsonNode item = (JsonNode) iterator.next();
                        item.path("kind").asInt();
                        String bannerImage = item.path("banner_image").asText();
                        String imagePath2 = null;
                        // Items without a usable image are dropped. For example, image_path "img/"
                        // and banner_image "a.png" give "img/a.png", while "" or any text
                        // containing "null" leaves the path null.
                        if (!(bannerImage == null || bannerImage.isEmpty() || bannerImage.contains("null"))) {
                            imagePath2 = (imagePath + bannerImage);
                        }
                        String url = item.path("url").asText();
                        String imagePath3 = imagePath2;
                        // A URL that is empty or contains "null" is stored as null, but the banner
                        // itself is still kept.
                        String url2 =  (url == null || url.isEmpty() || url.contains("null")) ? null : url;
                        if (imagePath3 != null) {
                            BannerItem bannerItem = new BannerItem(imagePath3, url2);
                            getBannerList(BannerInfo.this).add(bannerItem);
                        }
                    }
                }
            }
        }
    }

    public static List getBannerList(BannerInfo bannerInfo) {
        return bannerInfo.banners;
    }

    public BannerInfo() {
        this.banners = new ArrayList();
    }

    /**
     * A null body leaves the list empty. Otherwise the parse fills this instance's list, because
     * the parser is created on this.
     */
    public BannerInfo(byte[] responseBody) {
        this.banners = new ArrayList();
        if (responseBody != null) {
            BannerInfo.BannerParser parser = new BannerInfo.BannerParser();
            parser.parseBanners(CommonUtil.bytesToString(responseBody));
        }
    }

    public List<BannerItem> getBanners() {
        return this.banners;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder bannerTextBuilder = new StringBuilder();
        // An empty list prints as "BannerInfo --> null". Each item otherwise adds "[path,url ], ".
        if (getBanners().isEmpty()) {
            bannerTextBuilder = new StringBuilder("null");
        } else {
            for (BannerItem banner : this.getBanners()) {
                bannerTextBuilder.append("[");
                bannerTextBuilder.append(banner.getImagePath());
                bannerTextBuilder.append(",");
                bannerTextBuilder.append(banner.getUrl());
                bannerTextBuilder.append(" ], ");
            }
        }
        return "BannerInfo --> " + bannerTextBuilder.toString();
    }
}
