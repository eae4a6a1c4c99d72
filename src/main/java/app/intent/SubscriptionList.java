/*
 * Builds a list of subscriptions from an API response body. The inner parser checks the header and
 * reads data.subscription_list.item. The constructor then adds the parser's single resulting
 * subscription when the header result is 0. findSubscription looks an entry up by pid.
 */
package app.intent;

import com.fasterxml.jackson.databind.JsonNode;

import app.util.ApiResponseParser;
import app.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SubscriptionList {
    public List<Subscription> subscriptions = new ArrayList();

    /**
     * A null body, a non-zero header result or a response with no items leaves the list empty, so
     * it holds at most one entry.
     */
    public SubscriptionList(byte[] responseBody) {
        if (responseBody != null) {
            SubscriptionParser parser = new SubscriptionParser();
            parser.parseSubscriptions(CommonUtil.bytesToString(responseBody));
            if (parser.getHeader().result == 0) {
                Subscription subscription = parser.getSubscription();
                if (subscription != null) {
                    this.subscriptions.add(subscription);
                }
            }
        }
    }

    /**
     * Returns the first subscription whose pid equals the argument, or null when none matches.
     */
    public Subscription findSubscription(String pid) {
        for (Subscription subscription : this.subscriptions) {
            if (subscription.getPid().equals(pid)) {
                return subscription;
            }
        }
        return null;
    }

    public List<Subscription> getSubscriptions() {
        return this.subscriptions;
    }

    /**
     * Each parsed item replaces the subscription field, so only the last item in the response
     * survives.
     */
    public class SubscriptionParser extends ApiResponseParser {

        public Subscription subscription;

        public SubscriptionParser() {
            this.subscription = null;
        }

        public Subscription getSubscription() {
            return this.subscription;
        }

        /**
         * data and subscription_list are read with get, so they must exist when the header result
         * is 0. Each item's subscription_items are collected as text.
         */
        public void parseSubscriptions(String str) {
            JsonNode node = parseJson(str);
            if (node != null) {
                parseHeader(node);
                if (getHeader().result == 0) {
                    JsonNode dataJson = node.get("data");
                    JsonNode subscriptionListJson = dataJson.get("subscription_list");
                    subscriptionListJson.path("ret_items").asInt();
                    Iterator iterator = subscriptionListJson.path("item").elements();
                    while (iterator.hasNext()) {
                        JsonNode jsonNode = (JsonNode) iterator.next();
                        List<String> spotIdList = new ArrayList();
                        String pid = jsonNode.path("subscription_pid").asText();
                        long LimitTime = jsonNode.path("limit_time_millis").asLong();
                        Iterator itemIterator = jsonNode.path("subscription_items").elements();
                        while (itemIterator.hasNext()) {
                            JsonNode next = (JsonNode) itemIterator.next();
                            spotIdList.add(next.asText());
                        }
                        this.subscription = new Subscription(pid, LimitTime, spotIdList);
                    }
                }
            }
        }
    }
}
