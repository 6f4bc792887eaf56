/*
 * Stores notice messages in a local greenDAO database and answers per-user queries over them.
 * setupDatabase must run first: until it succeeds the session is null, so counts return 0, queries
 * return null and writes do nothing. Every query filters on the user id currently held by
 * UserSession, and read status 0 marks an unread message. The mark-read and fill methods load a
 * type's messages with queryMessagesByType, change them in memory and write them all back in one
 * transaction.
 */
package com.obtara.easylive.global;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.dao.DaoMaster;
import com.obtara.easylive.dao.DaoSession;
import com.obtara.easylive.dao.NoticeMessage;
import com.obtara.easylive.dao.NoticeMessageDao;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.EmptyUtils;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NoticeMessageManager {

    private static NoticeMessageManager INSTANCE;

    private DaoSession daoSession;

    public static NoticeMessageManager getInstance() {
        // The check and the creation happen under the class lock, so concurrent first calls share
        // one instance.
        synchronized (NoticeMessageManager.class) {

            if (INSTANCE == null) {
                INSTANCE = new NoticeMessageManager();
            }
        }
        return INSTANCE;
    }


    public void setupDatabase() {

        // Opens or creates the database named "easylive-db"; if opening fails, the error is logged
        // and the previous session is kept, which is null on first use.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppContextHolder.getContext(), "easylive-db", null);

        try {

            Database db = helper.getWritableDb();
            DaoMaster daoMaster = new DaoMaster(db);

            this.daoSession = daoMaster.newSession();

        } catch (Exception e) {
            Logger.e("DaoManager", "setupDatabase error");
            e.printStackTrace();
        }

    }


    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 返回用户某种type的未读Message数量
     */
    public long countUnreadByType(int typeid) {
        // Counts rows with read status 0 for the current user and this typeid; without a session
        // it reports 0 instead of failing.
        if (daoSession == null) {
            return 0;
        }
        return daoSession.getNoticeMessageDao().queryBuilder().where(

                NoticeMessageDao.Properties.Readstatus.eq(0),
                NoticeMessageDao.Properties.Userid.eq(UserSession.getUserInfo().getUserId()),
                NoticeMessageDao.Properties.Typeid.eq(typeid)
        ).count();
    }

    /**
     * 返回用户未读的Message数量
     */
    public long countUnread() {
        if (daoSession == null) {
            return 0;
        }
        return daoSession.getNoticeMessageDao().queryBuilder().where(
                NoticeMessageDao.Properties.Readstatus.eq(0),
                NoticeMessageDao.Properties.Userid.eq(UserSession.getUserInfo().getUserId())
        ).count();
    }

    public void insertMessages(List<NoticeMessage> messages) {
        // Inserts every message in one transaction; without a session nothing is stored.
        if (daoSession != null) {
            daoSession.getNoticeMessageDao().insertInTx(messages);
        }
    }

    /**
     * Returns up to count messages of the type added strictly before beforeTs, taking the highest
     * noticeid first rather than the latest addtime.
     */
    public List<NoticeMessage> queryMessagesBefore(int typeid, long beforeTs, int count) {
        if (daoSession == null) {
            return null;
        }
        return NoticeMessageManager.getInstance().getDaoSession().getNoticeMessageDao().queryBuilder().where(
                NoticeMessageDao.Properties.Userid.eq(UserSession.getUserInfo().getUserId()),
                NoticeMessageDao.Properties.Typeid.eq(typeid),
                NoticeMessageDao.Properties.Addtime.lt(beforeTs)
        ).limit(count).orderDesc(NoticeMessageDao.Properties.Noticeid).list();

    }

    public List<NoticeMessage> loadMessagesBefore(int typeid, long beforeTs, int count) {
        return queryMessagesBefore(typeid, beforeTs, count);
    }


    /**
     * Unlike queryMessagesBefore, this sorts by addtime descending, so it returns the newest count
     * messages of the type.
     */
    public List<NoticeMessage> queryMessagesByTypeLimit(int typeid, int count) {
        if (daoSession == null) {
            return null;
        }
        return NoticeMessageManager.getInstance().getDaoSession().getNoticeMessageDao().queryBuilder().where(
                NoticeMessageDao.Properties.Userid.eq(UserSession.getUserInfo().getUserId()),
                NoticeMessageDao.Properties.Typeid.eq(typeid)
        ).limit(count).orderDesc(NoticeMessageDao.Properties.Addtime).list();

    }

    /**
     * 查询数据库里面的某种type的消息
     *
     * @param typeid
     */
    public List<NoticeMessage> queryMessagesByType(int typeid) {
        if (daoSession == null) {
            return null;
        }
        return NoticeMessageManager.getInstance().getDaoSession().getNoticeMessageDao().queryBuilder().where(
                NoticeMessageDao.Properties.Userid.eq(UserSession.getUserInfo().getUserId()),
                NoticeMessageDao.Properties.Typeid.eq(typeid)
        ).orderDesc(NoticeMessageDao.Properties.Noticeid).list();

    }


    /**
     * 查询所有未读消息源，根据类型id分组
     */
    public List<NoticeMessage> queryGroupedMessages() {
        if (daoSession == null) {
            return null;
        }
        // The text is used as a raw WHERE fragment, so its trailing GROUP BY yields one row per
        // typeid, covering only unread messages with a typeid above 10, ordered by noticeid
        // descending.
        String sql = NoticeMessageDao.Properties.Userid.columnName + " = '" + UserSession.getUserInfo().getUserId()
                + "' AND " + NoticeMessageDao.Properties.Typeid.columnName + " > '" + 10 + "'"
                + " AND " + NoticeMessageDao.Properties.Readstatus.columnName + " = 0 "
                + " GROUP BY " + NoticeMessageDao.Properties.Typeid.columnName;
        return NoticeMessageManager.getInstance().getDaoSession().getNoticeMessageDao().queryBuilder().where(
                new WhereCondition.StringCondition(sql)).orderDesc(NoticeMessageDao.Properties.Noticeid).list();

    }


    /**
     * 查询所有消息源，根据类型id分组
     */
    public List<NoticeMessage> queryGroupedMessagesAll() {
        if (daoSession == null) {
            return null;
        }
        // Same as queryGroupedMessages except that read messages are included.
        String sql = NoticeMessageDao.Properties.Userid.columnName + " = '" + UserSession.getUserInfo().getUserId()
                + "' AND " + NoticeMessageDao.Properties.Typeid.columnName + " > '" + 10 + "'"
                + "  GROUP BY " + NoticeMessageDao.Properties.Typeid.columnName;
        return NoticeMessageManager.getInstance().getDaoSession().getNoticeMessageDao().queryBuilder().where(
                new WhereCondition.StringCondition(sql)).orderDesc(NoticeMessageDao.Properties.Noticeid).list();

    }


    /**
     * 载入某种类型的消息并全部标记为已读，返回其中前readCount条
     *
     * @param typeid    根据类型加载
     * @param readCount 返回的数量
     */
    public List<NoticeMessage> loadAndMarkRead(int typeid, int readCount) {

        // Every message of the type is marked read, not only those returned. Example: with 5
        // messages and readCount 3, all 5 are updated and the 3 with the highest noticeid are
        // returned; with readCount 10, all 5 are returned.
        List<NoticeMessage> noticeMessages = queryMessagesByType(typeid);

        if (EmptyUtils.isNotEmpty(noticeMessages)) {
            for (NoticeMessage message : noticeMessages) {

                if (message.getReadstatus() == 0) {
                    message.setReadstatus(1);
                }
            }
            if (daoSession != null) {
                daoSession.getNoticeMessageDao().updateInTx(noticeMessages);
            }
        }

        // subList gives a view backed by the queried list; a missing session gives an empty list
        // instead of null.
        return noticeMessages == null ? new ArrayList<NoticeMessage>() : noticeMessages.subList(0, readCount > noticeMessages.size() ? noticeMessages.size() : readCount);

    }


    /**
     * 填充发送者和icon信息
     *
     * @param typeid
     * @param senderid
     * @param icon
     */
    public void fillSenderAndIcon(int typeid, String senderid, String icon, String extra) {

        List<NoticeMessage> noticeMessages = queryMessagesByType(typeid);

        if (EmptyUtils.isNotEmpty(noticeMessages)) {
            for (NoticeMessage message : noticeMessages) {
                // A sender id that is already present is kept, while the icon is overwritten on
                // every message of the type.
                if (TextUtils.isEmpty(message.getSenderid())) {
                    message.setSenderid(senderid);
                }
                message.setIcon(icon);
            }
            if (daoSession != null) {
                daoSession.getNoticeMessageDao().updateInTx(noticeMessages);
            }

        }
    }


    public void deleteByType(int typeid) {
        if (daoSession == null) {
            return;
        }
        // Deletes with one SQL statement; entities already loaded in this session are not detached
        // from it.
        daoSession.getNoticeMessageDao().queryBuilder().where(
                NoticeMessageDao.Properties.Userid.eq(UserSession.getUserInfo().getUserId()),
                NoticeMessageDao.Properties.Typeid.eq(typeid)
        ).buildDelete().executeDeleteWithoutDetachingEntities();

    }

    public void saveMessage(NoticeMessage noticeMessage){

        if (daoSession != null) {
            // greenDAO's save updates an entity that has a key and inserts one that does not.
            daoSession.getNoticeMessageDao().save(noticeMessage);
        }
    }

    /**
     * 注入假数据
     */
    public void injectSampleMessages() {

        // Parses a fixed JSON array of three sample messages, all for the same user and typeid,
        // and inserts them in one transaction.
        Gson g = new Gson();
        String json = "[{\"userid\":1000197,\"bigtypeid\":4,\"typeid\":2002,\"title\":\"充值\",\"icon\":\"http://img.example/photo/icon/notice.png\",\"content\":\"您已成功充值100播币\",\"clickurl\":\"demoapp://open?ac=coins\",\"extra\":\"\",\"img\":\"\",\"addtime\":1566980154488,\"noticeid\":14574238047850},{\"userid\":1000197,\"bigtypeid\":2,\"typeid\":2002,\"title\":\"充值\",\"icon\":\"http://img.example/photo/icon/notice.png\",\"content\":\"您已成功充值101播币\",\"clickurl\":\"demoapp://open?ac=coins\",\"extra\":\"\",\"img\":\"\",\"addtime\":1457523804,\"noticeid\":14574238047850},{\"userid\":1000197,\"bigtypeid\":3,\"typeid\":2002,\"title\":\"充值\",\"icon\":\"http://img.example/photo/icon/notice.png\",\"content\":\"您已成功充值102播币\",\"clickurl\":\"demoapp://open?ac=coins\",\"extra\":\"\",\"img\":\"\",\"addtime\":1457623804,\"noticeid\":14574238047850}]";

        Type type = new TypeToken<ArrayList<NoticeMessage>>() {}.getType();
        List<NoticeMessage> messageList = g.fromJson(json,type);
        if (daoSession != null) {
            daoSession.getNoticeMessageDao().insertInTx(messageList);
        }

    }


}
