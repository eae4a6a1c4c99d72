/*
 * Plain mutable holder for one subscription entry. Code elsewhere fills and reads its public
 * fields directly; there are no checks, and each field starts at zero, null or an empty list.
 */
package app.intent;

import java.util.ArrayList;
import java.util.List;

/**
 * One subscription of the shop catalog (an entry of data_sbsc_list.sbsc_detail, filled by
 * SkinCatalog.parseResponse).
 */
public class SubscriptionInfo {
    public int kind;
    public int subscriptionKind;
    public String pid;
    public String title;
    public String subTitle;
    public String detail;
    public String infoUrl;
    public String restoreInfoUrl;
    public int price;
    public int purchased;
    public int pauseStatus;
    /**
     * Boxed, so it can be null when no expiry is known, unlike the int epoch field below, which
     * falls back to zero.
     */
    public Long expiryTime;
    public String expireText;
    public int itemExpireEpoch;
    public String itemExpireText;
    public String imageUrl;
    public String iconImage;
    public String otherImageUrl;
    public String recoveredUrl;
    public int fetchCount;
    /**
     * Starts as an empty list, so readers can iterate it without a null check unless some code
     * assigns null.
     */
    public List<String> subscriptionTargets = new ArrayList<>();
}
