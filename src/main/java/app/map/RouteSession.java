/*
 * Keeps the state of one route search: an origin, a destination, an ordered list of via points,
 * and the candidate routes with one of them selected. setRoutes installs a new candidate list and
 * selects its first entry. The selection can then be read or changed as an index or as a
 * RouteSlot, where ROUTE1, ROUTE2 and ROUTE3 map to positions 0, 1 and 2. The clear and reset
 * methods drop the state, and routes that are discarded have their fields reset.
 */
package app.map;

import app.direction.DirectionConditions.RouteSlot;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteSession {
    public Waypoint origin;
    public Waypoint destination;
    public List<Route> routes;
    public Route selectedRoute;
    public List<Waypoint> viaPoints;

    public RouteSession() {
        reset();
    }

    public void clearDestination() {
        setDestination(null);
    }

    public void clearRoutes() {
        // Each route is reset before the list is dropped. The list object itself is not emptied
        // but set to null, so getRoutes returns null afterwards.
        if (getRoutes() != null) {
            for (Route r : this.routes) {
                r.resetFields();
            }
            setSelectedRoute(null);
            this.routes = null;
        }
    }

    public void clearOrigin() {
        setOrigin(null);
    }

    public void clearViaPoints() {
        // An existing via list is emptied in place rather than replaced, so references held
        // elsewhere see the change.
        if (this.viaPoints != null) {
            this.viaPoints.clear();
        } else {
            this.viaPoints = new ArrayList();
        }
    }

    public void keepOnlyRoute(Route route) {
        // The routes list must be non-null. Route does not override equals here, so only the same
        // object survives, and every other route is reset and removed.
        Iterator<Route> it = getRoutes().iterator();
        while (it.hasNext()) {
            Route r = it.next();
            if (!r.equals(route)) {
                r.resetFields();
                it.remove();
            }
        }
    }

    public Waypoint getDestination() {
        return this.destination;
    }

    public String getDestinationName() {
        return (getDestination() == null || getDestination().name == null) ? null : getDestination().name;
    }

    public List<Route> getRoutes() {
        return this.routes;
    }

    public String getViaPointName(int index) {
        return (getViaPoint(index) == null || getViaPoint(index).name == null) ? null : getViaPoint(index).name;
    }

    public int getSelectedRouteIndex() {
        int index = 0;
        if (this.routes != null && this.routes.size() > 0 && getSelectedRoute() != null) {
            // indexOf gives -1 when the selected route is not in the list. The method returns 0
            // when there is no list or no selection.
            index = this.routes.indexOf(getSelectedRoute());
        }
        return index;
    }

    public Route getSelectedRoute() {
        return this.selectedRoute;
    }

    public RouteSlot getSelectedRouteType() {
        RouteSlot result = RouteSlot.ROUTE1;
        if (this.routes != null && this.routes.size() > 0 && getSelectedRoute() != null) {
            // A position of 0, of 3 or more, or -1 (not found) all give ROUTE1.
            switch (this.routes.indexOf(getSelectedRoute())) {
                case 1:
                    return RouteSlot.ROUTE2;
                case 2:
                    return RouteSlot.ROUTE3;
                default:
                    return result;
            }
        }
        return result;
    }

    public Waypoint getOrigin() {
        return this.origin;
    }

    public String getOriginName() {
        return (getOrigin() == null || getOrigin().name == null) ? null : getOrigin().name;
    }

    public List<Waypoint> getViaPoints() {
        return this.viaPoints;
    }

    public Waypoint getViaPoint(int index) {
        // Only the upper bound is checked, so a negative index throws from List.get.
        return (this.viaPoints == null || index >= this.viaPoints.size()) ? null : this.viaPoints.get(index);
    }

    public void reset() {
        clearOrigin();
        clearDestination();
        clearViaPoints();
        clearRoutes();
    }

    public void resetRoutes() {
        clearRoutes();
    }

    // Removes the via points that come before the one at the given index
    public void removeViaPoint(int index) {
        // Entries are removed from the front until the first one equal to the target, and the
        // target itself is kept. With [A, B, C], index 2 removes A and B and leaves [C], while
        // index 0 removes nothing.
        if (getViaPoints() != null && index < getViaPoints().size()) {
            Waypoint currentViaPoint = getViaPoints().get(index);
            Iterator<Waypoint> it = getViaPoints().iterator();
            while (it.hasNext()) {
                Waypoint wayPt = it.next();
                if (currentViaPoint.equals(wayPt)) {
                    return;
                }
                Logger2.debug("DEBUG", "delete wayPt.. index:" + getViaPoints().indexOf(wayPt));
                it.remove();
            }
        }
    }

    public void setDestination(Waypoint destination) {
        this.destination = destination;
    }

    public void setRoutes(List<Route> routes) {
        // The routes of the previous list are reset before the new list is stored, so the two
        // lists must not share Route objects. The new list must be non-empty, because its first
        // entry becomes the selection.
        clearRoutes();
        this.routes = routes;
        setSelectedRoute(routes.get(0));
    }

    public void setSelectedRoute(Route selectedRoute) {
        this.selectedRoute = selectedRoute;
    }

    public void setSelectedRouteType(RouteSlot routeType) {
        int index = 0;
        switch (routeType) {
            case ROUTE2:
                index = 1;
                break;
            case ROUTE3:
                index = 2;
                break;
            case ROUTE1:
                break;
            default:
                index = -1;
                break;
        }
        // When the slot's position is not below the list size, the selection is left unchanged.
        // For example, ROUTE3 with two routes gives index 2, which is not below 2.
        if (this.routes != null && index < this.routes.size()) {
            this.selectedRoute = this.routes.get(index);
        }
    }

    public void setOrigin(Waypoint origin) {
        this.origin = origin;
    }
}
