package com.obtara.easylive.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 * (Written by hand in the form greenDAO 3.2.2's generator gives.)
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig noticeMessageDaoConfig;

    private final NoticeMessageDao noticeMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        noticeMessageDaoConfig = daoConfigMap.get(NoticeMessageDao.class).clone();
        noticeMessageDaoConfig.initIdentityScope(type);

        noticeMessageDao = new NoticeMessageDao(noticeMessageDaoConfig, this);

        registerDao(NoticeMessage.class, noticeMessageDao);
    }
    
    public void clear() {
        noticeMessageDaoConfig.clearIdentityScope();
    }

    public NoticeMessageDao getNoticeMessageDao() {
        return noticeMessageDao;
    }

}
