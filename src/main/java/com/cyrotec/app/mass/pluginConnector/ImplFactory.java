/*
 * Maps DAO interfaces to their implementation classes in a fixed table that the static initializer
 * fills once. Each getImpl call builds a new instance through the implementation's no-argument
 * constructor, so callers depend only on the interface.
 */
package com.cyrotec.app.mass.pluginConnector;

import com.cyrotec.app.mass.database.dao.BlacklistAccountsDao;
import com.cyrotec.app.mass.database.dao.CategoryDao;
import com.cyrotec.app.mass.database.dao.ChattingDao;
import com.cyrotec.app.mass.database.dao.CityDao;
import com.cyrotec.app.mass.database.dao.ConversionOp;
import com.cyrotec.app.mass.database.dao.FriendDao;
import com.cyrotec.app.mass.database.dao.MessageOp;
import com.cyrotec.app.mass.database.dao.PollingMsgDao;
import com.cyrotec.app.mass.database.dao.ProductDao;
import com.cyrotec.app.mass.database.dao.SysTipsDao;
import com.cyrotec.app.mass.database.dao.WholesaleMarketDao;
import com.cyrotec.app.mass.database.dao.interfaces.IBlacklistAccountsDao;
import com.cyrotec.app.mass.database.dao.interfaces.ICategoryDao;
import com.cyrotec.app.mass.database.dao.interfaces.IChattingDao;
import com.cyrotec.app.mass.database.dao.interfaces.ICityDao;
import com.cyrotec.app.mass.database.dao.interfaces.IConversionOp;
import com.cyrotec.app.mass.database.dao.interfaces.IFriendDao;
import com.cyrotec.app.mass.database.dao.interfaces.IMessageOp;
import com.cyrotec.app.mass.database.dao.interfaces.IPollingMsgDao;
import com.cyrotec.app.mass.database.dao.interfaces.IProductDao;
import com.cyrotec.app.mass.database.dao.interfaces.ISysTipsDao;
import com.cyrotec.app.mass.database.dao.interfaces.IWholesaleMarketDao;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ImplFactory {
    /**
     * Raw types: each key is an interface class, and each value is the concrete class that
     * implements it.
     */
    static Map<Class, Class> mImplHolder = new HashMap<>();

    static {
        mImplHolder.put(IBlacklistAccountsDao.class, BlacklistAccountsDao.class);
        mImplHolder.put(ICategoryDao.class, CategoryDao.class);
        mImplHolder.put(IChattingDao.class, ChattingDao.class);
        mImplHolder.put(ICityDao.class, CityDao.class);
        mImplHolder.put(IConversionOp.class, ConversionOp.class);
        mImplHolder.put(IFriendDao.class, FriendDao.class);
        mImplHolder.put(IMessageOp.class, MessageOp.class);
        mImplHolder.put(IProductDao.class, ProductDao.class);
        mImplHolder.put(IWholesaleMarketDao.class, WholesaleMarketDao.class);
        mImplHolder.put(IPollingMsgDao.class, PollingMsgDao.class);
        mImplHolder.put(ISysTipsDao.class, SysTipsDao.class);
    }

    /**
     * Nothing is cached, and every call returns a new object. Example: getImpl(ICityDao.class)
     * finds CityDao.class and returns a new CityDao. Any failure, including an interface that is
     * not in the table (the lookup gives null and the next call throws), is wrapped in a
     * RuntimeException that names the requested interface.
     */
    public static <T> T getImpl(Class<T> it) {
        try {
            Class<?> aClass = mImplHolder.get(it);
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor();
            // Allows implementations whose no-argument constructor is not public.
            declaredConstructor.setAccessible(true);

            return (T) declaredConstructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("not create impl for " + it.getName(), e);
        }
    }


}
