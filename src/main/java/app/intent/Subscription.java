/*
 * Holds one subscription's pid, limit time and item strings. containsItem reports true only when
 * the pid matches and an item compares equal.
 */
package app.intent;

import java.util.ArrayList;
import java.util.List;

public class Subscription {
    public String pid;
    public long limitTime;
    public List<String> items;

    public Subscription() {
        this.pid = "";
        this.limitTime = -1;
        this.items = new ArrayList();
        new Subscription(null, -1L, null);
    }

    public Subscription(String pid, long limitTime, List<String> items) {
        this.items=new ArrayList();
        this.pid = pid;
        this.limitTime = limitTime;
        this.items = items;
    }

    public String getPid() {
        return this.pid;
    }

    /**
     * Returns false at once when the pid differs, without scanning the items.
     */
    public boolean containsItem(String pid, String item) {
        if (this.pid.equals(pid)) {
            for (String value : this.items) {
                if (value.equals(item)) {
                    return true;
                }
            }
        }
        return false;
    }
}
