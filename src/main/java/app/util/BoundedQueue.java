/*
 * Keeps a newest-first list. addFirst inserts at index 0 and trims the tail, and get returns null
 * past the end.
 */
package app.util;

import java.util.ArrayList;

/**
 *
 * 範囲が決まったキュー
 * MapMatcherの判定に用いる
 */
public class BoundedQueue <T> {
	public ArrayList<T> items;
	public int capacity;

	public BoundedQueue(int capacity) {
		setCapacity(capacity);
		items = new ArrayList<T>();
	}


	public void clear() {
		items.clear();
	}

	public T get(int index) {
		return (index < size()) ? items.get(index) : null;
	}

	public int getCapacity() {
		return capacity;
	}
	public T getFirst() {
		return (items.size() > 0) ? items.get(0) : null;
	}
	/**
	 * After inserting, drops the last item once the size reaches capacity. At most capacity − 1
	 * items remain, so capacity 5 keeps 4.
	 */
	public void addFirst(T itm) {
		items.add(0, itm);
		if (getCapacity() <= items.size()) {
			items.remove(items.size() - 1);
		}
	}
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int size() {
		return items.size();
	}

}
