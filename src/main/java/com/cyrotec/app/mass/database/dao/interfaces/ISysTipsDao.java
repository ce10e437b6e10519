/*
 * Declares reading the system tips for a user id, updating a user's tips with a long time value,
 * and inserting a list of ChatCommonTips.
 */
package com.cyrotec.app.mass.database.dao.interfaces;

import com.cyrotec.app.mass.database.entity.ChatCommonTips;
import com.cyrotec.app.mass.database.entity.ChatSysTipsEntity;

import java.util.ArrayList;
import java.util.List;

public interface ISysTipsDao {

	//根据user id查询
		public ArrayList<ChatSysTipsEntity> querySysTips(int userId);

		public void updateSysTips(int userId, long time);
		public void insertSysTips(List<ChatCommonTips> chatCommonTips);

}
