package app.deferred;

/**
 * The action a PendingAction holds and runs once it is ready.
 */
public interface BaseShopFragment {
	void execute();
}
