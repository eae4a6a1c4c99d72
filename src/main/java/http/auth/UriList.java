/*
 * A list of URIs that keeps insertion order in an ArrayList and fast membership checks in a
 * HashSet. Duplicates stay in the ordered list but appear only once in the set.
 */
package http.auth;

import java.net.URI;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UriList extends AbstractList<Object> {
    public final List<URI> orderedUris = new ArrayList();
    public final Set<URI> uniqueUris = new HashSet();

    public void addUri(URI uri) {
        this.uniqueUris.add(uri);
        this.orderedUris.add(uri);
    }

    public void add(int index, Object element) {
        URI uri = (URI) element;
        this.orderedUris.add(index, uri);
        // The AbstractList add(Object) calls this method with the current size, so appends also
        // arrive here. An element that is not a URI throws ClassCastException.
        this.uniqueUris.add(uri);
    }

    public boolean containsUri(URI uri) {
        return this.uniqueUris.contains(uri);
    }

    public URI get(int index) {
        return this.orderedUris.get(index);
    }

    public boolean contains(Object o) {
        return this.uniqueUris.contains(o);
    }

    public URI remove(int index) {
        URI removedUri = this.orderedUris.remove(index);
        this.uniqueUris.remove(removedUri);
        // When a duplicate is removed, the set loses the URI even though a copy remains. The size
        // check then rebuilds the set. For example, ordered [a, a] with set {a}: remove(0) leaves
        // [a] and an empty set, sizes 1 and 0 differ, and a is added back.
        if (this.orderedUris.size() != this.uniqueUris.size()) {
            this.uniqueUris.addAll(this.orderedUris);
        }
        return removedUri;
    }

    public Object set(int index, Object element) {
        URI uri = (URI) element;
        URI oldUri = this.orderedUris.set(index, uri);
        this.uniqueUris.remove(oldUri);
        this.uniqueUris.add(uri);
        if (this.orderedUris.size() != this.uniqueUris.size()) {
            this.uniqueUris.addAll(this.orderedUris);
        }
        return oldUri;
    }

    public int size() {
        return this.orderedUris.size();
    }
}
