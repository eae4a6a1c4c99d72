/*
 * Builds the shop's item list for one tab. applySortType clears the adapter and refills it with
 * clones of the stored items that fit the chosen tab. It stamps each clone with that tab as its
 * display mode, then sorts and redraws. Subscription tabs can also get a synthetic tile, built by
 * newItem from the first subscription entry. getView draws each row from its item's display mode,
 * pid and purchase fields, and isEnabled turns off coming-soon rows. The three comparators share
 * one rule that puts "BANAR" items ahead of all others before comparing their own order field.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.intent.SkinCatalog;
import app.intent.SkinItem;
import app.intent.SubscriptionInfo;
import app.util.DrawableTargetLoader;
import app.util.Logger2;
import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;

public class ShopItemArrayAdapter extends ArrayAdapter<SkinItem> {

    /**
     * These are the tab kinds. applySortType picks its filter and comparator from one of them, and
     * each cloned item carries one as displayMode so getView knows how to draw it.
     */
    public enum SortType {

        INITIAL,        //初期状態
        NORMAL,         //新着順
        RANKING,        //人気順
        CHARACTER,      //キャラクター
        ARCHIVES,
        ORIGINAL,
        BUYSTATE,       //購入済み・新着
        TOPIC,           //話題の作品
        SUBSCRIPTION;    //お申込み・新着

        //全ソート種別を返す
        public static SortType[] all() {

            // Lists all nine constants in declaration order, the same order values() gives.
            return new SortType[]{
                    INITIAL,
                    NORMAL,
                    RANKING,
                    CHARACTER,
                    ARCHIVES,
                    ORIGINAL,
                    BUYSTATE,
                    TOPIC,
                    SUBSCRIPTION
            };
        }
    }

    /**
     * A separate copy of the constructor's list, kept apart from the adapter's own list. clear()
     * in applySortType therefore never loses the source items, and every refill starts from this
     * copy.
     */
    public List<SkinItem> items = null;
    public Globals globals = null;
    public LayoutInflater inflater = null;
    /**
     * applySortType sets this to the last applied tab, but getView also overwrites it with the
     * displayMode of each row it draws.
     */
    public SortType sortType = SortType.INITIAL;
    public List<SubscriptionInfo> subscriptions = null;
    /**
     * Fixed once in the constructor. When true, getView leaves subscription rows at full strength
     * instead of fading them.
     */
    public boolean hasSubscription = false;

    public ShopItemArrayAdapter(Context context, int textViewResourceId, List<SkinItem> objects) {
        super(context, textViewResourceId, objects);

        this.items = new ArrayList<SkinItem>(objects);
        // The context must be the Globals object, or this cast throws ClassCastException.
        this.globals = (Globals) context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // True only when route search exists and reports at least one subscription. Later changes
        // to that list do not update the flag.
        if( globals.getRouteSearch() != null && globals.getRouteSearch().getSubscriptions().size() != 0 ) {
            hasSubscription = true;
        }
    }

    public void applySortType( SortType sortType ) {

        // Empties the adapter's list before refilling it. INITIAL has no case below, so applying
        // it leaves the list empty.
        clear();

        switch( sortType ) {

            case NORMAL:

                //新着順に登録
                for(SkinItem aItem : items) {

                    // The sale tabs share one rule: subscription-only items and items not on sale
                    // are skipped. Each added item is a clone, and only the clone's displayMode is
                    // changed.
                    if( !aItem.sbscOnly && aItem.onSale ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.NORMAL;
                        add( newItem );
                    }
                }

                break;

            case RANKING:

                //人気順に登録
                for(SkinItem aItem : items) {

                    if(aItem.hasPopularityOrder() && !aItem.sbscOnly && aItem.onSale ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.RANKING;
                        add( newItem );
                    }
                }

                break;

            case TOPIC:

                //話題順に登録
                for(SkinItem aItem : items) {

                    if(aItem.hasTopicOrder() && !aItem.sbscOnly && aItem.onSale ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.TOPIC;
                        add( newItem );
                    }
                }

                break;

            case CHARACTER:

                //キャラクターに登録
                for(SkinItem aItem : items) {

                    if( aItem.isNormalSkin() && !aItem.sbscOnly && aItem.onSale ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.CHARACTER;
                        add( newItem );
                    }
                }

                break;

            case ARCHIVES:

                //アーカイヴに登録
                for(SkinItem aItem : items) {

                    if( aItem.isSubscriptionSkin() && !aItem.sbscOnly && aItem.onSale ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.ARCHIVES;
                        add( newItem );
                    }
                }

                break;

            case ORIGINAL:

                //オリジナルに登録
                for(SkinItem aItem : items) {

                    if(aItem.isSpecialSkin() && !aItem.sbscOnly && aItem.onSale ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.ORIGINAL;
                        add( newItem );
                    }
                }

                break;

            case BUYSTATE:
            {
                // The subscription data comes from the globals' event listener. When it is null or
                // empty, no tile is added.
                SkinCatalog.SubscriptionData subdata = globals.getEventListener();

                // 購読情報が存在する場合はお申込みタイルを追加
                if( globals.getRouteSearch() != null && globals.getRouteSearch().getSubscriptions().size() != 0 ) {
                    if (subdata != null && !subdata.items.isEmpty()) {

                        // Only the first subscription becomes the tile.
                        SubscriptionInfo info = subdata.items.get(0);
                        // The tile starts from newItem's defaults, so fields not copied below,
                        // such as purchased and commingSoon, keep their empty values and the tile
                        // stays enabled.
                        SkinItem newItem = newItem();
                        newItem.pid = info.pid;
                        newItem.title = info.title;
                        newItem.subTitle = info.subTitle;
                        newItem.needPrice = info.price;
                        newItem.iconImage = info.iconImage;
                        newItem.displayMode = SortType.SUBSCRIPTION;
                        newItem.firstSubscriptionPid = newItem.pid;     //購読先頭を示す（ダミーとして使用）
                        newItem.subscriptionItem = info;
                        add( newItem );
                    }

                }  //if( globals.getRouteSearch()

                for(SkinItem aItem : items) {

                    // Purchased items are checked first, so a default skin that is also purchased
                    // is added once, not twice.
                    if(aItem.isPurchased()) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.BUYSTATE;
                        add( newItem );
                    }
                    else if(aItem.isDefaultSkin()) {

                        //既定マップ追加
                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.BUYSTATE;
                        add( newItem );
                    }
                }

                break;
            }

            case SUBSCRIPTION:
            {
                //購読情報が存在する場合はお申込みタイルを追加
                SkinCatalog.SubscriptionData subdata = globals.getEventListener();
                // Here the tile depends only on the subscription data, not on route search.
                if( subdata != null && !subdata.items.isEmpty() ) {

                    SubscriptionInfo info = subdata.items.get( 0 );
                    SkinItem newItem = newItem();
                    newItem.pid = info.pid;
                    newItem.title = info.title;
                    newItem.subTitle = info.subTitle;
                    newItem.needPrice = info.price;
                    newItem.iconImage = info.iconImage;
                    newItem.displayMode = SortType.SUBSCRIPTION;
                    newItem.firstSubscriptionPid = newItem.pid;     //購読先頭を示す（ダミーとして使用）
                    newItem.subscriptionItem = info;
                    add( newItem );
                }

                //購読のみに登録
                for(SkinItem aItem : items) {

                    // This tab's rows are the items with a non-null firstSubscriptionPid, whatever
                    // their sale or subscription-only flags.
                    if( aItem.firstSubscriptionPid != null ) {

                        SkinItem newItem = aItem.clone();
                        newItem.displayMode = SortType.SUBSCRIPTION;
                        add( newItem );
                    }
                }

                break;
            }
        }

        // Sorting runs after the tile is added, so the tile's place comes from its createDate.
        // newItem gives it Integer.MAX_VALUE, which the descending DefaultComparator puts first,
        // and getView identifies the tile by its firstSubscriptionPid.
        if (SortType.RANKING == sortType)
            sort(new RankingComparator());
        else if (SortType.TOPIC == sortType)
            sort(new TopicComparator());
        else
            sort(new DefaultComparator());

        notifyDataSetChanged();

        // Recorded only after the list is rebuilt, so it names the tab now on screen until getView
        // overwrites it.
        this.sortType = sortType;
    }

    /**
     * Returns an item with every field set to an empty or neutral value, used as the base for
     * subscription tiles. Callers overwrite pid, titles, price, icon and displayMode. If such an
     * item were drawn as a normal row, purchased 0 and commingSoon false would send it down to the
     * price branch.
     */
    public final SkinItem newItem() {

        SkinItem newItem = new SkinItem();
        newItem.detail = "";
        newItem.guideSample = "";
        newItem.iconImage = "";
        newItem.iconSubscription = null;
        newItem.backImage = "";
        newItem.infoSample = "";
        newItem.commingSoon = false;
        newItem.purchased = 0;
        newItem.sbscOnly = false;
        newItem.kind = 1;
        newItem.pid = "";
        newItem.needPoint = 0;
        // -1 means no ranking or topic place. The ascending comparators would put such an item
        // before any ranked one, for example -1 ahead of 1.
        newItem.popularityOrder = -1;
        newItem.needPrice = 0;
        newItem.purchasedType = 0;
        newItem.createDate = Integer.MAX_VALUE;
        newItem.saleType = 0;
        newItem.subscriptionItem = null;
        newItem.infoUrl = null;
        newItem.itemExpireEpoch = -1;
        newItem.itemExpireText = null;
        newItem.expireText = null;
        newItem.displayMode = SortType.NORMAL;
        newItem.subTitle = "";
        // Each item gets its own fresh list, so tiles never share one.
        newItem.subscriptionPids = new ArrayList<String>();
        newItem.tabKind = 1;
        newItem.title = "";
        newItem.topicOrder = -1;

        return newItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem reads the filtered, sorted list built by applySortType, not the items field.
        SkinItem	item = this.getItem(position);

        Logger2.debug( "ShopItemArrayAdapter", "##### getView pid:" + item.pid +
                " position:" + position +
                " SORT_TYPE:" + sortType +
                " sortType:" + item.displayMode +
                " hash:" + item.hashCode());

        // After drawing, the adapter-wide sortType holds the display mode of whichever row was
        // drawn last.
        sortType = item.displayMode;

        // A pid of "BANAR" marks a banner row. It uses its own layout, shows only an image, and
        // gets no title, subtitle or price.
        if (item.pid.equals("BANAR") ) {

            // A new row is inflated on every call and convertView is not reused, so settings such
            // as GONE or faded alpha from an earlier row never carry over.
            convertView	= inflater.inflate(R.layout.list_shop_items_row_banar, null);

            ImageView image = ((ImageView) convertView.findViewById(R.id.list_shop_items_row_banar_image));

            // When the item has no drawable yet, the banner image is loaded from backImage.
            // Otherwise the stored drawable is shown directly.
            if( item.iconSubscription == null ) {

                DrawableTargetLoader loader = new DrawableTargetLoader(image, item.backImage, item);
                loader.load();

            }else{

                image.setImageDrawable( item.iconSubscription );
            }

        } else {

            convertView	= inflater.inflate(R.layout.list_shop_items_row, null);

            ImageView image = ((ImageView) convertView.findViewById(R.id.list_shop_items_row_image));
            TextView price = ((TextView) convertView.findViewById(R.id.list_shop_items_row_price));

            //既定マップ
            final String defSkinPid = "skin0000";
            // The default skin keeps a built-in icon and is never priced. It reads as in use when
            // its skin number matches the voice id in route settings, and as available otherwise.
            if( item.pid.equals(defSkinPid) ) {

                image.setImageResource(R.drawable.shop_icon_default);
                if (item.getSkinNumber() == globals.getRouteSetting().getVoiceId()) {

                    price.setText(globals.getText(R.string.shop_state_use));
                    price.setTextColor(globals.getResources().getColor( R.color.color_font_shop_use ));

                } else {

                    price.setText(globals.getText(R.string.shop_state_available));
                    price.setTextColor(globals.getResources().getColor( R.color.color_font_shop_buy ));
                }
            }
            else {

                if( SortType.SUBSCRIPTION == item.displayMode ) {

                    //お申し込み系のイメージは外部から取得
                    if (item.iconSubscription == null) {

                        DrawableTargetLoader loader = new DrawableTargetLoader(image, item.iconImage, item);
                        loader.load();

                    } else {

                        image.setImageDrawable(item.iconSubscription);
                    }

                    // The tile, whose firstSubscriptionPid equals its pid, shows the
                    // subscription price; every other row shows its expiry text.
                    if (item.pid.equals(item.firstSubscriptionPid)) {

                        // Example: a needPrice of 300 is shown as "300" followed by the
                        // shop_yen_sbsc string.
                        price.setText(item.needPrice + globals.getString(R.string.shop_yen_sbsc));

                    } else {

                        price.setText(item.itemExpireText);
                    }

                    price.setTextColor(globals.getResources().getColor( R.color.color_blue ));
                }
                else {

                    //通常アイテム
                    if (item.iconSubscription == null) {

                        DrawableTargetLoader loader = new DrawableTargetLoader(image, item.iconImage, item);
                        loader.load();

                    } else {

                        image.setImageDrawable(item.iconSubscription);
                    }

                    // The first match wins: coming soon, then in use, then purchased (1), then
                    // free when needPrice is 0, then the numeric price. A purchased item with
                    // needPrice 0 therefore reads as available, not free.
                    if (true == item.commingSoon) {

                        convertView.setBackgroundColor(globals.getResources().getColor(R.color.color_listItem_commingsoon));

                        price.setText(globals.getText(R.string.shop_state_comingsoon));
                        price.setTextColor(globals.getResources().getColor(R.color.color_font_shop_comingsoon));

                    } else if (item.getSkinNumber() == globals.getRouteSetting().getVoiceId()) {

                        price.setText(globals.getText(R.string.shop_state_use));
                        price.setTextColor(globals.getResources().getColor( R.color.color_font_shop_use ));

                    } else if (1 == item.purchased) {

                        price.setText(globals.getText(R.string.shop_state_available));
                        price.setTextColor(globals.getResources().getColor( R.color.color_font_shop_buy ));

                    } else if (item.needPrice == 0) {

                        price.setText(globals.getText(R.string.shop_price_free));
                        price.setTextColor(globals.getResources().getColor( R.color.color_font_shop_free ));

                    } else {

                        price.setText(String.valueOf(item.needPrice) + globals.getText(R.string.shop_yen).toString());
                        price.setTextColor(globals.getResources().getColor( R.color.color_font_black ));
                    }
                }
            }

            ((TextView) convertView.findViewById(R.id.list_shop_items_row_title)).setText(item.title);

            //サブタイトル
            TextView subTitleView = ((TextView) convertView.findViewById(R.id.list_shop_items_row_subTitle));

            String subTitle = item.subTitle;

            // A subtitle that is null, empty or a single space hides the view. Two spaces would
            // still be shown.
            if( subTitle == null
                    || "".equals(subTitle)
                    || " ".equals(subTitle) ) {

                subTitleView.setVisibility(TextView.GONE);
            }
            else {

                subTitleView.setText(item.subTitle);
            }
        }

        //お申し込み
        if( SortType.SUBSCRIPTION == item.displayMode ) {

            // Subscribers see every subscription row at full strength; the debug line is the only
            // action here.
            if (hasSubscription) {

                Logger2.debug("ShopItemArrayAdapter", "sbsc");
            }
            //非購読ユーザーはお申し込みイメージを無効化する
            else if( !item.pid.equals(item.firstSubscriptionPid) ) {

                // For non-subscribers, every subscription row except the tile is
                // faded to 30% alpha.
                convertView.setClickable( false );
                convertView.setFocusable( true );

                TextView priceTextView = ((TextView) convertView.findViewById(R.id.list_shop_items_row_price));
                TextView titleTextView = ((TextView) convertView.findViewById(R.id.list_shop_items_row_title));
                TextView subTitleTextView = ((TextView) convertView.findViewById(R.id.list_shop_items_row_subTitle));

                priceTextView.setAlpha(0.3f);
                titleTextView.setAlpha(0.3f);
                subTitleTextView.setAlpha(0.3f);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {

        SkinItem	item = this.getItem(position);
        // Coming-soon rows report disabled, so the ListView sends them no item clicks.
        return ( true != item.commingSoon );
    }


    /**
     * Sorts ascending by popularityOrder after banners: orders 3, 1, 2 come out 1, 2, 3.
     */
    public class RankingComparator implements Comparator<SkinItem>{

        @Override
        public int compare(SkinItem item1, SkinItem item2) {

            //人気順比較

            if( item1.pid.equals("BANAR") || item2.pid.equals("BANAR") ) {

                // A banner is ordered before any non-banner item, which moves banners toward
                // the front.
                return item1.pid.equals("BANAR") ? (item2.pid.equals("BANAR") ? 0 : -1) : 1;
            }

            // The values are compared with relational operators rather than by subtraction, so
            // extreme values cannot overflow the result.
            int src = item1.popularityOrder;
            int dst = item2.popularityOrder;

            if(src > dst){
                return 1;
            }else if(src == dst){
                return 0;
            }else{
                return -1;
            }
        }
    }

    /**
     * Same shape as RankingComparator, but keyed on topicOrder, ascending.
     */
    public class TopicComparator implements Comparator<SkinItem> {

        @Override
        public int compare(SkinItem item1, SkinItem item2) {

            //話題順比較

            if ( item1.pid.equals("BANAR") || item2.pid.equals("BANAR") ) {

                return item1.pid.equals("BANAR") ? (item2.pid.equals("BANAR") ? 0 : -1) : 1;
            }

            int src = item1.topicOrder;
            int dst = item2.topicOrder;

            if (src > dst) {
                return 1;
            } else if (src == dst) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Sorts descending by createDate after banners: values 3, 5, 4 come out 5, 4, 3. Two banners
     * compare equal, so they keep their relative order under the stable list sort that
     * ArrayAdapter.sort uses.
     */
    public class DefaultComparator implements Comparator<SkinItem> {

        @Override
        public int compare(SkinItem item1, SkinItem item2) {

            if ( item1.pid.equals("BANAR") || item2.pid.equals("BANAR") ) {

                return item1.pid.equals("BANAR") ? (item2.pid.equals("BANAR") ? 0 : -1) : 1;
            }

            //新着順ソート
            int src = item1.createDate;
            int dst = item2.createDate;

            //新着順はdescなので逆転させる
            if(src > dst){
                return -1;
            }else if(src == dst){
                return 0;
            }else{
                return 1;
            }
        }
    }
}
