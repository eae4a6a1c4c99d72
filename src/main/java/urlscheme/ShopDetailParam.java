/*
 * Holds the unchanged pid query value from a shop-detail URL.
 */
package urlscheme;

public class ShopDetailParam {
    // JSON
    public String pid;

    // コンストラクタ PIDを受け取る
    public ShopDetailParam(final String pid) {
        this.pid = pid;
    }
}
