/*
 * Holds one skin shop entry as filled in by the catalog parser, with defaults for the fields a
 * reply omits. The Boolean helpers classify it from the pid's numeric suffix together with
 * tabKind: isNormalSkin needs 1, isSubscriptionSkin needs 2 and isSpecialSkin needs 3, and number
 * 0 is excluded from all three. The popularity and topic orders use -1 for absent.
 */
package app.intent;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.ui.ShopItemArrayAdapter;

public class SkinItem implements Cloneable {
    public String backImage;
    public boolean commingSoon;
    public String detail;
    public ShopItemArrayAdapter.SortType displayMode;
    public String expireText;
    public String firstSubscriptionPid;
    public String guideSample;
    public String iconImage;
    public Drawable iconSubscription;
    public String infoSample;
    public String infoUrl;
    public int itemExpireEpoch;
    public String itemExpireText;
    public int kind;
    public String pid;
    public int popularityOrder;
    public int purchased;
    public int purchasedType;
    public int saleType;
    public boolean sbscOnly;
    public int createDate;
    public boolean onSale;
    public int needPrice;
    public int needPoint;
    public int tabKind;
    public String subTitle;
    public int topicOrder;
    public String title;
    public SubscriptionInfo subscriptionItem;
    public List<String> subscriptionPids;

    public SkinItem() {
        this.commingSoon = false;
        this.kind = 0;
        this.tabKind = 0;
        this.pid = null;
        this.title = null;
        this.subTitle = null;
        this.detail = null;
        this.iconImage = null;
        this.backImage = null;
        this.saleType = 0;
        this.needPrice = 0;
        this.needPoint = 0;
        this.purchased = 0;
        this.purchasedType = 0;
        // -1 marks no order, which hasTopicOrder and hasPopularityOrder test for.
        this.topicOrder = -1;
        this.popularityOrder = -1;
        this.createDate = 0;
        this.sbscOnly = false;
        this.subscriptionPids = new ArrayList();
        this.onSale = false;
        this.infoUrl = null;
        this.expireText = null;
        this.firstSubscriptionPid = null;
        this.itemExpireText = null;
        // Stays -1 until a linked subscription supplies an item expiry epoch.
        this.itemExpireEpoch = -1;
        this.displayMode = ShopItemArrayAdapter.SortType.NORMAL;
        this.subscriptionItem = null;
    }

    @Override
    public SkinItem clone() {
        try {
            return (SkinItem) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Number following the "skin" prefix of the pid, or -1 without that prefix
    public int getSkinNumber() {
        // pid must be non-null. replace removes every "skin", so "skin0012" becomes "0012" and
        // then 12. A remainder that is not an integer throws NumberFormatException.
        if (this.pid.indexOf("skin") == 0) {
            return Integer.parseInt(this.pid.replace("skin", ""));
        }
        return -1;
    }

    public Boolean isSubscriptionSkin() {
        int skinNumber = getSkinNumber();
        // skinNumber > 0 rules out both -1 and the default skin0000. For example, skin0012 with
        // tabKind 2 returns true.
        if (skinNumber > 0 && 2 == this.tabKind && skinNumber != 0) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public Boolean isPurchased() {
        // Only the value 1 counts as purchased; 0 and any other code do not.
        if (1 == this.purchased) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public Boolean isNormalSkin() {
        int skinNumber = getSkinNumber();
        if (skinNumber > 0 && 1 == this.tabKind && skinNumber != 0) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public Boolean isDefaultSkin() {
        // The pid is passed as the argument here, so a null pid gives false rather than failing as
        // it does in getSkinNumber.
        if ("skin0000".equals(this.pid)) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public Boolean isSpecialSkin() {
        int skinNumber = getSkinNumber();
        if (skinNumber > 0 && 3 == this.tabKind && skinNumber != 0) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public Boolean hasPopularityOrder() {
        if (-1 != this.popularityOrder) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    public Boolean hasTopicOrder() {
        if (-1 != this.topicOrder) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }
}
