/*
 * Parses a skin shop reply into a CatalogData holding skin items, a point balance, image and voice
 * base paths and a subscription list. parseResponse reads the header first. Only when its result
 * is 0 does it build all subscriptions from data.data_sbsc_list and then the items from
 * data.data_list, so each item can be linked to a subscription through findSubscription. It then
 * appends the built-in default skin whatever the header said. Both lists are only appended to and
 * never cleared, so a second parse adds duplicate entries.
 */
package app.intent;

import com.fasterxml.jackson.databind.JsonNode;

import app.util.ApiResponseParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinCatalog extends ApiResponseParser {
    /**
     * Created empty with the parser, so the getters return empty lists and zero counts until
     * parseResponse runs.
     */
    public CatalogData catalog = new CatalogData();

    public class SubscriptionData {
        /**
         * count mirrors the reply's ret_items value and is not derived from items.size().
         */
        public int count = 0;
        public List<SubscriptionInfo> items;

        public SubscriptionData() {
            this.items = new ArrayList();
        }
    }

    public class CatalogData {
        public List<SkinItem> items;
        public int itemCount;
        public String imagePath;
        public int point;
        public SubscriptionData subscriptions;
        public String voicePath;

        public CatalogData() {
            this.itemCount = 0;
            this.point = 0;
            this.imagePath = null;
            this.voicePath = null;
            this.items = new ArrayList();
            this.subscriptions = new SubscriptionData();
        }
    }

    /**
     * Linear search that returns the first subscription whose pid equals the argument, or null
     * when none does, including for a null argument.
     */
    public SubscriptionInfo findSubscription(String pid) {
        Iterator it = this.catalog.subscriptions.items.iterator();
        while (it.hasNext()) {
            SubscriptionInfo item = (SubscriptionInfo) it.next();
            if (item.pid.equals(pid)) {
                return item;
            }
        }
        return null;
    }

    public CatalogData getCatalog() {
        return this.catalog;
    }

    /**
     * The same first-match lookup over the skin items, which after parseResponse include the
     * default skin0000 entry.
     */
    public SkinItem findItem(String pid) {
        Iterator it = this.catalog.items.iterator();
        while (it.hasNext()) {
            SkinItem item = (SkinItem) it.next();
            if (item.pid.equals(pid)) {
                return item;
            }
        }
        return null;
    }

    public SubscriptionData getSubscriptions() {
        return this.catalog.subscriptions;
    }

    public void parseResponse(String responseStr) {
        JsonNode jsonItem;
        JsonNode root = parseJson(responseStr);
        if (root != null) {
            parseHeader(root);
            if (getHeader().result == 0) {
                Iterator it;
                String basePath;
                // At this point data_list is read only for its image_path, because the
                // subscription images below need that prefix before the item list itself is
                // parsed. Both data.data_list and data.data_sbsc_list must exist when the result
                // is 0, since get is used for them.
                JsonNode dataNode = root.get("data").get("data_list");
                String iconPath = dataNode.path("image_path").asText();
                dataNode = root.get("data").get("data_sbsc_list");
                // ret_items is stored as given and is not checked against the number of
                // sbsc_detail entries.
                this.catalog.subscriptions.count = dataNode.path("ret_items").asInt();
                it = dataNode.path("sbsc_detail").elements();
                while (it.hasNext()) {
                    jsonItem = (JsonNode) it.next();
                    SubscriptionInfo subItem = new SubscriptionInfo();
                    subItem.kind = jsonItem.path("kind").asInt();
                    subItem.subscriptionKind = jsonItem.path("sbsc_kind").asInt();
                    subItem.pid = jsonItem.path("pid").asText();
                    subItem.title = jsonItem.path("title").asText();
                    subItem.subTitle = jsonItem.path("sub_title").asText();
                    subItem.detail = jsonItem.path("detail").asText();
                    subItem.infoUrl = jsonItem.path("info_url").asText();
                    subItem.restoreInfoUrl = jsonItem.path("sbsc_restore_info_url").asText();
                    subItem.price = jsonItem.path("price").asInt();
                    subItem.purchased = jsonItem.path("is_purchased").asInt();
                    subItem.pauseStatus = jsonItem.path("is_stopped").asInt();
                    // The subscription expiry epoch is read with asLong and the item expiry epoch
                    // with asInt. Missing numeric keys become 0.
                    subItem.expiryTime = jsonItem.path("sbsc_expire_time_epoch").asLong();
                    subItem.expireText = jsonItem.path("sbsc_expire_time_text").asText();
                    subItem.itemExpireEpoch = jsonItem.path("item_expire_time_epoch").asInt();
                    subItem.itemExpireText = jsonItem.path("item_expire_time_text").asText();
                    // Image names are only prefixed with the base path when they are set
                    basePath = jsonItem.path("back_image").asText();
                    // A name counts as set only if it is non-empty and contains no "null"
                    // substring. A missing key gives "" from asText and so leaves the URL field
                    // unset.
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        subItem.imageUrl = iconPath + basePath;
                    }
                    basePath = jsonItem.path("icon_image").asText();
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        subItem.iconImage = iconPath + basePath;
                    }
                    basePath = jsonItem.path("other_image").asText();
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        subItem.otherImageUrl = iconPath + basePath;
                    }
                    // Targets keep the JSON array order, and a missing array yields no targets.
                    Iterator it2 = jsonItem.path("subscription_target").elements();
                    while (it2.hasNext()) {
                        subItem.subscriptionTargets.add(((JsonNode) it2.next()).asText());
                    }
                    this.catalog.subscriptions.items.add(subItem);
                }
                dataNode = root.get("data").get("data_list");
                this.catalog.itemCount = dataNode.path("ret_items").asInt();
                this.catalog.point = dataNode.path("point").asInt();
                // imagePath reuses the iconPath read earlier, so subscriptions and items share the
                // same image prefix.
                this.catalog.imagePath = iconPath;
                this.catalog.voicePath = dataNode.path("voice_path").asText();
                it = dataNode.path("item").elements();
                while (it.hasNext()) {
                    jsonItem = (JsonNode) it.next();
                    SkinItem item = new SkinItem();
                    // These flags are true only for the value 1, so a missing key or another value
                    // such as 2 reads as false.
                    item.commingSoon = 1 == jsonItem.path("comming_soon_flg").asInt();
                    item.kind = jsonItem.path("kind").asInt();
                    item.tabKind = jsonItem.path("tab_kind").asInt();
                    item.pid = jsonItem.path("pid").asText();
                    item.title = jsonItem.path("title").asText();
                    item.subTitle = jsonItem.path("sub_title").asText();
                    item.detail = jsonItem.path("detail").asText();
                    basePath = jsonItem.path("icon_image").asText();
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        item.iconImage = this.catalog.imagePath + basePath;
                    }
                    basePath = jsonItem.path("back_image").asText();
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        item.backImage = this.catalog.imagePath + basePath;
                    }
                    // Icon and back images are prefixed with the image path, while the two sample
                    // clips use voice_path. For example, voice path "v/" and guide_sample "g1.mp3"
                    // give "v/g1.mp3".
                    basePath = jsonItem.path("guide_sample").asText();
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        item.guideSample = this.catalog.voicePath + basePath;
                    }
                    basePath = jsonItem.path("info_sample").asText();
                    if (basePath != null && basePath.length() != 0 && basePath.indexOf("null") < 0) {
                        item.infoSample = this.catalog.voicePath + basePath;
                    }
                    item.saleType = jsonItem.path("sale_type").asInt();
                    item.needPrice = jsonItem.path("need_price").asInt();
                    item.needPoint = jsonItem.path("need_point").asInt();
                    item.purchased = jsonItem.path("is_purchased").asInt();
                    item.purchasedType = jsonItem.path("purchased_type").asInt();
                    item.topicOrder = jsonItem.path("topic_order").asInt();
                    item.popularityOrder = jsonItem.path("popurlarity_order").asInt();
                    item.createDate = jsonItem.path("create_date").asInt();
                    item.sbscOnly = 1 == jsonItem.path("is_sbsc_only").asInt();
                    item.onSale = 1 == jsonItem.path("is_on_sale").asInt();
                    Iterator it3 = jsonItem.path("subscription_pid").elements();
                    while (it3.hasNext()) {
                        item.subscriptionPids.add(((JsonNode) it3.next()).asText());
                    }
                    // Link the item to its first subscription, if that subscription is known
                    if (item.subscriptionPids.size() != 0) {
                        SubscriptionInfo subscriptionItem = findSubscription(item.subscriptionPids.get(0));
                        if (subscriptionItem != null) {
                            // Only the first pid is looked up. When it matches, the item copies
                            // that subscription's info URL, expiry texts and item expiry epoch.
                            // Items whose first pid is unknown keep their defaults, such as an
                            // itemExpireEpoch of -1 and a null firstSubscriptionPid.
                            item.subscriptionItem = subscriptionItem;
                            item.infoUrl = subscriptionItem.infoUrl;
                            item.expireText = subscriptionItem.expireText;
                            item.firstSubscriptionPid = item.subscriptionPids.get(0);
                            item.itemExpireText = subscriptionItem.itemExpireText;
                            item.itemExpireEpoch = subscriptionItem.itemExpireEpoch;
                        }
                    }
                    this.catalog.items.add(item);
                }
            }
        }
        // This runs even when parseJson returns null or the header result is nonzero, so after any
        // parse the catalog ends with the default skin.
        addDefaultSkin();
    }

    // Appends the built-in standard skin entry
    public final void addDefaultSkin() {
        // The default entry keeps SkinItem's constructor values except those set here. With
        // tabKind -1 and skin number 0, it passes none of SkinItem's tab checks and only
        // isDefaultSkin.
        SkinItem item = new SkinItem();
        item.pid = "skin0000";
        item.title = "\u6a19\u6e96\u97f3\u58f0";
        item.subTitle = "";
        item.detail = "\u6a19\u6e96\u306e\u8868\u793a\u30fb\u97f3\u58f0\u8a2d\u5b9a\u3067\u3059";
        item.popularityOrder = -1;
        item.topicOrder = -1;
        item.tabKind = -1;
        item.onSale = true;
        this.catalog.items.add(item);
    }
}
