/*
 * Holds one user's account counters and codes in memory, backed by a UserInfoDatabase that the
 * constructor creates and loads from straight away. Values change only through the setters until
 * save() or finalization writes them back. Only the eight columns the table defines (id, take-over
 * code, last login, login count, use count, review flag, milage and change milage) are written.
 * Note, enabled, active, referralCode and changed therefore live only in memory.
 */
package app.search;

import android.content.Context;

public class UserInfo {

	public int				userId			= 0;
	public String			lastLogin		= null;
	public int 			loginCount 		= 0;
	public int 			useCount 		= 0;
	public int 			isReview 		= 0;
	public String			takeOverCode 	= "";
	public String			note			= "";
	public int 			milage			= 0;
	public int 			changeMilage	= 0;
	public boolean			active			= false;
	public boolean 		enabled 		= true;
	/**
	 * Created in initDatabase; isOpen, save and finalize all go through it.
	 */
	public UserInfoDatabase database		= null;
	public String          referralCode    = "";
	
	public boolean changed=false;
	public void setTakeOverCode(String code) {this.takeOverCode=code;}
	public void setUseCount(int count) {this.useCount=count;}
	public void setUserId(int id) {this.userId=id;}
	/**
	 * Delegates to UserInfoDatabase.open(), which calls clearTable() and then returns true
	 * whatever happens.
	 */
	public boolean isOpen() {return database.open();}
	public void save() {database.save(this);}
	/**
	 * Changes only the in-memory value; nothing is persisted until save() or finalize runs.
	 */
	public void incrementUseCount() {
		this.setUseCount(this.getUseCount() + 1);
	}
	
	public int getChangeMilage(){return changeMilage;}
	public String getReferralCode() { return referralCode; }
	public String getNote(){return note;}
	public boolean isEnabled(){return enabled;}
	public int isReview(){return isReview; }
	public boolean isActive() {return active;}
	public String getLastLogin() {return lastLogin;}	
	/**
	 * Returns the text before the first space, so "A B" gives "A". The value " ", which save()
	 * stores when lastLogin is null, splits to an empty array, so the length check yields null
	 * instead of indexing past the end.
	 */
	public String getLastLoginDay() {
		if(lastLogin == null){
			return null;
		}
		String[] re = lastLogin.split(" ");
		if(re.length > 0){
			return re[0]; 
		}
		return null;
	}
	public boolean isChanged() {return changed;}
	
	public int getLoginCount() {return loginCount;}
	public int getMilage(){ return milage;}
	public String getTakeOverCode() {return takeOverCode;}
	public int getUseCount() {return useCount;}
	public int getUserId() {return userId;}
	
	/**
	 * load() copies the first row queryRows returns into this object; when it finds none, the
	 * field initializer defaults stay.
	 */
	public void initDatabase(Context context) {
		database = new UserInfoDatabase(context);
		database.load(this);
	}
	
	public UserInfo(Context context) {
		initDatabase(context);
	}
	
	public void setChangeMilage(int val) {
		changeMilage = val;
	}

	public void setReferralCode(String referralCode) {this.referralCode = referralCode; }

	public void setNote(String note){this.note = note;}
	
	public void setEnabled(boolean able){enabled = able;}
	
	public void setReview(int num){isReview = num; }

	public void setActive(boolean active) { this.active=active; }
	public void setLastLogin(String lastLogin) { this.lastLogin=lastLogin; }
	public void setChanged(boolean changed) { this.changed=changed; }
	public void setLoginCount(int loginCount) { this.loginCount=loginCount; }
	public void setMilage(int milage){ this.milage = milage; }
	
	
	// Persists the current values when the object is collected
	public void finalize() {
		database.save(this);
	}
	public String toString() {
		return "uid:"+getUserId()+", TO_code:"+getTakeOverCode()+", lastLogin:"+getLastLogin()+", longinCount:"+getLoginCount()+", isReview:"+isReview();
	}
}
