/*
 * Holds an action to run later; setAction runs it at once if ready is already true.
 */
package app.deferred;

@Deprecated
public class PendingAction
{
	public BaseShopFragment action;
	public boolean ready;
	
	public void setAction(BaseShopFragment action)
	{
		this.action = action;
		if(ready)
		{
			action.execute();
		}
	}
}
