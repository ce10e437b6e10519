/*
 * Declares storage of conversation records: bulk and single inserts, an update driven by a
 * YmtMessage, a full listing, lookup by peer id, deletion by id, and an onLogout hook.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.YmtConversation;
import com.cyrotec.app.mass.database.entity.YmtMessage;

import java.util.ArrayList;

public interface IConversionOp {
	
	void insertConversions(ArrayList<YmtConversation> conversations);
	
	void insertConversion(YmtConversation conversation);
	
	void updateConversion(YmtMessage message);
	
	ArrayList<YmtConversation> queryConversions();
	
	YmtConversation queryConversion(int peer_id);
	
	void deleteConversion(int conversion_id);
	
	void onLogout();

}
