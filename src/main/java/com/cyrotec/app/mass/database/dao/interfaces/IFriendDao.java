/*
 * Declares lookup and deletion of the peer record behind a dialog id, and creation of a dialog
 * that returns an int.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.FriendEntity;

public interface IFriendDao {

	int queryPeer_id(int dialog_id);

	int queryPeerType(int dialog_id);

	FriendEntity queryFriend(int dialog_id);

	void delFriend(int dialog_id);

	int createDialog(long memId, int peerVer);

	
}
